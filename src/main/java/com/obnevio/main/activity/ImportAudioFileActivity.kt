/*
 * Offers ways to import audio: onCreate wires three views to ImportAudioClickListener with which
 * values 0, 1 and 2. launchAttachmentPicker builds a quick-note attachment intent, and
 * openImportHelp opens a help page in WebActivity. As a SkittleView, the activity lazily builds
 * one SkittleController over the fragment container and hands it to every fragment that asks.
 */
package com.obnevio.main.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.core.QuickNoteLauncher
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.skittles.QuickNoteSkittle
import com.evernote.ui.skittles.SkittleConfig
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleView
import com.evernote.util.ActivityTracker
import com.evernote.util.ToolbarUtils
import com.obnevio.voicenote.R
import kotlinx.android.synthetic.main.activity_inport_audio_file.*

open class ImportAudioFileActivity : EvernoteFragmentActivity(), SkittleView {

    // Sent to WebActivity as EXTRA_LEFT_ICON_STYLE by openImportHelp.
    private val leftIconStyle = 1
    private var skittlesHandler: SkittleController? = null

    // The intent is built for the ATTACHMENT skittle with empty strings, gets a notebook attached
    // and the PESO_SUPER_NOTE content class, and is flagged with extra_from_import_audio before
    // starting with animation.
    fun launchAttachmentPicker(activity: ImportAudioFileActivity) {
        val intent = QuickNoteLauncher.prepareIntent(activity, Intent(),
            QuickNoteSkittle.ATTACHMENT, false, "", "")
        QuickNoteLauncher.attachNotebook(intent)
        ContentClass.PESO_SUPER_NOTE.putInIntent(intent!!)
        intent?.putExtra("extra_from_import_audio", true)
        ActivityTracker.startActivityWithAnimation(activity, intent, null)
    }

    fun openImportHelp(activity: ImportAudioFileActivity) {
        val url = "https://www.notes-company.example/help/audio-android/"
        val intent = WebActivity.createPlainIntent(activity, Uri.parse(url))
        // Extras set the header, icon style and the import_audio string as title.
        intent.putExtra("EXTRA_SHOW_HEADER", true)
        intent.putExtra("EXTRA_LEFT_ICON_STYLE", activity.leftIconStyle)
        intent.putExtra("title_extra", activity.getString(R.string.import_audio))
        activity.startActivity(intent)
    }

    override fun getSkittleController(fragment: EvernoteFragment): SkittleController {
        // Built on the first call only; the fragment argument is ignored, so every fragment shares
        // one controller bound to R.id.fragment_container.
        if (skittlesHandler == null) {
            val skittleContainerView = findViewById<ViewGroup>(R.id.fragment_container)
            val skittleConfig = SkittleConfig()
            skittleConfig.setup(this, skittleContainerView)
            skittlesHandler = skittleConfig
        }
        return skittlesHandler!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()

        promotion_image_back.setOnClickListener(ImportAudioClickListener(which = 0, activity = this))
        btn_import_fromother_application.setOnClickListener(ImportAudioClickListener(which = 1, activity = this))
        btn_import_from_localfile.setOnClickListener(ImportAudioClickListener(which = 2, activity = this))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setStatusBarGrayBg() {
        val color = ContextCompat.getColor(this, R.color.yxcommon_day_fcfcfc)
        ToolbarUtils.applySystemBarColors(this, color)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_inport_audio_file
    }

    // Returns true, so this screen is pin-lockable, while account information and settings return
    // false.
    override fun isPinLockable(): Boolean {
        return true
    }

}
