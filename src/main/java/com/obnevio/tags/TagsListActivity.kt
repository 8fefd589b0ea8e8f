/*
 * An activity that hosts the tag list fragment, which is built from a bundle carrying the current
 * account. It creates one skittle controller on the first getSkittleController call, attaches it
 * to the fragment container, and returns it again on later calls. In onDestroy the controller is
 * destroyed before the activity's own teardown runs.
 */
package com.obnevio.tags

import android.os.Bundle
import android.view.ViewGroup
import com.evernote.bezier.ClientUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.SkittleConfig
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleView
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.voicenote.R

/**
 * 所有标签
 */
class TagsListActivity : EvernoteFragmentActivity(), SkittleView {
    override fun createFragment(): EvernoteFragment {
        return ClientUtils.newTagsListFragment(GlobalServices.accountManager().putAccount(Bundle(), account))
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun getSkittleController(fragment: EvernoteFragment): SkittleController {
        // The controller is created only once, so every fragment that asks for it gets the same
        // one.
        if (controller == null) {
            val group = findViewById<ViewGroup>(R.id.fragment_container)
            val skittleConfig = SkittleConfig()
            skittleConfig.attach(this, group)
            controller = skittleConfig
        }
        // The cast only removes nullability, because controller was set above if it was null.
        return controller as SkittleController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        if (controller != null) {
            controller?.onDestroy()
        }
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_tags
    }

    private var controller: SkittleController? = null
}
