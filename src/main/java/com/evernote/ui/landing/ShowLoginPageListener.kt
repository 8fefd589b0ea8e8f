/*
 * First stage of showLoginPage. Once the outer adapter is ready, it picks a username to prefill,
 * shows inner page 4 for WeChat or 1 otherwise, hands over to ShowLoginPageReadyListener and
 * removes itself.
 */
package com.evernote.ui.landing

import androidx.fragment.app.Fragment

import com.evernote.adapter.EvernoteFragmentPagerAdapter

internal class ShowLoginPageListener internal constructor(
    val activity: LandingActivityV7,
    val useWechat: Boolean,
    val showMobileEntrance: Boolean,
    val showServiceSwitch: Boolean,
    val finishOnBack: Boolean,
    val showResetPasswordTip: Boolean
) : EvernoteFragmentPagerAdapter.PageListener {

    override fun onPageCreated(position: Int, fragment: Fragment) {}

    override fun onPagesChanged() {}

    override fun onReady() {
        // The prefill comes from the form being left: the phone number from WeChat phone sign-up,
        // the email from WeChat registration, and otherwise the email typed on the landing page.
        // It is read before showPage switches the page.
        val prefill: String? =  when (val currentFragment = activity.getCurrentFragment()) {
            is WechatCreateWithMobileFragment -> {
                currentFragment.phoneNumber
            }
            is RegistrationFragmentFromWechat -> {
                currentFragment.email
            }
            else -> {
                activity.getBobLandingFragment().emailText

            }
        }

        activity.stateFragment.showPage(if (useWechat) 4 else 1)
        activity.stateFragment.setPageReadyListener(ShowLoginPageReadyListener(this, prefill))
        activity.pagerAdapter!!.setPageListener(null)
    }
}
