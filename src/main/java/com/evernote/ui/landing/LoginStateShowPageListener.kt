/*
 * First stage of showRegistrationState. Once the outer adapter is ready, it shows inner
 * registration page 0, installs LoginStateReadyListener for the next stage and removes itself from
 * the adapter.
 */
package com.evernote.ui.landing

import androidx.fragment.app.Fragment

import com.evernote.adapter.EvernoteFragmentPagerAdapter

class LoginStateShowPageListener internal constructor(
    val activity: LandingActivityV7,
    val flag: Boolean,
    val loginResult: Boolean?
) : EvernoteFragmentPagerAdapter.PageListener {

    override fun onPageCreated(position: Int, fragment: Fragment) {}

    override fun onPagesChanged() {}

    override fun onReady() {
        activity.stateFragment.showPage(REGISTRATION_POSITION)
        activity.stateFragment.setPageReadyListener(LoginStateReadyListener(this))
        activity.pagerAdapter!!.setPageListener(null)
    }

    companion object {
        private val REGISTRATION_POSITION = 0
    }

}
