/*
 * Shows the workspace-creation form in a pin-lockable screen whose content comes from
 * CreateWorkspaceFragment. After the base setup, it makes the layout's toolbar the action bar,
 * gives it a font-glyph navigation icon and copies the hosted fragment's title into it. Subclasses
 * can swap the layout through getLayoutId, as long as it still has a toolbar.
 */
package com.evernote.ui.workspace.create

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.font.FontFace
import com.evernote.font.TextDrawable
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.voicenote.R
import app.util.resolveResourceId

open class CreateWorkspaceActivity : EvernoteFragmentActivity() {
    override fun isPinLockable(): Boolean = true

    override fun createFragment(): EvernoteFragment = CreateWorkspaceFragment()

    override fun getLayoutId(): Int = R.layout.activity_create_workspace

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the inflated layout, including any subclass layout, has no R.id.toolbar
        // view.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)

        // close button
        toolbar.navigationIcon = TextDrawable(
            this,
            FontFace.PUCK,
            getString(R.string.puck_x),
            ContextCompat.getColor(this, this.resolveResourceId(R.attr.iconsPrimaryState))).apply {
                // Caps the glyph at 24dp, converted to pixels for the screen density.
                setMaxTextSize(ViewUtil.dpToPixels(this@CreateWorkspaceActivity, 24F))
            }

        supportActionBar?.run {
            // Runs only after super.onCreate, which is where mMainFragment can be set up.
            title = mMainFragment.title
        }
    }

    override fun getGAName(): String = "CreateWorkspaceActivity"
}
