/*
 * First stage of showRegistrationPage. Once the outer adapter is ready, it shows inner page 5 for
 * WeChat or 0 otherwise, hands over to RegistrationPageReadyListener and removes itself.
 */
package com.evernote.ui.landing

import androidx.fragment.app.Fragment

import com.evernote.adapter.EvernoteFragmentPagerAdapter

internal class RegistrationPageListener internal constructor(val activity: LandingActivityV7, val fromWechat: Boolean) : EvernoteFragmentPagerAdapter.PageListener {
    override fun onPageCreated(position: Int, fragment: Fragment) {}

    override fun onPagesChanged() {}

    override fun onReady() {
        activity.stateFragment.showPage(if (fromWechat) 5 else 0)
        activity.stateFragment.setPageReadyListener(RegistrationPageReadyListener(this))
        activity.pagerAdapter!!.setPageListener(null)
    }
}
