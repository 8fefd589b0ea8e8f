package com.evernote.ui

import android.preference.Preference
import android.webkit.CookieManager
import com.evernote.engine.gnome.GnomeEngine
import com.evernote.engine.gnome.GnomeWebViewActivity
import com.evernote.util.ToastUtils

/**
 * The clicks on the test screen's action entries (TestPreferenceActivity's click keys): each key
 * runs its test action; a key without one here is left to the preference itself.
 */
class TestPreferenceClickListener(val activity: TestPreferenceActivity) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "show_choice_screen" -> GnomeEngine.getInstance().forceLoadChoiceScreenHtml(activity.getAccount())
            "show_choice_screen_test_html" -> GnomeEngine.getInstance().loadLocalTestHtml()
            "show_manage_devices" -> activity.startActivity(GnomeWebViewActivity.createIntent(activity, activity.getAccount()))
            // Copies the account's database file to the app's external folder, off the UI thread.
            "export_database" -> DatabaseCopyThread(this).start()
            // Shows the size of the account's database and logs its notes and notebooks, off the UI thread.
            "show_account_size" -> DatabaseStatsThread(this).start()
            // Empties the business notebook preference on the service, off the UI thread; a toast tells the outcome.
            "unset_default_business_notebook" -> Thread(BusinessNotebookSyncRunnable(this)).start()
            // Asks for the prefs to write to, then the name, type and value to hold there (dialogs 2 and 1).
            "override_arbitrary_pref" -> activity.showDialog(2)
            "remove_all_cookies" -> {
                CookieManager.getInstance().removeAllCookies(null)
                ToastUtils.show("All cookies removed", 0)
            }
            // The picked images are collected in onActivityResult: 101 at once, 102 from the background.
            "COLLECT_IMPORT_PHOTOS" -> activity.startActivityForResult(TestPreferenceActivity.createImagePickIntent(activity), 101)
            "COLLECT_IMPORT_PHOTOS_AND_BACKGROUND" -> activity.startActivityForResult(TestPreferenceActivity.createImagePickIntent(activity), 102)
            else -> return false
        }
        return true
    }
}
