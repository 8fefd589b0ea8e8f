/*
 * Second stage of the flow started by showRegistrationState. Once the state fragment reports its
 * page ready, it tells the registration form it will be shown, passing the stored login result,
 * then removes itself so it runs once.
 */
package com.evernote.ui.landing

import androidx.fragment.app.Fragment

import com.evernote.adapter.EvernoteFragmentPagerAdapter

class LoginStateReadyListener internal constructor(private val parent: LoginStateShowPageListener) : EvernoteFragmentPagerAdapter.PageListener {
    override fun onPageCreated(position: Int, fragment: Fragment) {}

    override fun onPagesChanged() {}

    override fun onReady() {
        parent.activity.registrationFragment.fragmentWillBeShown(parent.loginResult)
        parent.activity.stateFragment.setPageReadyListener(null)
    }
}
