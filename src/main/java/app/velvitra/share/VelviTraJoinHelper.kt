/*
 * Drives joining a shared space with invite values (timestamp, key, channel) and opening that
 * space once the user is a member. requestJoin checks the network and account, shows the shared
 * progress dialog, and asks SpaceMemberManager for a join-permission code. SpaceCheckCallback then
 * verifies the invite signature directly, offers an approval-request dialog, or shows a locked
 * notice. A direct join and error 11017 both lead to checkSpaceInList, which syncs the space list
 * through SpaceSyncManager and opens the detail screen if the id is listed.
 */
package app.velvitra.share

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import app.velvitra.update.SpaceMemberManager
import app.velvitra.update.SpaceSyncManager
import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.RequestListener
import e.s.q.listener.ResultListener
import com.evernote.Evernote
import com.evernote.bezier.ClientUtils
import com.evernote.client.SyncService
import com.evernote.client.analytics.EventTracker2 as EventTracker
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as Global
import com.evernote.util.ToastUtils
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.voicenote.R
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Holds no per-join state: each request's spaceId, timestamp, key and channel travel in callback
 * objects, so every join in flight shares only the single ProgressHelper dialog.
 */
class VelviTraJoinHelper {
    /**
     * These are the codes returned by getJoinPermission and compared in
     * SpaceCheckCallback.onSuccess. The nested callbacks reach these private values through their
     * helper reference.
     */
    private val permissionCode = 1
    private val lockedCode = 2
    private val allowedCode = 0

    // 检查用户是否已经是空间成员
    private class SpaceListCallback(private val spaceId: String) : ResultListener {
        override fun onError(error: ApiException?) {
            ProgressHelper.dismissProgress()
            ToastUtils.showToast(R.string.co_space_not_exist)
        }

        /**
         * The user counts as a member only when the synced list holds a space whose guid equals
         * spaceId. A missing or non-SpaceBean first argument throws, is logged, and falls through
         * to the not-exist toast below.
         */
        override fun onSuccess(vararg anys: Any?) {
            var isJoin = false
            try {
                val spaceBean = anys[0] as SpaceBean
                for (item in spaceBean.space) {
                    if (item.guid == spaceId) {
                        isJoin = true
                        if (SpaceSyncManager.getInstance() == null) {
                            synchronized(SpaceSyncManager::class.java) {
                                // The check is repeated inside the lock, so a second caller
                                // passing the null check before the lock keeps the existing
                                // instance.
                                SpaceSyncManager.getInstance() ?: SpaceSyncManager().also { SpaceSyncManager.setInstance(it) }
                            }
                        }
                        // The detail screen opens only after fetchSpace succeeds. On failure the
                        // progress is dismissed and a cannot-open toast is shown instead.
                        SpaceSyncManager.getInstance()!!
                            .fetchSpace(spaceId, object : ResultListener {
                                override fun onError(error: ApiException?) {
                                    ProgressHelper.dismissProgress()
                                    ToastUtils.showToast(R.string.co_space_cannot_open)

                                }

                                override fun onSuccess(vararg anys: Any?) {
                                    ProgressHelper.dismissProgress()
                                    val i = Intent(
                                        Evernote.getAppContext(),
                                        CooperationSpaceDetailActivity::class.java
                                    )
                                    i.putExtra("co_space_id", spaceId)
                                    i.putExtra("co_space_hide_skittle", "")
                                    // Required because the activity is started from the
                                    // application context rather than from an Activity.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    Evernote.getAppContext().startActivity(i)
                                    SyncService.startSync(SyncService.SyncOptions(), "VelviTraMemberRequest.getJoinPermission")
                                }
                            })

                    }
                }
            } catch (e: Exception) {
                VelviTraJoinHelper.info(e)
            }

            // isJoin stays false when no guid matched or parsing failed. In that case this is the
            // only place the progress is dismissed.
            if (!isJoin) {
                ProgressHelper.dismissProgress()
                ToastUtils.showToast(R.string.co_space_not_exist)
            }

        }
    }

    /**
     * Opens a space the user may already belong to. It shows progress, makes sure a
     * SpaceSyncManager exists, and syncs the list; SpaceListCallback dismisses the progress in
     * each of its branches. If the dialog is already up, showProgress keeps that same dialog.
     */
    fun checkSpaceInList(spaceId: String) {
        ProgressHelper.showProgress()
        if (SpaceSyncManager.getInstance() == null) {
            synchronized(SpaceSyncManager::class.java) {
                SpaceSyncManager.getInstance() ?: SpaceSyncManager().also { SpaceSyncManager.setInstance(it) }
            }
        }
        SpaceSyncManager.getInstance()!!
            .syncSpaceList(SpaceListCallback(spaceId))
    }


