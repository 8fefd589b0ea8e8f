/*
 * Handles a tap on the winback offer image: records a click event, then opens the strategy's
 * discount URL either as an in-app deep link or in a web view with cookies, depending on whether
 * DeepLinkHandler recognises the URL. Afterwards it dismisses the shared dialog, which fires the
 * dismiss listener and clears the controller's state.
 */
package com.evernote.ui.winback

import android.app.Activity
import android.net.Uri
import android.view.View
import com.evernote.deeplink.DeepLinkHandler
import com.evernote.ui.WebActivity
import com.evernote.util.AppLocator

class WinbackDiscountClickListener(
    private val strategy: WinbackOfferBaseStrategy,
    private val view: View,
    private val activity: Activity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        WinbackOfferController.trackClick(WinbackOfferController.TRACT_CLICK)
        if (DeepLinkHandler.isCommUrl(strategy.discountUrl)) {
            activity.startActivity(
                DeepLinkHandler.getIntentForDeepLink(
                    AppLocator.accountManager().activeOrDefaultAccount,
                    activity,
                    strategy.discountUrl
                )
            )
        } else {
            activity.startActivity(
                WebActivity.createCookieIntent(
                    activity,
                    Uri.parse(strategy.discountUrl),
                    true,
                    true
                )
            )
        }
        WinbackOfferController.dismissDialog()
    }
}
