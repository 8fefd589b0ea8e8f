package app.market

import android.app.Activity
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.util.AppLocator
import com.tencent.android.tpush.XGPushManager

/**
 * Keeps this device's push registration in line with the signed-in account and the user's
 * notification switch: the tags tell the push service which messages the device gets.
 */
object PushRegistrar {

    /**
     * Called when a main screen starts: registers the account's tags while push is switched on,
     * and asks once to allow notifications if they are off.
     */
    @JvmStatic
    fun onActivityResumed(activity: Activity) {
        if (AppPrefs.xgMessageNotificationEnabled.value) {
            configurePush()
        }
        MarketLauncher.showNotificationGuideDialog(activity)
    }

    /** Sets the tags of the signed-in account (level, business, pay method); none when signed out. */
    @JvmStatic
    fun configurePush() {
        val account = AppLocator.accountManager().account
        if (!account.isLoggedIn()) {
            return
        }
        // The landing screen tags a signed-out device; that tag goes once an account is in.
        XGPushManager.deleteTag(Evernote.getAppContext(), "NO_LOGIN")
        PushTags.updateServiceLevelTag(account.sessionInfo.serviceLevel)
        PushTags.updateBusinessTag(account)
        PushTags.updatePayMethodTag(account)
    }

    /** Drops every tag, so the device gets no more account messages. */
    @JvmStatic
    fun unregisterPush() {
        PushTags.deleteAllTags()
    }
}
