package com.evernote.ui.notebook

import android.app.Dialog
import android.content.DialogInterface
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import com.evernote.android.room.notebook.NotebookPrivilege
import com.evernote.client.EvernoteService
import com.evernote.client.LinkedNotebookRecord
import com.evernote.client.SyncService
import com.evernote.client.analytics.EventTracker2
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.Features
import com.evernote.util.GlobalServices
import com.evernote.util.ToastUtils
import com.evernote.edam.error.AppFeedbackInfo
import com.evernote.edam.error.ContentDecodeException
import com.evernote.edam.error.EdamErrorCode
import com.evernote.account.SharedNotebook
import com.evernote.thrift.TException
import com.obnevio.voicenote.R
import java.util.regex.Pattern

class NotebookFragment {

    /**
     * Asynctasks
     */
    internal class LinkNotebookTask(private val fragment: NotebookFragment) : AsyncTask<Uri?, Void?, LinkedNotebookRecord>() {
        private var linkResult = 0
        override fun onPreExecute() {
            super.onPreExecute()
            // Dialog 89 stays up until onPostExecute removes it.
            fragment.showDialog(89)
        }

        override fun doInBackground(vararg params: Uri?): LinkedNotebookRecord? {
            var result: LinkedNotebookRecord? = null
            var notebook: SharedNotebook? = null
            try {
                val noteStore = EvernoteService.getSession2(fragment.mActivity, fragment.account.sessionInfo)
                val notebookUri = params[0] ?: return null
                val path = notebookUri.path
                // Expects four slash-separated path segments; the second is the share key and the
                // fourth the notebook URI.
                val pattern = Pattern.compile("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)")
                val m = pattern.matcher(path)
                val matchFound = m.find()
                if (matchFound) {
                    val shareKey = m.group(2)
                    val uri = m.group(4)
                    if (!TextUtils.isEmpty(shareKey) && !TextUtils.isEmpty(uri)) {
                        result = noteStore!!.getLinkedNotebookInfo(shareKey, uri)
                        notebook = result!!.sharedNotebook
                        val linkNotebookUser = result.user
                        if (linkNotebookUser != null && linkNotebookUser.contact != null) {
                            fragment.joinerName = SyncService.joinerNameFor(linkNotebookUser, notebook!!.username)
                        }
                        // Cancellation is checked only after the remote lookup has finished.
                        if (isCancelled) {
                            return null
                        }
                        if (notebook == null) {
                            return null
                        }
                        //validate already linked
                        if (noteStore!!.isNotebookLinked(notebook)) {
                            linkResult = 1
                            return null
                        }
                        var c: Cursor? = null
                        try {
                            /*
                             * Validate this isn't the user's own notebook
                             */
                            try {
                                val account = fragment.account
                                c = if (account == null) null else account.notebookProvider.query(
                                    NoteProviderUris.Notebooks.CONTENT_URI,
                                    null,
                                    "guid=?",
                                    arrayOf(notebook!!.guid), null
                                )
                                // A local notebook with the same guid means the user already owns
                                // it.
                                if (c != null && c.count > 0) {
                                    linkResult = 2
                                    return null
                                }
                            } catch (ex: Exception) {
                                // A failed local query aborts linking with no reason code, so the
                                // generic retrieve error is shown.
                                LOG8.error("Exception querying for linked notebook", ex)
                                return null
                            }
                        } finally {
                            c?.close()
                        }
                        //blank the guid for now
                        notebook!!.guid = null
                    }
                }
            } catch (ape: AppFeedbackInfo) {
                val errorCode = ape.errorCode
                // Permission denied maps to code 3 only when the failing parameter is
                // SharedNotebook.username; other permission errors fall back to the generic
                // message.
                if (EdamErrorCode.PERMISSION_DENIED == errorCode) {
                    val paramName = ape.parameter
                    if ("SharedNotebook.username" == paramName) {
                        linkResult = 3
                    }
                } else if (EdamErrorCode.INVALID_AUTH == errorCode) {
                    linkResult = 4
                }
                LOG8.error("Can't Link Notebook", ape)
            } catch (e: ContentDecodeException) {
                LOG8.error("Can't Link Notebook", e)
            } catch (e: TException) {
                LOG8.error("Can't Link Notebook", e)
            } catch (e: Exception) {
                LOG8.error("Can't Link Notebook", e)
            }
            // Any exception leaves result null, or holding the record fetched before the failure.
            return result
        }

