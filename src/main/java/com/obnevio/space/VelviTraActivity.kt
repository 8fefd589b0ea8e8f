/*
 * Screen that hosts a CooperationSpaceListFragment in the activity_velvitra layout and hands it
 * the activity's account through its arguments bundle; tapping the action-bar home icon finishes
 * it.
 */
package com.obnevio.space

import android.os.Bundle
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.util.AppLocator as Global
import com.obnevio.base.BaseActivity
import com.obnevio.voicenote.R

class VelviTraActivity : BaseActivity() {

    private var fragment: CooperationSpaceListFragment? = null

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_velvitra)
        if (fragment == null) {
            fragment = CooperationSpaceListFragment()
        }
        // The account comes from the BaseActivity property and is written into a fresh Bundle,
        // which becomes the fragment's arguments before it is switched in.
        val args = Global.accountManager().putAccount(Bundle(), account)
        fragment!!.arguments = args
        switchFragment(fragment!!)
    }
}
