/*
 * A clickable span in PrivacyDialog that opens the privacy policy. When the network is unreachable
 * and the user is either logged out or on a China account, it shows the bundled text in
 * PrivacyActivity with type 1. In every other case it gets the web address from WebUrls, logs it
 * under the dialog's logger tag, and opens it with an ACTION_VIEW intent.
 */
package com.obnevio.privacy

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import com.evernote.Evernote
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.weburl.WebUrls

class PrivacyPolicySpan(
    private val owner: PrivacyDialog,
    private val url: String
) : ClickableSpan() {

    override fun onClick(view: View) {
        if(DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())){
            val accountManager = GlobalServices.accountManager()
            val account = accountManager.getActiveOrDefaultAccount()
            if (!account.isLoggedIn()) {
                PrivacyActivity.start(owner.context, 1)
                return
            }
            // Always true at this point, since a logged-out account has already returned. A
            // logged-in account that is not a China account falls through to the web address.
            if(account.isLoggedIn()) {
                val accountInfo = account.getSessionInfo()
                if (accountInfo.isChinaAccount()) {
                    PrivacyActivity.start(owner.context, 1)
                    return
                }
            }
        }
        val uristr = WebUrls.getPrivacyPolicyUrl(url)
        val tag = owner.loggerTag
        // Logs only when INFO is enabled for the tag. A null address is logged as the text "null".
        if (Log.isLoggable(tag, Log.INFO)) Log.i(tag, uristr ?: "null")
        val uri = Uri.parse(uristr)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        owner.context.startActivity(intent)
    }

}
