package app.market

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.URIBrokerActivity
import logging.core.Logger

/**
 * Opens what a push notification's detail link (xg_voicenote://com.xg.push/notify_detail) points
 * at, given in its "url" parameter: a web page in the app's web screen, any other link through the
 * app's link broker.
 */
object DeepLinkHandler {

    @JvmStatic
    fun handleDeepLink(uri: Uri) {
        val target = uri.getQueryParameter("url")
        if (TextUtils.isEmpty(target)) {
            if (Logger.isLoggable(Log.WARN, null)) Logger.log(Log.WARN, null, null, "handleDeepLink - no url in $uri")
            return
        }
        val context = Evernote.getAppContext()
        val link = Uri.parse(target)
        val intent = if (link.scheme == "http" || link.scheme == "https") {
            WebActivity.createPlainIntent(context, link)
        } else {
            Intent(Intent.ACTION_VIEW, link).setClass(context, URIBrokerActivity::class.java)
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
