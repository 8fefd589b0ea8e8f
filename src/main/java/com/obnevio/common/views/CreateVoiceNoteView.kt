/*
 * Inflates the voice-note layout into this RelativeLayout and forwards taps on its create button
 * to a SkittleController.ItemClickListener. Each constructor inflates the same layout first and
 * then wires the button, because the button only exists after inflation. The listener is supplied
 * later through setItemClickListener.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evernote.ui.skittles.SkittleController
import com.obnevio.voicenote.R

class CreateVoiceNoteView : RelativeLayout, View.OnClickListener {

    /**
     * Stays null until setItemClickListener is called, and onClick calls it with ?., so taps
     * before then are dropped.
     */
    private var itemClickListener: SkittleController.ItemClickListener? = null

    private var velviTraId: String = ""

    private var velviTraNotebookId: String = ""

    private var notebookGuid: String = ""

    interface Callback

    private fun setupFabClickListener() {
        // The !! throws a NullPointerException if the layout lacks fab_create_voice_note, so
        // construction fails instead of leaving the button unwired.
        findViewById<ImageView>(R.id.fab_create_voice_note)!!.setOnClickListener(this)
    }

    constructor(context: Context) : super(context) {
        // Passing true attaches the layout to this view, so findViewById in setupFabClickListener
        // can find the button.
        LayoutInflater.from(context).inflate(R.layout.view_create_voice_note, this, true)
        setupFabClickListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_create_voice_note, this, true)
        setupFabClickListener()
    }

    fun setItemClickListener(listener: SkittleController.ItemClickListener) {
        this.itemClickListener = listener
    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_create_voice_note, this, true)
        setupFabClickListener()
    }

    fun setBackgroundAnimationHidden(hide: Boolean) {

    }

    fun setCallback(c: Callback) {

    }

    override fun onClick(v: View?) {
        // This view is the click listener, so it matches on the id; a null view or any other id
        // does nothing.
        when (v?.id) {
            R.id.fab_create_voice_note -> {
                itemClickListener?.onCreateVoiceNote()
            }
        }
    }

    fun setVelviTraId(s: String) {
        this.velviTraId = s
    }

    fun setVelviTraNotebookId(s: String) {
        this.velviTraNotebookId = s
    }

    fun setNotebookGuid(s: String) {
        this.notebookGuid = s
    }

    fun setIsBusiness(isBusiness: Boolean) {

    }
}
