package com.evernote.ui

import android.content.Intent
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.util.AppLocator
import com.evernote.util.ToastUtils

/**
 * Runs after the test screen switched the service: a signed-in account is logged out, since its
 * session belongs to the old service, and the bootstrap info is fetched from the new one.
 */
class AccountTaskThread(
    private val account: AbstractAccount,
    private val activity: TestPreferenceActivity
) : Thread() {

    override fun run() {
        if (account.isLoggedIn) {
            val logout = Intent("com.obnevio.voicenote.action.LOG_OUT")
            AppLocator.accountManager().putAccountToIntent(logout, account)
            EvernoteService.enqueueIntent(logout)
        }
        EvernoteService.enqueueIntent(Intent("com.obnevio.voicenote.action.ACTION_GET_BOOTSTRAP_INFO"))
        activity.runOnUiThread { ToastUtils.show("Service changed; fetching its bootstrap info", 1) }
    }
}