    /**
     * Each check returns early, in this order: no network, no active account, a non-China account
     * (blocking info dialog), then a business account (toast). Only when all of them pass is
     * progress shown and permission requested.
     */
    fun requestJoin(
        spaceId: String,
        timestamp: String,
        key: String,
        channel: String
    ) {
        val appContext = Evernote.getAppContext()
        if (DeviceHelper.isNetworkUnreachable(appContext)) {
            val context = Evernote.getAppContext()
            ToastUtils.showTextToast(
                context.resources.getString(R.string.network_is_unreachable),
                1
            )
            return
        }
        if (!Global.accountManager().hasActiveAccount()) {
            return
        }
        if (!Global.accountManager().account.info().isEvernoteChina()) {
            val material = AlertDialog.Builder(
                Global.visibility().currentActivity(), R.style.Base_Theme_Evernote_Light_Dialog
            )
                .setPositiveButton(R.string.got_it, AccountDismissListener())
                .setMessage(R.string.dialog_en_account_message_velvitra)
                .setCancelable(false)
                .create()
            material.show()
            return
        }
        if (Global.accountManager().account.isBusiness) {
            ToastUtils.showToast(R.string.dialog_business_account_message_velvitra_toast)
            return
        }

        // Shown only after the guards, so none of the early returns leaves a dialog behind to
        // dismiss.
        ProgressHelper.showProgress()

        if (SpaceMemberManager.getInstance() == null) {
            synchronized(SpaceMemberManager::class.java) {
                SpaceMemberManager.getInstance() ?: SpaceMemberManager().also { SpaceMemberManager.setInstance(it) }
            }
        }
        SpaceMemberManager.getInstance()!!
            .getJoinPermission(
                spaceId,
                SpaceCheckCallback(
                    this,
                    spaceId,
                    timestamp,
                    key,
                    channel
                )
            )

    }

    // 申请进入空间响应码，code: 0-允许未参与，1-需审批, 2-不允许
    private class SpaceCheckCallback(
        private val helper: VelviTraJoinHelper,
        private val spaceId: String,
        private val timestamp: String,
        private val key: String,
        private val channel: String
    ) : ResultListener {
        // 申请验证转加入
        private inner class JoinPermissionCallback : RequestListener {
            /**
             * Reached after verifyInviteSignature on the direct-join path. It shows no dialog and
             * goes straight to checkSpaceInList, which opens the space once the sync lists it. The
             * progress from requestJoin is still up, and checkSpaceInList reuses it.
             */
            override fun onStart() {
                helper.checkSpaceInList(spaceId)
                // 上报用户来源渠道。
                EventTracker.trackEvent("SPACE", "Member_from", channel, null)
                EventTracker.trackEvent("SPACE", "Member_add_by_owner", " ", null)
            }

            override fun onError(e: ApiException) {
                // 11017 is treated as already being a member and opens the space as on success.
                // Every other code goes to handleJoinError, which dismisses the progress.
                if (e.code == 11017) {
                    helper.checkSpaceInList(spaceId)
                } else {
                    helper.handleJoinError(e.code)
                }
            }
        }

        /**
         * Progress is dismissed first for every error; the 11017 branch then shows it again
         * through checkSpaceInList.
         */
        override fun onError(error: ApiException?) {
            ProgressHelper.dismissProgress()
            if (error != null && error.code == 11017) { // 已经是空间成员
                helper.checkSpaceInList(spaceId)
            } else {
                // A null error carries no code, so it gets the generic network toast.
                if (error == null) {
                    ToastUtils.showToast(R.string.net_error)
                } else if (helper.handleJoinError(error.code)) {

                } else {
                    if (!TextUtils.isEmpty(error?.message)) {

                    }
                }
            }
        }

        /**
         * For code 0 the progress stays up through verifyInviteSignature and is taken over by
         * checkSpaceInList. Codes 1 and 2 dismiss it before showing a dialog.
         */
        override fun onSuccess(vararg anys: Any?) {
            try {
                val res = anys[0] as Int
                if (res == helper.allowedCode) {
                    // 允许未参与，直接加入，先校验邀请签名再加入
                    if (SpaceMemberManager.getInstance() == null) {
                        synchronized(SpaceMemberManager::class.java) {
                            SpaceMemberManager.getInstance() ?: SpaceMemberManager().also { SpaceMemberManager.setInstance(it) }
                        }
                    }
                    SpaceMemberManager.getInstance()!!
                        .verifyInviteSignature(
                            spaceId,
                            timestamp,
                            key,
                            JoinPermissionCallback()
                        )
                } else if (res == helper.permissionCode) {
                    // Hands the invite values to the approval dialog, whose confirm button runs
                    // verifyInviteSignature in JoinApprovalClickListener.
                    ProgressHelper.dismissProgress()
                    helper.showPermissionDialog(spaceId, timestamp, key)
                } else if (res == helper.lockedCode) {
                    // This is the same locked dialog as the 11018/11010 case in handleJoinError,
                    // with only a dismiss button.
                    ProgressHelper.dismissProgress()
                    val material =
                        AlertDialog.Builder(
                            Global.visibility().currentActivity(),
                            R.style.Base_Theme_Evernote_Light_Dialog
                        )
                            .setPositiveButton(R.string.got_it, ConfirmDismissListener())
                            .setTitle(R.string.co_space_locked)
                            .setMessage(R.string.co_space_no_premission)
                            .setCancelable(false)
                            .create()
                    material.show()
                }
            } catch (e: Exception) {
            }
        }
    }

