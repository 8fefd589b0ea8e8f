/*
 * Holds one shared insert-link bottom sheet and defines that sheet, where the user types a URL or
 * picks a note and the result goes into the composer. Callers store the dialog with
 * setCurrentDialog, call setLinkEvent and then show it. onCreate pre-fills the text field from the
 * event and wires the text watchers and list row binders. Picking a note or pressing insert goes
 * through insertLink, which sends a create-link command to the composer, notifies the listener,
 * hides the keyboard and runs DismissDialogTask, which also clears the shared reference.
 */
package com.obnevio.mindmap.link

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.publicinterface.NoteLinkUtils as NoteLinkHelper
import com.evernote.util.AppLocator as Global
import com.evernote.util.JsonBuilder
import com.evernote.util.KeyboardUtils
import com.obnevio.mindmap.bean.NoteTitleBean
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.toolbar.executeActionCommand
import com.obnevio.voicenote.R

import com.jakewharton.rxbinding2.widget.RxTextView
import com.microsoft.appcenter.utils.HandlerUtils
import io.reactivex.internal.functions.Functions
import kotlinx.android.synthetic.main.dialog_insert_link_or_note.*
import me.drakeet.multitype.MultiTypeAdapter

object InsertLinkDialogs {
    /**
     * The one dialog tracked at a time: ShowInsertLinkDialogTask replaces it and DismissDialogTask
     * sets it to null.
     */
    private var currentDialog: InsertLinkDialog? = null

    internal fun getCurrentDialog(): InsertLinkDialog? {
        return currentDialog
    }

    internal fun setCurrentDialog(dialog: InsertLinkDialog?) {
        currentDialog = dialog
    }

    /**
     * Bottom sheet for typing a URL or picking a note. isEditableMap (the map shows in mind map
     * mode) and noteGuid go with the tracking of the chosen link.
     */
    internal class InsertLinkDialog(
            ctx: Context,
            private val composer: RichTextComposerCe?,
            private val isEditableMap: Boolean,
            private val noteGuid: String
    ) : Dialog(ctx, R.style.SuperNoteFontStyleBottomDialog), View.OnClickListener {

        /**
         * The link being edited, if any; onCreate reads it, so setLinkEvent must run before the
         * dialog is first shown.
         */
        private var event: OpenNodeLinkEvent? = null
        private var linkListener: ((OpenNodeLinkEvent) -> Unit)? = null
        private val adapter by lazy {
            MultiTypeAdapter()
        }

        /**
         * 回调方法
         * type：
         * 1. link：url链接
         * 2. note：笔记内部链接
         * */
        fun setLinkEvent(
                event: OpenNodeLinkEvent?,
                linkListener: ((OpenNodeLinkEvent) -> Unit)?
        ) {
            this.event = event
            this.linkListener = linkListener
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A note link shows its title, falling back to its URL; any other type shows only its
            // URL; with no event the field is empty. Example: type "note", title null, url "x"
            // gives "x".
            val inputValue = if (event?.type == "note") event?.title ?: event?.url ?: "" else event?.url ?: ""
            setContentView(R.layout.dialog_insert_link_or_note)
            // Puts the cursor after the pre-filled text so typing continues from its end.
            et_search_content?.run {
                setText(inputValue)
                setSelection(inputValue.length)
            }
            // Anchors the sheet to the bottom at full width and height over a transparent
            // background.
            window?.run {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes = attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
            // Raw text changes are discarded; the after-change events below drive the visibility
            // of the clear and insert buttons through SearchTextConsumer.
            RxTextView.textChanges(et_search_content).subscribe(IgnoreTextConsumer, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            RxTextView.afterTextChangeEvents(et_search_content)
                    .subscribe(SearchTextConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())

            iv_clear?.setOnClickListener(this)
            iv_close?.setOnClickListener(this)
            tv_insert.setOnClickListener(this)

            // Registers the two row types the list can show: a title header and note rows.
            adapter.run {
                register(InsertNoteSearchTitleBean::class.java, InsertNoteSearchTitleBinder())
                // Picking a note tracks a note link's selection, builds the note's view URI for the
                // active account and inserts it with the note's title.
                register(NoteTitleBean::class.java, InsertNoteSearchItemBinder {
                    applyEditableFlag(true)
                    val account = Global.accountManager().activeOrDefaultAccount
                    val url = NoteLinkHelper.buildEvernoteViewUri(account, it.noteGuid, "").toString()
                    insertLink("note", url, it.title)
                })
            }
            rv_notes?.run {
                layoutManager = LinearLayoutManager(context)
                adapter = this@InsertLinkDialog.adapter
            }
        }

        /**
         * Reports the selection to analytics with the map mode and note GUID; modify is true for a
         * picked note and false for a typed link.
         */
        private fun applyEditableFlag(modify: Boolean) {
            MindMapAnalytics.trackSelect(isEditableMap, modify, noteGuid)
        }

        /**
         * The payload holds type, url and, only when one is given, title. With no composer,
         * nothing is inserted, but the listener is still called and the sheet still closes.
         */
        private fun insertLink(type: String, url: String, fileTitle: String?) {
            val builder = JsonBuilder.create()
            builder.put("type", type)
            builder.put("url", url)
            fileTitle?.run {
                builder.put("title", this)
            }
            composer?.run {
                executeActionCommand(CeJavascriptCommand.CeCommand.CREATE_LINK, builder.json.toString())
            }
            // The listener gets a new event with the same type, title and url as the payload.
            linkListener?.invoke(OpenNodeLinkEvent(type, fileTitle, url))
            KeyboardUtils.hideKeyboardForView(context, et_search_content)
            HandlerUtils.runOnUiThread(DismissDialogTask)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.iv_clear -> {
                    // Emptying the field also fires an after-change event, so SearchTextConsumer
                    // hides the clear button.
                    et_search_content?.setText("")
                }
                R.id.iv_close -> {
                    // Closing inserts nothing and never calls the listener.
                    KeyboardUtils.hideKeyboardForView(context, et_search_content)
                    HandlerUtils.runOnUiThread(DismissDialogTask)
                }
                R.id.tv_insert -> {
                    applyEditableFlag(false)
                    // Inserts the trimmed text with no title, typed "note" for a note view URL and
                    // "link" otherwise; the insert button is visible only when SearchTextConsumer
                    // found the untrimmed text valid.
                    et_search_content?.text?.toString()?.trim()?.let {
                        // 判断是否是笔记内链接
                        val type = if (NoteLinkHelper.isEvernoteViewUrl(it)) "note" else "link"
                        insertLink(type, it, null)
                    }
                }
            }
        }
    }
}
