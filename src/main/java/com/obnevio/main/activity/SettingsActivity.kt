/*
 * Settings screen: onCreate sets the title, wires back to SettingsFinishListener, and sends dark
 * mode, account cancellation and real-time recording taps to SettingsClickListener with clickType
 * 0, 1 and 2.
 */
package com.obnevio.main.activity

import android.os.Bundle
import com.evernote.Prefs
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.voicenote.R
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : EvernoteFragmentActivity() {

    override fun getLayoutId() = R.layout.activity_settings

    override fun isPinLockable() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()

        tv_title.setText(R.string.mine_item_Settings)
        iv_back.setOnClickListener(SettingsFinishListener(this))
        tv_settings_darkmode.setOnClickListener(SettingsClickListener(clickType = 0, owner = this))
        tv_account_cancellation.setOnClickListener((SettingsClickListener(clickType = 1, owner = this)))

        with(switch_audio_realtime) {
            // Reads enable_audio_transcription, defaulting to on; it is set before the listener is
            // attached, so this initial state doesn't trigger TranscriptionToggleListener.
            isChecked = Prefs.getBoolean2("enable_audio_transcription", true)
        }

        switch_audio_realtime.setOnCheckedChangeListener(TranscriptionToggleListener)

        tv_setting_audio_realtime_recording.setOnClickListener((SettingsClickListener(clickType = 2, owner = this)))

    }

}
