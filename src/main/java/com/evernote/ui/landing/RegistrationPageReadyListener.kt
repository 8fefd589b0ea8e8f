/*
 * Second stage of showRegistrationPage. Once the chosen inner page is ready, it copies the email
 * typed on the landing page into that registration form and focuses the form, then removes itself
 * so it runs once.
 */
package com.evernote.ui.landing

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.evernote.adapter.EvernoteFragmentPagerAdapter

internal class RegistrationPageReadyListener internal constructor(private val parent: RegistrationPageListener) : EvernoteFragmentPagerAdapter.PageListener {

    override fun onPageCreated(position: Int, fragment: Fragment) {}

    override fun onPagesChanged() {}

    override fun onReady() {
        if (parent.fromWechat) {
            val stateFragment = parent.activity.stateFragment.getPageFragment(5) as RegistrationFragmentFromWechat
            val prefillUsername = parent.activity.getBobLandingFragment().emailText
            // If the form's views do not exist yet, the email goes into the fragment's arguments
            // under EXTRA_PREFILL_USERNAME, and the focus step below is skipped.
            if (null != stateFragment.emailEdit) {
                stateFragment.emailEdit!!.setText(prefillUsername)
            } else {
                val args = Bundle()
                args.putString("EXTRA_PREFILL_USERNAME", prefillUsername)
                stateFragment.arguments = args
            }
            if (null != stateFragment.emailEdit) {
                stateFragment.emailEdit!!.requestFocus()
            }
            parent.activity.stateFragment.setPageReadyListener(null)
        } else {
            val stateFragment = parent.activity.registrationFragment
            val prefillUsername = parent.activity.getBobLandingFragment().emailText
            if (null != stateFragment.emailEdit) {
                stateFragment.emailEdit!!.setText(prefillUsername)
            } else {
                val args = Bundle()
                args.putString("EXTRA_PREFILL_USERNAME", prefillUsername)
                stateFragment.arguments = args
            }
            // The standard form focuses the password field, since the email is already filled; the
            // WeChat form focuses its email field instead.
            if (null != stateFragment.passwordEdit) {
                stateFragment.passwordEdit!!.requestFocus()
            }
            parent.activity.stateFragment.setPageReadyListener(null)
        }
    }
}
