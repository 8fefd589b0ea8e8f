/*
 * Shows the given note metadata holders as a list of radio buttons and, when export is pressed,
 * sends the checked holder's value as a local broadcast or shows a toast asking to download the
 * audio first. onCreate builds one button per holder and gives each button its holder's index as
 * its id. This lets onClick map the checked id straight back to a holder. The companion's current
 * reference is cleared whenever the dialog is dismissed.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.ui.helper.NoteMetaHolder
import com.evernote.util.CommonUtils
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R

/**
 * 用于选择音频文件
 */
class ExportAudioChooseDialog(private val activity: Activity, private val noteMetaHolders: List<NoteMetaHolder>)
    : AlertDialog(activity), View.OnClickListener {
    /**
     * Null until onCreate finds the group; it holds the radio buttons added at runtime.
     */
    private var choiceGroup: RadioGroup? = null

    override fun onClick(view: View?) {
        // A null view maps to 0, which matches neither button id, so the click is ignored.
        when (view?.id ?: 0) {
            R.id.export_audio_export -> {
                // Each radio button id is its index in noteMetaHolders, so the checked id selects
                // the holder. With no checked holder, the dialog just closes.
                val checkedId = choiceGroup?.checkedRadioButtonId ?: 0
                if (checkedId !in noteMetaHolders.indices) {
                    dismiss()
                    return
                }
                // Only a holder whose flag is true is exported; any other holder gets the toast
                // instead.
                val isDownload = noteMetaHolders[checkedId].flag
                if (isDownload) {
                    val chooseHas: String = noteMetaHolders[checkedId].value
                    // The broadcast is local, so only receivers registered with
                    // LocalBroadcastManager in this process get the chosen value under the
                    // "chooseHas" extra.
                    val intent = Intent("com.obnevio.voicenote.action.NOTE_TO_voice_choosed")
                    intent.putExtra("chooseHas", chooseHas)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                } else {
                    ToastUtils.show(R.string.download_audio_file_first)
                }
                dismiss()
            }
            R.id.export_audio_cancle -> dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_export_audio_choose_voice)

        choiceGroup = findViewById<RadioGroup>(R.id.choose_voice_layout)
        this.findViewById<View>(R.id.export_audio_export)?.setOnClickListener(this)
        this.findViewById<View>(R.id.export_audio_cancle)?.setOnClickListener(this)

        // With no holders the group stays empty, so the checked id is -1, outside the indices, and
        // export only dismisses.
        if (noteMetaHolders.isEmpty()) {
            return
        }
        // One shared parameter set gives every button full width and a height of 50dp.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(activity, 50f))
        noteMetaHolders.indices.map {
            val radioButton = this.layoutInflater.inflate(R.layout.export_audio_choose_voice_radiobutton, null, false) as RadioButton
            radioButton.text = noteMetaHolders[it].extra
            // The id is the list index: for example, the third holder's button gets id 2.
            radioButton.id = it
            choiceGroup?.addView(radioButton, layoutParams)
        }
        // The first holder is preselected, so pressing export without choosing uses holder 0.
        choiceGroup?.check(0)
    }

    override fun dismiss() {
        // The static reference is cleared before the real dismiss, so a closed dialog is not kept
        // reachable through the companion.
        ExportAudioChooseDialog.Companion.current = null
        super.dismiss()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var current: ExportAudioChooseDialog? = null
    }

}
