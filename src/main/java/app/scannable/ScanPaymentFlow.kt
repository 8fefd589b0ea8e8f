/*
 * Turns an incoming payment deep link into one of two actions and records success for a later
 * dialog. handleOpenUri compares a hash of the active account's user id with the link's userId. It
 * then picks either the offer page or an account-switch dialog, each wrapped as an
 * ActivityCallback. When no Activity is in front, retryDialog polls through RetryCallback on the
 * main thread until one appears. paySuccessPending connects handleOpenUri to a later
 * showPaySuccessDialog call.
 */
package app.scannable

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceActivity
import share.dispatch.ShareManager
import com.evernote.Evernote
import com.evernote.bezier.ClientUtils
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.AppLocator
import com.obnevio.profile.join.ApplyJoinDialogs
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import java.util.concurrent.TimeUnit

object ScanPaymentFlow {

    interface ActivityCallback {
        fun onActivity(activity: Activity)
    }

    /**
     * Cancel action of the account-switch dialog; it runs no code of its own.
     */
    private class NoopRunnable private constructor() : Runnable {
        override fun run() = Unit

        companion object {
            val instance = NoopRunnable()
        }
    }

    class SwitchAccountCallback internal constructor() : ActivityCallback {
        override fun onActivity(activity: Activity) {
            showAccountSwitchDialog(activity)
        }
    }

    class OfferCallback internal constructor(private val offerCode: String) : ActivityCallback {
        override fun onActivity(activity: Activity) {
            startOfferPage(activity, offerCode)
        }
    }

    /**
     * Switch-button action: opens the preferences activity directly on the account info fragment.
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of it in the task.
     */
    private class ShowSettingsRunnable(private val activity: Activity) : Runnable {
        override fun run() {
            val intent = Intent().apply {
                setClass(Evernote.getAppContext(), EvernotePreferenceActivity::class.java)
                putExtra(
                    PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                    AccountInfoPreferenceFragment::class.java.name
                )
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            activity.startActivity(intent)
        }
    }

    private class RetryCallback(
        private val retryCount: Int,
        private val callback: ActivityCallback
    ) : Consumer<Long> {

        override fun accept(value: Long) {
            val currentActivity = AppLocator.visibility().activity()
            // A null Activity and the landing screen both count as not ready. Starting from 0,
            // checks run with counts 0 to 5: six checks over about 3 seconds. After the count-5
            // check the callback is dropped without running.
            if (currentActivity == null || currentActivity is LandingActivityV7) {
                if (retryCount < 5) {
                    retryDialog(retryCount + 1, callback)
                }
            } else {
                callback.onActivity(currentActivity)
            }
        }
    }

    /**
     * Set once an offer page is started or scheduled, and cleared by showPaySuccessDialog, so the
     * success dialog appears at most once per matching link.
     */
    private var paySuccessPending = false

    // 500ms 后若已有前台 Activity 则执行回调，否则重试，最多 5 次
    private fun retryDialog(retryCount: Int, callback: ActivityCallback) {
        // The timer emits once on the main thread. Errors are passed to RxJava's ON_ERROR_MISSING
        // handler, and the Disposable is not kept, so a pending check cannot be cancelled.
        Observable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(
                RetryCallback(retryCount, callback),
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    private fun startOfferPage(activity: Activity, offerCode: String?) {
        val activeAccount = AppLocator.accountManager().activeOrDefaultAccount
        val intent = ClientUtils.createTierIntent(activeAccount, activity, null, offerCode)
        activity.startActivity(intent)
    }

    private fun showAccountSwitchDialog(activity: Activity) {
        val dialog = ApplyJoinDialogs.createConfirmDialog(
            activity,
            "",
            activity.getString(R.string.dialog_scanner_inconsistent_account_summary),
            activity.getString(R.string.dialog_scanner_inconsistent_account_btn_switch),
            activity.getString(R.string.dialog_scanner_inconsistent_account_btn_cancel),
            ShowSettingsRunnable(activity),
            NoopRunnable.instance
        )
        dialog.show()
    }

    fun showPaySuccessDialog(activity: Activity) {
        // The flag is cleared before the dialog is shown, so a repeat call without a new matching
        // link shows nothing.
        if (!paySuccessPending) {
            return
        }
        paySuccessPending = false
        // Confirm runs MagicCameraLauncher.launchInstance and cancel runs noopInstance.
        val dialog = ApplyJoinDialogs.createConfirmDialog(
            activity,
            "",
            activity.getString(R.string.dialog_scanner_pay_successful),
            activity.getString(R.string.dialog_scanner_pay_successful_btn_back),
            activity.getString(R.string.dialog_scanner_pay_successful_btn_cancel),
            MagicCameraLauncher.launchInstance,
            MagicCameraLauncher.noopInstance
        )
        dialog.show()
    }

    fun handleOpenUri(uri: Uri) {
        val uriString = uri.toString()
        if (!uriString.startsWith("evervoicenote://openWithScannable")) {
            return
        }
        if (!AppLocator.accountManager().hasActiveAccount()) {
            return
        }
        // A link without userId is ignored. Otherwise the account's user id is converted to a
        // string, hashed with md5Hex and compared by exact equality, so a hex value in a different
        // letter case counts as a mismatch.
        val userId = uri.getQueryParameter("userId")
        if (userId != null) {
            val accountId = AppLocator.accountManager().activeOrDefaultAccount.userId
            val md5 = ShareManager.getInstance().md5Hex(accountId.toString())
            if (md5 == userId) {
                val offerCode = uri.getQueryParameter("offerCode") ?: ""
                val activity = AppLocator.visibility().activity()
                if (activity == null) {
                    retryDialog(0, OfferCallback(offerCode))
                } else {
                    startOfferPage(activity, offerCode)
                }
                // Set even when the offer page is only scheduled and never opens because no
                // Activity appeared within the checks.
                paySuccessPending = true
            } else {
                val activity = AppLocator.visibility().activity()
                if (activity == null) {
                    retryDialog(0, SwitchAccountCallback())
                } else {
                    showAccountSwitchDialog(activity)
                }
            }
        }
    }
}
