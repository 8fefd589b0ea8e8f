/*
 * Dagger factory that reads the offer code from the interstitial activity's intent extra,
 * returning an empty string when the extra is absent. get() resolves the activity through the
 * provider on every call.
 */
package com.evernote.messages

class InterstitialOfferCodeProvider(private val activityProvider: javax.inject.Provider<InterstitialActivity>) : dagger.internal.Factory<String> {

    companion object {
        @JvmStatic
        fun getOfferCode(activity: InterstitialActivity): String {
            return activity.intent.getStringExtra("OFFER_CODE_INTENT_EXTRA") ?: ""
        }
    }

    override fun get(): String {
        return getOfferCode(activityProvider.get())
    }

}
