/*
 * Screen hosting ManageWorkspaceFragment, with a toolbar whose navigation icon is a font glyph
 * drawn as text, tinted with a color resolved from a theme attribute and capped at 24dp. The
 * layout from getLayoutId must contain R.id.toolbar, or onCreate throws; the action bar title
 * follows the main fragment's title.
 */
package com.evernote.ui.workspace.manage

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

/**
 * This will create a workspace
 */
class ManageWorkspaceActivity : EvernoteFragmentActivity() {

    public override fun createFragment(): EvernoteFragment {
        return ManageWorkspaceFragment()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        val x = TextDrawable(this, FontFace.PUCK, getString(R.string.puck_x),
                ContextCompat
                        .getColor(this, this.resolveResourceId(R.attr.iconsPrimaryState)))
        // ViewUtil converts 24dp to pixels for this device, so the glyph keeps the same physical
        // size at any screen density.
        x.setMaxTextSize(ViewUtil.dpToPixels(this, 24f))
        toolbar.navigationIcon = x

        supportActionBar?.title = mMainFragment.title
    }

    override fun getGAName() = "CreateWorkspaceActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_create_workspace
    }

    override fun isPinLockable() = true
}
