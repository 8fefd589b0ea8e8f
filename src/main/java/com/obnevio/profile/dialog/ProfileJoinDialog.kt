/*
 * Opens a note shared through a scheme URL. It checks the account, reads guid, shardId, ownerId
 * and spaceOwnerId from the URL, and asks the sharing client for the link's privilege. Depending
 * on the reply it opens the note, offers to apply for permission, or sends a join request. Replies
 * arrive as RxBus events, so the dialog registers on creation and unregisters in dismiss, and
 * joinNoteFromUri must be called to start anything. A successful join syncs the account and opens
 * the note, in some cases only after adding an attachment record.
 */
package com.obnevio.profile.dialog

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import app.sharing.SharingRpcClient
import app.contacts.sync.DatabaseRepairer
import com.evernote.Evernote
import com.evernote.client.MessageSyncService
import com.evernote.ui.phone.ActivityRouter
import com.evernote.util.CommonUtils
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.voicenote.R

class ProfileJoinDialog(private val schemeUrl: String) : BaseJoinDialog() {

    var guid: String? = null
        private set
    var shardId: String? = null
        private set
    private var ownerId: String? = null
    private var spaceOwnerId: String? = null

    /**
     * This pairs with the unregister in dismiss, so response events reach this dialog only while
     * it is in use.
     */
    init {
        RxBus.getDefault().register(this)
    }

    override fun dismiss() {
        super.dismiss()
        RxBus.getDefault().unregister(this)
    }

    /**
     * The checks run in order: an active account, then isChinaAccount, then a parseable URL, and
     * each failure shows its own error. A URL without a guid dismisses the dialog with no message.
     */
    fun joinNoteFromUri() {
        //check account
        if (GlobalServices.accountManager().hasActiveAccount()) {
            if (GlobalServices.accountManager().defaultAccount.info().isChinaAccount()) {
                val uri = Uri.parse(schemeUrl)
                if (uri != null) {
                    //check params
                    guid = uri.getQueryParameter(getGuidKey())
                    shardId = uri.getQueryParameter(getShardIdKey())
                    ownerId = uri.getQueryParameter(getOwnerIdKey())
                    spaceOwnerId = uri.getQueryParameter(getSpaceOwnerIdKey())
                    if (guid != null) {
                        // Missing optional parameters become empty strings so that the later
                        // non-null assertions on shardId, ownerId and spaceOwnerId don't throw.
                        if (shardId == null) {
                            shardId = ""
                        }
                        if (ownerId == null) {
                            ownerId = ""
                        }
                        if (spaceOwnerId == null) {
                            spaceOwnerId = ""
                        }
                        //request note
                        showProgress()
                        if (null == SharingRpcClient.getInstance()) {
                            synchronized(SharingRpcClient::class.java) { SharingRpcClient.setInstance(SharingRpcClient()) }
                        }
                        // The reply is handled by onResponseSharedPublicLinkPrivilege.
                        SharingRpcClient.getInstance()!!.fetchSharedPublicLinkPrivilege(guid!!, shardId!!, defaultMessage)
                    } else {
                        dismiss()
                    }
                } else {
                    showError(BaseJoinDialog.ErrorType.NET_ERROR)
                }
            } else {
                showError(BaseJoinDialog.ErrorType.EN_ACCOUNT)
            }
        } else {
            showError(BaseJoinDialog.ErrorType.NOT_LOGIN)
        }
    }

    @RxBusSubscribe
    @Keep
    fun onResponseFromJoinSharedNote(bean: JoinSharedNote) {
        hideProgress()
        // Either status being 200 counts as success. In the limit case code is not 200, so the
        // limit is detected only when httpCode is 200 and code equals noteShareCountLimitCode.
        if (bean.code == 200 || bean.httpCode == 200) {
            if (bean.code == noteShareCountLimitCode) {
                showError(BaseJoinDialog.ErrorType.NOTE_SHARE_COUNT_LIMIT)
            } else {
                //open note
                MessageSyncService.requestSync(GlobalServices.accountManager().defaultAccount)
                // ownerId is parsed as an integer here; an empty or non-numeric value opens the
                // note directly. Otherwise the note opens only after the attachment callback
                // finishes.
                val ownerIdValue = ownerId!!.toIntOrNull()
                if (ownerIdValue == null) {
                    openNote(guid!!, shardId!!)
                } else {
                    DatabaseRepairer.addMessageAttachment(guid!!, shardId!!, ownerIdValue, object : DatabaseRepairer.CompletionCallback {
                        override fun finish() {
                            openNote(guid!!, shardId!!)
                        }
                    })
                }
            }
        } else {
            // A failed join shows the network toast and then dismisses, which also stops event
            // delivery.
            showError(BaseJoinDialog.ErrorType.NET_ERROR)
            dismiss()
        }
    }