        override fun onPostExecute(result: LinkedNotebookRecord?) {
            // When the fragment is detached, the progress dialog and linkInProgress are left
            // untouched.
            if (!fragment.isAttachedToActivity) {
                return
            }
            fragment.removeDialog(89)
            fragment.linkInProgress = false
            // A missing record or missing shared notebook shows error dialog 92 with the message
            // chosen from linkResult.
            if (result == null || result.sharedNotebook == null) {
                //show dialog with the reason the notebook can't be linked
                if (linkResult == 1) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_already_linked)
                } else if (linkResult == 2) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_owner_error)
                } else if (linkResult == 3) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_other_user_error)
                } else if (linkResult == 4) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_invalid_auth_error)
                } else {
                    // Without a reason code, the message depends on whether the device is offline.
                    if (DeviceHelper.isOffline(fragment.mActivity)) {
                        fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network)
                    } else {
                        fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve)
                    }
                }
                fragment.clearLinkAction("ACTION_LINK_NOTEBOOK")
                fragment.showDialog(92)
            } else {
                //show dialog asking to confirm the linked notebook
                fragment.pendingLinkedNotebook = result
                // Success stores the record and asks for confirmation with dialog 90.
                fragment.showDialog(90)
            }
        }

    }

    internal class UnlinkNotebookTask(private val fragment: NotebookFragment) : AsyncTask<String, Void, Int>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Leaves the linked notebook given by the first guid, then starts a sync. Returns 0 on
         * success and -1 on failure or when no guid is passed.
         */
        override fun doInBackground(vararg params: String): Int {
            if (params != null && params.size > 0) {
                val guid = params[0]
                try {
                    val noteStore = EvernoteService.getSession2(fragment.mActivity, fragment.account.sessionInfo)
                    ProviderUtils.leaveLinkedNotebook(fragment.account, noteStore, fragment.mActivity.applicationContext, guid)
                    LOG8.info("unlinked shared notebook: 0", null)
                    SyncService.runSync(fragment.mActivity.applicationContext, null, "unlinkNotebook," + javaClass.name)
                } catch (e: Exception) {
                    LOG8.error("Can't Link Notebook", e)
                    return -1
                }
                return 0
            }
            return -1
        }

        override fun onPostExecute(result: Int) {
            if (!fragment.isAttachedToActivity) {
                return
            }
            // Errors use the attached-only dialog path; success shows a long toast.
            if (result < 0) {
                if (DeviceHelper.isOffline(fragment.mActivity)) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.unlinking_notebook_error_no_network)
                } else {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.unlinking_notebook_error)
                }
                fragment.showDialogIfAttached(92)
            } else {
                ToastUtils.showToast(R.string.unlinking_notebook_success, Toast.LENGTH_LONG, 0)
            }
        }

    }

    /**
     * Confirms linking a shared notebook. Where the offline feature is enabled, the user chooses
     * offline access in a dialog; otherwise it links with META privilege.
     */
    internal class OfflineNotebookClickListener(private val fragment: NotebookFragment, private val linkedNotebook: LinkedNotebookRecord) : View.OnClickListener {
        override fun onClick(view: View) {
            EventTracker2.trackRecipientEvent("shared_notebook", "recipient", " add_to list", 0)
            fragment.clearLinkAction("ACTION_LINK_NOTEBOOK")
            if (GlobalServices.features().isEnabledForAccount(Features.Feature.OFFLINE_NOTEBOOK, fragment.account)) {
                EventTracker2.trackPageView("/setOfflineSharedNotebook")
                val view = fragment.mActivity.layoutInflater.inflate(R.layout.offline_notebook_dialog, null)
                val dialog = Dialog(fragment.mActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(view)
                val offlineCheckBox = view.findViewById<CheckBox>(androidx.appcompat.R.id.checkbox)
                val doneButton = view.findViewById<Button>(R.id.done)
                doneButton.setOnClickListener(OfflineDialogConfirmListener(this, offlineCheckBox, dialog))
                dialog.setOnCancelListener(OfflineDialogCancelListener(this))
                dialog.show()
            } else {
                fragment.linkSharedNotebook(linkedNotebook, NotebookPrivilege.META)
            }
            // Dialog 90 is removed and the link intent cleared right away, even while the offline
            // dialog is still open.
            fragment.removeDialog(90)
            fragment.linkIntent = null
        }

        internal class OfflineDialogConfirmListener(private val clickListener: OfflineNotebookClickListener,
                                                    private val checkBox: CheckBox, private val dialog: Dialog) : View.OnClickListener {
            override fun onClick(view: View) {
                var privilege: NotebookPrivilege
                // Checked gives ALL privilege for offline access; unchecked gives META.
                if (checkBox.isChecked) {
                    EventTracker2.trackRecipientEvent("shared_notebook", "recipient", "set_offline", 0)
                    privilege = NotebookPrivilege.ALL
                } else {
                    privilege = NotebookPrivilege.META
                    EventTracker2.trackRecipientEvent("shared_notebook", "recipient", "ignore_offline", 0)
                }
                clickListener.fragment.linkSharedNotebook(clickListener.linkedNotebook, privilege)
                dialog.dismiss()
            }

        }

        internal class OfflineDialogCancelListener(private val clickListener: OfflineNotebookClickListener) : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                // Cancelling the offline dialog still links the notebook, with META privilege.
                clickListener.fragment.linkSharedNotebook(clickListener.linkedNotebook, NotebookPrivilege.META)
                dialog.dismiss()
            }
        }

    }
}
