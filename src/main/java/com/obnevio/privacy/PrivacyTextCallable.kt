/*
 * Reads the bundled terms resource for type 0, or the privacy resource for any other type, and
 * parses it as HTML. It returns the Spanned result, typed as Any, to PrivacyActivity's Rx chain.
 */
package com.obnevio.privacy

import android.text.Html
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils2
import com.obnevio.voicenote.R
import java.util.concurrent.Callable

internal class PrivacyTextCallable(
    private val activity: PrivacyActivity,
    private val serviceType: Int
) : Callable<Any> {
    override fun call(): Any {
        val data = FileUtils2.readRawResourceText(
            activity,
            if (serviceType == 0) R.raw.legal_tos else R.raw.privacy
        ).toString()
        // The overload with flags exists only from Android N on. Older versions use the
        // one-argument form.
        return if (ErrorReporter.isNougatOrLater()) {
            Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(data)
        }
    }

}
