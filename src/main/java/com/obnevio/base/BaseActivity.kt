/*
 * Controls which fragment is visible in the activity's main frame and tracks one current fragment.
 * switchFragment either adds the fragment for the first time, with the intent extras merged into
 * its arguments, or shows it again after hiding the previous one. For a re-shown HomeFragment, it
 * can also move an attached NewNoteFragment child into a separate container. Sync intents are
 * forwarded to the current fragment and to mMainFragment.
 */
package com.obnevio.base

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.landing.LandingAuthHelper
import com.evernote.util.ToolbarUtils
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.voicenote.R

import app.util.env.isAvailable

import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity: EvernoteFragmentActivity(), AnkoLogger {
    /**
     * Set by every non-null switchFragment call. It is hidden on the next switch and receives
     * forwarded sync intents.
     */
    private var currentFragment: EvernoteFragment? = null

    fun switchFragment(fragment: EvernoteFragment?) {
        // A null argument is ignored, and the current fragment stays unchanged.
        fragment ?: return

        supportFragmentManager.apply {
            beginTransaction().apply {
                if (!fragment.isAdded) {
                    currentFragment?.let { hide(it) }
                    // Extras are merged only when the fragment is first added. Keys already in its
                    // arguments survive unless the extras hold the same key, which then wins.
                    val newArgs = intent.extras
                    if (newArgs != null) {
                        val args = fragment.arguments ?: Bundle()
                        args.putAll(newArgs.clone() as Bundle)
                        fragment.arguments = args
                    }
                    add(R.id.main_frame, fragment)
                } else {
                    currentFragment?.let { hide(it) }
                    show(fragment)
                    //需把已添加的NewNoteFragment放置到mTableLandNoteContainer中
                    if (isAvailable(this@BaseActivity)) {
                        if (fragment is HomeFragment) {
                            fragment.childFragmentManager.fragments?.let {
                                for (item in it) {
                                    if (item is NewNoteFragment<*>) {
                                        fragment.showChildFragment(item, R.id.mTableLandNoteContainer)
                                        break
                                    }
                                }
                            }
                        }
                    }
                }

                currentFragment = fragment

                // With commitAllowingStateLoss, a switch made after state is saved still commits,
                // but it may be lost if the activity is recreated.
                commitAllowingStateLoss()
            }
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    fun getCurrentFragment(): EvernoteFragment? {
        return currentFragment
    }

    override fun handleSyncEvent(c: Context, intent: Intent): Boolean {
        // Only a SYNC_ERROR action with mVisibleState of at least 2 can start the auth flow. The
        // activity finishes only if that launch reports success.
        if (mVisibleState >= 2 && "com.obnevio.voicenote.action.SYNC_ERROR" == intent.action) {
            if (LandingAuthHelper.launchAuthFromIntent(this, intent)) {
                finish()
            }
        }
        // Both fragments get the intent whatever happened above, and the method returns false in
        // every case.
        currentFragment?.handleExternalIntent(c, intent)
        mMainFragment?.handleExternalIntent(c, intent)
        return false
    }

    override fun setStatusBarGrayBg() {
        ToolbarUtils.applySystemBarColors(this, resources.getColor(R.color.yxcommon_day_fcfcfc))
    }

    fun setStatusBarWhite() {
        ToolbarUtils.applySystemBarColors(this, resources.getColor(R.color.white))
    }
}
