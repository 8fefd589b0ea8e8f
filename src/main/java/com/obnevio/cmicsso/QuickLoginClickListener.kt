/*
 * Serves three quick-login buttons, chosen by type. Type 0 starts SSO login, type 1 starts WeChat
 * one-click login once the checkbox is ticked, and type 2 leaves the authorization page for other
 * login methods. target must be a QuickLoginActivity, or the cast throws. Each branch records its
 * own analytics event.
 */
package com.obnevio.cmicsso

import android.view.View
import android.widget.Toast
import com.evernote.client.analytics.EventTracker2 as EventTracker
import com.evernote.ui.landing.LandingActivity
import com.evernote.util.ToastUtils

class QuickLoginClickListener(val type: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        val activity = target as QuickLoginActivity
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    // Any type other than 0, 1 or 2 ends in this exception.
                    throw NullPointerException()
                }
                // Other-login path: marks the WeChat login as not one-click, shows the back image,
                // closes the authorization page and resumes the landing flow.
                LandingActivity.isWechatLoginFromOneClick = false
                QuickLoginActivity.setOtherLoginSelected(activity, true)
                QuickLoginActivity.getBackImg(activity).visibility = View.VISIBLE
                QuickLoginActivity.closeAuthPage(activity)
                QuickLoginActivity.resumeLandingFlow(activity)
                EventTracker.trackEvent("CM_Fast-login", "click_authorizationpage_others", " ", null)
                return
            }
            val findCheckBox = QuickLoginActivity.findCheckBox(activity)
            // A missing or unticked checkbox shows the tip toast instead of logging in; the event
            // is tracked in both cases.
            if (findCheckBox == null || !findCheckBox.isChecked) {
                ToastUtils.showToast(QuickLoginActivity.getCheckTipText(activity), Toast.LENGTH_LONG)
            } else {
                QuickLoginActivity.startWechatOneClickLogin(activity)
            }
            EventTracker.trackEvent("CM_Fast-login", "click_authorizationpage_wechat", " ", null)
            return
        }
        activity.startYxSsoLogin()
        EventTracker.trackEvent("sso_login", "click_authorizationpage_evernote", "CM_Fast-login", null)
    }
}
