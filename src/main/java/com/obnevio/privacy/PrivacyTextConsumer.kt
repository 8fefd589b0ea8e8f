/*
 * Sets the parsed text from PrivacyActivity's Rx chain on that activity's content view, cast to
 * Spanned.
 */
package com.obnevio.privacy

import android.text.Spanned
import io.reactivex.functions.Consumer

internal class PrivacyTextConsumer(private val activity: PrivacyActivity) : Consumer<Any> {
    override fun accept(t: Any) {
        PrivacyActivity.getContentView(activity).text = t as Spanned?
    }
}
