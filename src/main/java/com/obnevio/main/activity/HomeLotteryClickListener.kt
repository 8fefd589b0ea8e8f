/*
 * On click, opens the home lottery link and records a promotion click event. Links the deep-link
 * handler accepts start an in-app intent built for the activity's account. Any other link opens a
 * web activity with cookies, with both boolean options on.
 */
package com.obnevio.main.activity

import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.evernote.client.analytics.EventTracker2
import com.evernote.deeplink.DeepLinkHandler
import com.evernote.ui.WebActivity

internal class HomeLotteryClickListener(
    private val activity: MainActivity,
    private val url: String?
) : View.OnClickListener {

    override fun onClick(v: View) {
        // A null or empty url makes the click a no-op, which is what keeps url!! below from
        // throwing.
        if (!TextUtils.isEmpty(url)) {
            if (DeepLinkHandler.isCommUrl(url)) {
                activity.startActivity(
                    DeepLinkHandler.getIntentForDeepLink(
                        activity.getAccount(),
                        activity,
                        url!!
                    )
                )
            } else {
                activity.startActivity(
                    WebActivity.createCookieIntent(
                        activity,
                        Uri.parse(url),
                        true,
                        true
                    )
                )
            }
            EventTracker2.trackEvent("2020_double_11_promotion", "click_home_lottery_3", "", null)
        }
    }
}
