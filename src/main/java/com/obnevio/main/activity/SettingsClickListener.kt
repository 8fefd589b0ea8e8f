/*
 * Click listener for settings rows, with its action chosen by a type code at construction: open
 * the appearance preferences, open account verification, or toggle the realtime audio switch.
 * Every branch casts owner to SettingsActivity, so it must be one.
 */
package com.obnevio.main.activity

import android.content.Intent
import android.preference.PreferenceActivity
import android.view.View
import android.widget.Switch
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity
import com.evernote.ui.widget.DarkModePreferenceFragment
import com.obnevio.voicenote.R

class SettingsClickListener(private val clickType: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (clickType) {
            // EXTRA_SHOW_FRAGMENT names the dark-mode fragment, so the preference activity opens
            // directly on that screen.
            APPEARANCE_CONFIG_TYPE -> {
                (owner as SettingsActivity).startActivity(Intent(
                    owner,
                    EvernotePreferenceActivity::class.java
                )
                        .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DarkModePreferenceFragment::class.java.name))
            }
            ACCOUNT_SECURITY_TYPE -> {
                (owner as SettingsActivity).startActivity(VerifyAccountActivity.createIntent(owner))
            }
            // The switch is flipped by reading and then writing its own checked state, and both
            // lookups use !!, so the switch must be in the layout.
            TO_CHECK_THE_STYLE_BOX -> {
                (owner as SettingsActivity).findViewById<Switch>(R.id.switch_audio_realtime)!!.isChecked = !owner.findViewById<Switch>(R.id.switch_audio_realtime)!!.isChecked
            }
            else -> {
                throw NullPointerException()
            }
        }
    }

    companion object {
        private const val APPEARANCE_CONFIG_TYPE = 0
        private const val ACCOUNT_SECURITY_TYPE = 1
        private const val TO_CHECK_THE_STYLE_BOX = 2
    }
}
