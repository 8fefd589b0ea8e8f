/*
 * Final stage of showLoginPage. Once the inner login page is ready, it configures that form from
 * the options stored in ShowLoginPageListener and then removes itself.
 */
package com.evernote.ui.landing

import android.view.View

import androidx.fragment.app.Fragment

import com.evernote.adapter.EvernoteFragmentPagerAdapter

internal class ShowLoginPageReadyListener internal constructor(
    private val parent: ShowLoginPageListener,
    private val usernameForReg: String?
) : EvernoteFragmentPagerAdapter.PageListener {

    override fun onPageCreated(position: Int, fragment: Fragment) {}

    override fun onPagesChanged() {}

    override fun onReady() {
        val fragment: LoginFragmentV7<*>?
        if (parent.useWechat) {
            // The WeChat login page switches to its WeChat views. The standard page focuses its
            // password field if one exists.
            fragment = parent.activity.stateFragment.getPageFragment(4) as LoginFragmentFromWechat
            fragment.showWechatLoginViews()
        } else {
            fragment = parent.activity.loginFragment
            fragment.passwordField?.requestFocus()
        }
        // Both forms get the prefill and the mobile-entrance, service-switch, back and reset-tip
        // options. createMobileEntrance must exist by now or the !! throws.
        fragment.setPrefillUsername(usernameForReg)
        fragment.createMobileEntrance!!.visibility = if (parent.showMobileEntrance) View.VISIBLE else View.GONE
        fragment.showServiceSwitch = parent.showServiceSwitch
        fragment.finishOnBack = parent.finishOnBack
        fragment.showResetPasswordTip = parent.showResetPasswordTip
        fragment.updateResetPasswordTip()
        parent.activity.stateFragment.setPageReadyListener(null)
    }
}
