package com.obnevio.mine.activity

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.mine.fragment.MineFragment

/**
 * The "mine" screen on its own, opened from the avatar of the main header: it hosts MineFragment.
 */
class MineActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = MineFragment()
}
