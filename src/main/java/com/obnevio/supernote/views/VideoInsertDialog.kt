/*
 * Input dialog for adding an online video by link. It reuses the base dialog's layout with fixed
 * strings and an empty starting text. Its visible action hands off to the fragment's attachFile
 * and closes the dialog. Confirming sends the link to the bridge's insertOnlineVideo. A true
 * result inserts the source and closes the dialog; anything else shows a status message that the
 * next text edit hides.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.note.wave.RichTextBridge
import com.evernote.ui.WebActivity
import com.evernote.ui.widget.SimpleTextWatcher
import com.evernote.util.callback.Consumer
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.voicenote.R

class VideoInsertDialog(context: Context, callback: RichTextBridge?, private val fragment: SuperNoteFragment?) : BaseInputDialog(context, callback) {

    override val titleRes: Int
        get() = R.string.insert_video_title
    override val confirmTextRes: Int
        get() = R.string.insert_video_confirm
    override val cancelTextRes: Int
        get() = R.string.insert_video_cancel
    override val secondaryTitleRes: Int
        get() = R.string.insert_video_secondary_title
    override val hasSecondaryTitle: Boolean
        get() = true
    override val inputText: String?
        get() = ""
    override val hintRes: Int
        get() = R.string.insert_video_hint

    override fun updateViews() {
        super.updateViews()

        guideView.visibility = View.VISIBLE
        // The guide text opens a help page in WebActivity.
        guideView.setOnClickListener {
            context.startActivity(WebActivity.createPlainIntent(context, Uri.parse("https://www.notes.example/new/hc/articles/videoblock-in-supernotes/")))
        }

        val clearIcon = findViewById<ImageView>(R.id.iv_clear)!!
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            // Non-empty text swaps the action for the clear icon, and an empty field swaps them
            // back, so after any edit only one of the two is shown.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (it.isNotEmpty()) {
                        actionView.visibility = View.GONE
                        clearIcon.visibility = View.VISIBLE
                    } else {
                        actionView.visibility = View.VISIBLE
                        clearIcon.visibility = View.GONE
                    }
                }
                hideStatus()
            }
        })

        clearIcon.setOnClickListener {
            editText.setText("")
        }
    }

    companion object {

        /**
         * Hides the status line and drops its click listener. Does nothing if the line is not
         * visible.
         */
        fun VideoInsertDialog.hideStatus() {
            if (findViewById<TextView>(R.id.status)!!.visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.status)!!.visibility = View.GONE
                findViewById<TextView>(R.id.status)!!.setOnClickListener(null)
            }
        }

    }
    override val isActionVisible: Boolean
        get() = true
    override fun onCancelClicked() {
        fragment?.attachFile()
        dismiss()
    }

    override fun onConfirm(input: String) {
        // An empty link is ignored and the dialog stays open.
        if (input.isEmpty()) {
            return
        }

        callback?.insertOnlineVideo(input, Consumer {
            // Only an exact true counts as success; false or null shows the error text instead.
            if (it == true) {
                hideStatus()
                callback?.insertVideoSource(input)
                dismiss()
            } else {
                findViewById<TextView>(R.id.status)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.status)!!.text = context.getString(R.string.link_invalid_get_video_walkthrough)
            }
        })
    }
}
