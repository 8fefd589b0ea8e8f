/*
 * Receives the final result of a template apply in the gallery and reports every outcome to the
 * JavaScript side as a create-content request. On success, work is posted to the fragment's
 * handler and dispatched on the result's concrete type. Notebook results open their first note and
 * post a notebook intent on RxBus. Space results and non-space notes open the editor. Space notes
 * and space-notebook results go to processAppliedNote. On failure, only a space result with error
 * code 11035 shows UI, by launching the space paywall activity with the space-count paywall type.
 */
package com.evernote.ui.templates.gallery

import com.evernote.editor.bridge.template.command.ContentErrorInfo
import com.evernote.editor.bridge.template.command.CreateContentRequest
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PaywallType
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNotebookApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceNotebookApplyResult
import com.evernote.util.AppLocator
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.rxbus.RxBus

class TemplateApplyResultListener internal constructor(private val gallery: TemplateGalleryFragment) :
    TemplateDataApplier.ApplyCallback {

    override fun onApplyResult(success: Boolean, error: String?, result: TemplateApplyResult?) {
        gallery.sendMessage.sendRequest(CreateContentRequest(success, ContentErrorInfo(error = error)))
            .subscribe()
        if (success) {
            gallery.mHandler.post {
                // A null result, or any subtype not listed here, matches no branch, so that
                // success leads to no navigation.
                when {
                    result is TemplateNotebookApplyResult -> {
                        gallery.toProcessEditor(
                            TemplateNoteApplyResult(
                                noteGuid = result.firstNoteGuid,
                                isSpaceNote = false,
                                isSuperNote = result.isFirstNoteSuperNote
                            )
                        )
                        // The RxBus post is skipped when notebookGuid is null. By this point the
                        // editor has already been asked to open the first note.
                        result.notebookGuid?.let {
                            val account = AppLocator.defaultAccount()
                            val homeRxBusBean = HomeRxBusBean()
                            homeRxBusBean.setNotebookGuid(it)
                            homeRxBusBean.setIntent(
                                account.linkedProvider().buildNotebookIntent(
                                    result.notebookGuid, result.notebookName
                                )
                            )
                            RxBus.getInstance().post(homeRxBusBean)
                        }
                    }
                    result is TemplateSpaceApplyResult -> {
                        // Space results go to toProcessEditor as they are, not converted into a
                        // note result as in the notebook branch.
                        gallery.toProcessEditor(result)
                    }
                    result is TemplateNoteApplyResult -> {
                        if (!result.isSpaceNote) {
                            gallery.toProcessEditor(result)
                        } else {
                            gallery.processAppliedNote(
                                result.noteGuid, result.isSuperNote
                            )
                        }
                    }
                    result is TemplateSpaceNotebookApplyResult -> {
                        gallery.processAppliedNote(
                            result.firstNoteGuid, result.isFirstNoteSuperNote
                        )
                    }
                }
            }
        } else {
            // Any other failure ends after the create-content report above.
            if (result is TemplateSpaceApplyResult) {
                when (result.errorCode) {
                    11035 -> {
                        CooperationSpacePaywallActivity.launch(
                            gallery.context, PaywallType.PAY_WALL_TYPE_SPACE_COUNT, -1
                        )
                    }
                }
            }
        }
    }
}
