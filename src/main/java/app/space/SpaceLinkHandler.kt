/*
 * Opens a workspace detail screen from a link whose last path segment is the space GUID. If the
 * app is visible or PIN lock is enabled, it looks up the workspace with the activity's account and
 * starts the screen directly. Otherwise a blocking progress dialog is shown and a worker thread
 * picks the business account, makes it active and opens VoiceMainActivity with the detail intent
 * kept as an extra; with no accounts it starts login instead. In that branch the finally block
 * dismisses the dialog and finishes the activity.
 */
@file:JvmName("SpaceLinkHandler")

package app.space

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountUtils
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.Features
import com.evernote.util.AppLocator as Global
import com.evernote.util.ToastUtils
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.voicenote.R
import io.reactivex.schedulers.Schedulers
import kotlin.concurrent.thread
import logging.core.Logger

fun URIBrokerActivity.startSpaceActivity(intent: Intent) {
    val data: Uri? = intent.getData()
    if (data == null) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Intent doesn't have URI: $intent")
        }
        return
    }
    // For example, a URI ending in /spaces/abc yields abc; a URI with no path segments gives null
    // and the method returns silently.
    val spaceGuid: String? = data.lastPathSegment

    if (spaceGuid == null) {
        return
    }

    if (Logger.isLoggable(Log.DEBUG, null)) {
        Logger.log(Log.DEBUG, null, null, "startSpaceActivity entered: ")
    }

    val activityMonitor = Global.visibility()

    if (activityMonitor.isVisible() || PinLockHelper.isFeatureEnabled()) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "application is visible or pinlock is enabled. Just start space activity")
        }
        // This branch uses the activity's own account and never calls finish.
        account.spaceStore.getWorkspaceData(spaceGuid)
            .subscribeOn(Schedulers.io())
            .subscribe { workspaceDataObject, throwable ->
                if (throwable == null) {
                    val roomDetailIntent = WorkspaceDetailFragment.createIntent(
                        account,
                        spaceGuid,
                        workspaceDataObject.workspace.name)

                    startActivity(roomDetailIntent)
                } else {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "startSpaceActivity()::$throwable")
                    }
                    ToastUtils.show(R.string.space_not_found)
                }
            }
    } else {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "application is not visible, checking if sync and/or account change is needed ...")
        }

        // The dialog cannot be cancelled and blocks input while the worker thread resolves the
        // account.
        val pBar = ProgressDialog(this)
        pBar.setMessage(getString(R.string.syncing))
        pBar.setCanceledOnTouchOutside(false)
        pBar.setCancelable(false)
        pBar.setIndeterminate(true)
        pBar.show()

        thread {
            try {
                if (Global.accountManager().hasAccounts()) {
                // Only the business account is checked, and it must have the WORKSPACES feature
                // enabled.
                val account: AbstractAccount? = AccountUtils.getBusinessAccount()

                if (account == null || !Global.features().isEnabledForAccount(Features.Feature.WORKSPACES, account)) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "startSpaceActivity():: no business account with spaces is logged in")
                    }
                    ToastUtils.show(R.string.space_not_found)
                    // Returning from the thread lambda still runs the finally block, so the dialog
                    // is dismissed and the activity finishes.
                    return@thread
                }

                // subscribe returns at once, so the finally block can dismiss the dialog and
                // finish the activity before this callback runs.
                account.spaceStore.getWorkspaceData(spaceGuid)
                    .subscribeOn(Schedulers.io())
                    .subscribe { workspaceDataObject, throwable ->
                        if (throwable == null) {
                            val roomDetailIntent = WorkspaceDetailFragment.createIntent(
                                account,
                                spaceGuid,
                                workspaceDataObject.workspace.name)

                            val globalAccountManager = Global.accountManager()
                            globalAccountManager.setActiveAccount(account)
                            // The account is written into the detail intent here and into the
                            // wrapper intent below, so both screens get the same account.
                            globalAccountManager.putAccountToIntent(roomDetailIntent, account)

                            val accountManager = Global.accountManager()
                            // VoiceMainActivity starts first and carries the detail intent in
                            // EXTRA_PRESERVED_INTENT; the !! below throws if putAccountToIntent
                            // returns null.
                            val intent = accountManager.putAccountToIntent(
                                Intent("com.obnevio.voicenote.action.DUMMY_ACTION")
                                    .setClass(this, VoiceMainActivity::class.java)
                                    .putExtra("EXTRA_PRESERVED_INTENT", roomDetailIntent), account)

                            // Posting to the main looper makes startActivity run on the UI thread.
                            Handler(Looper.getMainLooper()).post(StartActivityRunnable(this, intent!!))
                        } else {
                            if (Logger.isLoggable(Log.DEBUG, null)) {
                                Logger.log(Log.DEBUG, null, null, "startSpaceActivity()::$throwable")
                            }
                            ToastUtils.show(R.string.space_not_found)
                        }
                    }
                } else {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "startSpaceActivity()::no logged in accounts")
                    }
                    DeviceHelper.startLoginActivity(this, 0, false)
                }
            } finally {
                // The isExited check keeps dismiss from running on an activity that has already
                // exited.
                if (!isExited()) {
                    pBar.dismiss()
                }

                finish()
            }
        }
    }
}