    // 显示申请权限对话框
    private fun showPermissionDialog(
        spaceId: String,
        timestamp: String,
        key: String
    ) {
        // Not cancelable, so the user must pick a button: confirm starts
        // JoinApprovalClickListener, and cancel only closes the dialog without sending a request.
        val builder =
            AlertDialog.Builder(
                Global.visibility().currentActivity(), R.style.Base_Theme_Evernote_Light_Dialog
            )
                .setPositiveButton(
                    R.string.dialog_apply_permission_btn_ok,
                    JoinApprovalClickListener(this, spaceId, timestamp, key)
                )
                .setNegativeButton(R.string.cancel, CancelDismissListener())
                .setTitle(R.string.dialog_apply_permission_btn_ok)
                .setMessage(R.string.co_space_request_permission_content)
                .setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

    // 处理申请加入的响应码，非 0 时给出提示并返回 true
    private fun handleJoinError(errorCode: Int): Boolean {
        // Dismisses the progress for every code, including 0, before deciding what to show.
        ProgressHelper.dismissProgress()
        // Example: 11041 shows the maximum-number toast and returns true, while 0 shows nothing
        // and reaches return false, the only false result.
        when (errorCode) {
            0 -> {
            }
            11016, 11037 -> {
                ToastUtils.showToast(R.string.co_space_member_reached_limit)
                return true
            }
            11041 -> {
                ToastUtils.showToast(R.string.co_space_reached_maximum_number)
                return true
            }
            11018, 11010 -> {
                // 提示空间已锁定
                val material =
                    AlertDialog.Builder(
                        Global.visibility().currentActivity(), R.style.Base_Theme_Evernote_Light_Dialog
                    )
                        .setPositiveButton(R.string.got_it, GotItDismissListener())
                        .setTitle(R.string.co_space_locked)
                        .setMessage(R.string.co_space_no_premission)
                        .setCancelable(false)
                        .create()
                material.show()
                return true
            }
            else -> {
                // When ClientUtils.showErrorToast returns false, the generic network-error toast
                // is shown. Either way the method returns true.
                if (ClientUtils.showErrorToast(errorCode)) {
                    // 提示错误信息
                } else {
                    ToastUtils.showToast(R.string.net_error)
                }
                return true
            }
        }
        return false
    }

    /**
     * This and the other dismiss listeners only close their own dialog; each dialog gets its own
     * class, but they all behave the same.
     */
    private class ConfirmDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private class CancelDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private class AccountDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    // 确认申请后发送加入请求
    private class JoinApprovalClickListener(
        private val helper: VelviTraJoinHelper,
        private val spaceId: String,
        private val timestamp: String,
        private val key: String
    ) : DialogInterface.OnClickListener {
        /**
         * Progress was dismissed before the approval dialog opened, so it is shown again for the
         * signature request.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            ProgressHelper.showProgress()
            if (SpaceMemberManager.getInstance() == null) {
                synchronized(SpaceMemberManager::class.java) {
                    SpaceMemberManager.getInstance() ?: SpaceMemberManager().also { SpaceMemberManager.setInstance(it) }
                }
            }
            SpaceMemberManager.getInstance()!!
                .verifyInviteSignature(spaceId, timestamp, key, object : RequestListener {
                    // Unlike the direct-join path, onStart here shows the sent-successfully dialog
                    // instead of syncing the space list.
                    override fun onStart() {
                        ProgressHelper.dismissProgress()
                        val material = AlertDialog.Builder(
                            Global.visibility().currentActivity(),
                            R.style.Base_Theme_Evernote_Light_Dialog
                        )
                            .setPositiveButton(R.string.got_it, ApprovedDismissListener())
                            .setTitle(R.string.co_space_sent_successfully)
                            .setMessage(R.string.co_space_request_approved)
                            .setCancelable(false)
                            .create()
                        material.show()
                    }

                    // Splits errors the same way as JoinPermissionCallback. handleJoinError then
                    // dismisses a second time, which does nothing because isShowing is already
                    // false.
                    override fun onError(e: ApiException) {
                        ProgressHelper.dismissProgress()
                        if (e.code == 11017) { // 已经是空间成员
                            helper.checkSpaceInList(spaceId)
                        } else {
                            helper.handleJoinError(e.code)
                        }
                    }
                })

        }
    }

    private class ApprovedDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private class GotItDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }


    /**
     * Implementing AnkoLogger here lets nested classes log through VelviTraJoinHelper.info, as
     * SpaceListCallback does.
     */
    companion object : AnkoLogger {
        /**
         * Volatile, so a helper stored by setInstance on one thread is seen by getInstance on
         * another. Unlike the manager singletons, nothing here creates it, so getInstance returns
         * null until setInstance is called.
         */
        @Volatile
        @JvmField
        var instance: VelviTraJoinHelper? = null

        @JvmStatic
        fun getInstance(): VelviTraJoinHelper? = instance

        @JvmStatic
        fun setInstance(helper: VelviTraJoinHelper?) {
            instance = helper
        }
    }

}