    @RxBusSubscribe
    @Keep
    fun onResponseSharedPublicLinkPrivilege(bean: FetchSharedPublicLinkPrivilege) {
        hideProgress()
        // Only httpCode decides success here, unlike the join handler, which also accepts a code
        // of 200.
        if (bean.httpCode == 200) {
            if (bean.code == getPublicLinkNotExistCode()) {
                showError(BaseJoinDialog.ErrorType.PUBLIC_LINK_NOT_EXIST)
            } else {
                val data = bean.data
                val userRole = data!!.userRole
                val privilege = data.privilege
                // This local guid comes from the response and shadows the property. The join
                // request and both openNote calls use it, while ApplyPermissionListener receives
                // this.guid from the URL.
                val guid = data.guid
                // With userRole 0, privilege 1 turns this dialog into the apply-permission prompt,
                // privilege 0 shows the lock error and privilege 2 starts a join. A userRole of 1
                // or 2 opens the note at once, and any other value leaves the dialog unchanged.
                when (userRole) {
                    0 -> when (privilege) {
                        1 -> {
                            //申请权限
                            //申请权限取的是space的所有者的userId,所以这里是spaceOwnerId .
                            val defaultUserId = spaceOwnerId

                            setTitle(context.resources.getString(R.string.dialog_apply_permission_title))
                            setMessage(context.resources.getString(R.string.dialog_apply_permission_message))
                            // ApplyPermissionListener only sends the request, and closing is left
                            // to the standard AlertDialog button handling.
                            setButton(DialogInterface.BUTTON_POSITIVE, context.resources.getString(R.string.dialog_apply_permission_btn_ok), ApplyPermissionListener(defaultUserId, this.guid))
                            setButton(DialogInterface.BUTTON_NEGATIVE, context.resources.getString(R.string.dialog_apply_permission_btn_cancel)) { _, _ -> dismiss() }
                            show()
                        }
                        0 -> //私密笔记没有任何权限
                            showError(BaseJoinDialog.ErrorType.NOTE_LOCK)
                        2 -> {
                            // The join reply is handled by onResponseFromJoinSharedNote.
                            showProgress()
                            if (null == SharingRpcClient.getInstance()) {
                                synchronized(SharingRpcClient::class.java) { SharingRpcClient.setInstance(SharingRpcClient()) }
                            }
                            SharingRpcClient.getInstance()!!.joinSharedNote(guid!!, defaultMessage)
                        }
                        else -> {
                        }
                    }
                    1 -> //笔记的所有者，直接打开笔记
                        openNote(guid!!, shardId!!)
                    2 -> //用户已经是笔记的协作者，直接打开笔记
                        openNote(guid!!, shardId!!)
                    else -> {
                    }
                }
            }
        } else {
            showError(BaseJoinDialog.ErrorType.NET_ERROR)
            dismiss()
        }
    }

    /**
     * Uses the note helper's view intent if there is one, otherwise an explicit VIEW_NOTE action
     * intent. Either way the target class is set to the standalone note activity, and the shard's
     * note store URL is attached.
     */
    private fun openNote(guid: String, shardId: String){
        var intent = GlobalServices.accountManager().defaultAccount.noteHelper().getNoteViewIntent(guid, true)
        if (intent == null) {
            intent = Intent()
            intent.action = "com.obnevio.voicenote.action.VIEW_NOTE"
            intent.putExtra("note_guid", guid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        val noteStoreUrl = CommonUtils.buildNoteStoreUrl(shardId)
        intent.putExtra("NOTE_STOREURL", noteStoreUrl)

        // The dialog belongs to the current activity, so it is closed and unregistered before that
        // activity is finished.
        dismiss()
        val activityHolder = GlobalServices.visibility().currentActivity
        if (activityHolder != null) {
            intent.setClass(activityHolder, ActivityRouter.getNewNoteAloneActivity())
            activityHolder.startActivity(intent)
            activityHolder.finish()
        } else {
            intent.setClass(Evernote.getAppContext(), ActivityRouter.getNewNoteAloneActivity())
            // Starting an activity from the application context, outside any activity, requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Evernote.getAppContext().startActivity(intent)
        }
    }
}
