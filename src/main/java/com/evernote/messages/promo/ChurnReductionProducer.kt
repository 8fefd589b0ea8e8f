package com.evernote.messages.promo

/**
 * Producer of the churn-reduction offer. The offer can be held back for the rest of the app's
 * session (a deep link opened the app for something else); the hold lasts until the process ends.
 */
object ChurnReductionProducer {

    @Volatile
    private var suppressedForSession = false

    @JvmStatic
    fun dontShowChurnReductionForThisSession(suppress: Boolean) {
        suppressedForSession = suppress
    }
}
