/*
 * Shows the log-off screen, puts the ever_hub string in its title and closes the activity when the
 * back icon is tapped. Both lookups use !!, so a layout missing either view makes onCreate throw.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.EvernoteActivity
import com.obnevio.voicenote.R

class EverHubAccountLogOffActivity : EvernoteActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_account_log_off)
        findViewById<TextView>(R.id.tv_title)!!.setText(R.string.ever_hub)
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }
}
