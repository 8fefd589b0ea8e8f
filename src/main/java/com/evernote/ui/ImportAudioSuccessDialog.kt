/*
 * Shows a dialog after an existing recording has been imported, offering to start transcription
 * now or later. Start sends an in-app local broadcast with the start-transcription action and then
 * dismisses; cancel only dismisses. The static instance field is cleared on every dismiss.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obnevio.share.dialog.ShareBaseDialog
import com.obnevio.voicenote.R

/**
 * 导入已有录音文件成功后，提示用户是否现在开始转译
 */
class ImportAudioSuccessDialog constructor(activity: Activity) : ShareBaseDialog(activity),View.OnClickListener {
    companion object {

        /**
         * Cleared in dismiss, so after either button it no longer points at a closed dialog.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: ImportAudioSuccessDialog? = null
    }

    /**
     * initActivity runs during construction, before onCreate sets the layout.
     */
    init {
        initActivity(activity)
    }

    override fun dismiss() {
        instance = null
        super.dismiss()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.dialog_import_success_start_trans -> {
                //开始转译
                val intent = Intent("com.obnevio.voicenote.action.START_TRANS_VOICE")
                // The broadcast reaches only receivers registered through LocalBroadcastManager in
                // this process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                dismiss()
            }
            R.id.dialog_import_success_start_cancle -> dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_import_audio_success)
        // If a button is missing from the layout, no listener is set and nothing fails.
        findViewById<View?>(R.id.dialog_import_success_start_trans)?.setOnClickListener(this)
        findViewById<View?>(R.id.dialog_import_success_start_cancle)?.setOnClickListener(this)
    }
}
