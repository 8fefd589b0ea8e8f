package com.obnevio.privacy

import android.text.Spanned
import i.a.k0.f_2

/**
 * Puts the loaded styled text into the activity's content view.
 */
internal class PrivacyTextConsumer(private val activity: PrivacyActivity) : f_2<Any> {
    override fun accept(t: Any) {
        PrivacyActivity.getContentView(activity).text = t as Spanned?
    }
}
