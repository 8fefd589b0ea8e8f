/*
 * Shows the active account's details (avatar, name, service level, bound mobile, email, creation
 * date) and starts sign-out. onCreate wires the sign-out text to AccountActionListener, while
 * onResume re-reads every field each time the screen returns. showSignOutDialog gives its yes and
 * no buttons AccountDialogClickListener with action types 0 and 1. logOut queues a log-out intent
 * and holds a non-cancelable progress dialog that onDestroy dismisses. A tap counter in
 * dispatchTouchEvent toasts the user id after five touch releases within the reset window.
 */
package com.obnevio.main.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.widget.Toast
import com.evernote.client.EvernoteService
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.mine.util.AvatarHelper
import com.obnevio.voicenote.R
import kotlinx.android.synthetic.main.activity_account_information.*
import java.text.SimpleDateFormat
import java.util.Locale

class AccountInformationActivity : EvernoteFragmentActivity() {

    private var signOutProgressDialog: ProgressDialog? = null

    /**
     * Counts touch releases since the first one of a burst; resetTapCountTask or reaching
     * tapThreshold sets it back to 0.
     */
    private var tapCount = 0
    private val resetTapCountTask = Runnable { tapCount = 0 }
    /**
     * All tapThreshold releases must land within 3000 ms of the first, or the posted reset zeroes
     * the count and the burst starts over.
     */
    private val resetDelayMs = 3000L
    private val tapThreshold = 5

    override fun getLayoutId() = R.layout.activity_account_information

    override fun isPinLockable() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()
        tv_account_exitlogin.setOnClickListener(AccountActionListener(this))
    }

    override fun onDestroy() {
        // Drops any reset still pending from dispatchTouchEvent.
        mHandler.removeCallbacks(resetTapCountTask)
        try {
            // Cancels the progress dialog only if logOut created one; any exception here is
            // swallowed so super.onDestroy still runs.
            signOutProgressDialog?.cancel()
            signOutProgressDialog = null
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        tv_title.setText(R.string.account_information_titile)

        iv_back.setOnClickListener(AccountFinishListener(this))
        AvatarHelper.showAvatar(iv_accountinformation_user_avatar)
        // The name comes from the account manager's active-or-default account, while the other
        // fields read the activity's account.
        tv_accountinformation_user_name.text = GlobalServices.accountManager()
            .getActiveOrDefaultAccount().info().name

        // branches follow the ordinals of the account's service level
        val serviceLevelStr = getString(R.string.yxbj) +
                when (account.info().serviceLevel.ordinal) {
                    // Ordinals 0 and 5 both show the basic label; an ordinal outside 0 to 5 throws
                    // NoWhenBranchMatchedException.
                    0, 5 -> getString(R.string.redesign_account_basic)
                    1 -> getString(R.string.redesign_account_plus)
                    2 -> {
                        // Ordinal 2 shows the account's own level name only if it has a premium
                        // level and is remote; otherwise it shows the generic premium label.
                        when (account.info().hasPremiumLevel() && account.isRemote()) {
                            true -> account.info().levelName()
                            false -> getString(R.string.redesign_account_premium)
                        }
                    }
                    3 -> getString(R.string.redesign_account_business)
                    4 -> getString(R.string.redesign_account_pro)
                    else -> throw NoWhenBranchMatchedException()
                }
        // The displayed text is the R.string.yxbj string followed by the chosen label, e.g. that
        // string plus the plus-tier label for ordinal 1.
        tv_account_infromation_servicelevel.text = serviceLevelStr

        val mobileStr = account.info().bindedMobile
        // TextUtils.isEmpty is true for both null and "", so either case shows the unbound text.
        tv_account_infromation_mobile.text = if (TextUtils.isEmpty(mobileStr)) {
            resources.getString(R.string.expunge_user_unbound)
        } else {
            mobileStr
        }

        val emailStr = account.info().email
        tv_account_information_email.text = emailStr
        // The pattern comes from resources and is applied in the device's default locale.
        val timePattern = SimpleDateFormat(getString(R.string.account_information_time_format), Locale.getDefault())
        tv_account_information_registtime.text = timePattern.format(account.info().accountCreatedDate)
    }

    override fun setStatusBarGrayBg() {
        val color = resources.getColor(R.color.yxcommon_day_fcfcfc)
        ToolbarUtils.applySystemBarColors(this, color)
    }

    /**
     * Reads notes and local-only state from the activity passed in, not from this.
     */
    fun showSignOutDialog(activity: AccountInformationActivity) {
        val messageResId: Int
        val noteStore = activity.account.notes()
        val unsyncedNotes = noteStore.unsyncedNoteCount
        // The plain confirmation appears only with zero unsynced notes on a non-local-only
        // account; 3 unsynced notes, or a local-only account with 0, gets the unsynced-notes
        // warning.
        messageResId = if (unsyncedNotes <= 0 && !activity.account.isLocalOnly) {
            R.string.sign_out_conf
        } else {
            R.string.sign_out_conf_unsync_notes
        }
        AlertDialog.Builder(ContextThemeWrapper(activity, R.style.StandardDialogTheme))
            .setTitle(R.string.sign_out)
            .setMessage(messageResId)
            .setPositiveButton(R.string.yes, AccountDialogClickListener(actionType = 0, owner = activity))
            .setNegativeButton(R.string.no, AccountDialogClickListener(actionType = 1, owner = activity))
            .create()
            .show()
    }

    /**
     * Counts ACTION_UP and ACTION_CANCEL anywhere in the window, then always passes the event to
     * super, so normal touch handling is unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
            // Only the first release of a burst schedules the reset, so the window is measured
            // from that release.
            if (tapCount == 0) {
                // start reset timer.
                mHandler.postDelayed(resetTapCountTask, resetDelayMs)
            }
            tapCount++
            if (tapCount == tapThreshold) {
                mHandler.removeCallbacks(resetTapCountTask)
                tapCount = 0
                val uid = GlobalServices.accountManager().activeOrDefaultAccount.info().userId
                ToastUtils.showToast(uid.toString(), Toast.LENGTH_LONG)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun logOut() {
        // The account is written into the intent by the account manager and the intent is queued
        // with EvernoteService; nothing here waits for it to finish.
        val signOutIntent = Intent("com.obnevio.voicenote.action.LOG_OUT")
        GlobalServices.accountManager().putAccountToIntent(signOutIntent, account)
        EvernoteService.enqueueIntent(signOutIntent)

        // Back presses and outside touches can't cancel the dialog, so it stays until onDestroy
        // cancels it.
        signOutProgressDialog = ProgressDialog(this)
        signOutProgressDialog?.setMessage(getString(R.string.signing_out))
        signOutProgressDialog?.isIndeterminate = true
        signOutProgressDialog?.setCancelable(false)
        signOutProgressDialog?.setCanceledOnTouchOutside(false)
        signOutProgressDialog?.show()
    }

}
