package com.evernote.messages.promo

import android.content.Context
import android.content.SharedPreferences
import com.evernote.messages2.TierSelectionEligibilityResult

/**
 * Producer of the tier selection dialog: holds the last eligibility answer, with the session count
 * when it was checked, and the dialog's own preferences file (cleared with the app's data).
 */
class TSDProducer {

    class EligibilityState {
        @Volatile
        var result: TierSelectionEligibilityResult? = null

        @Volatile
        var sessionCountAtCheck: Int = 0
    }

    companion object {
        private const val PREFS_NAME = "tsd_producer"

        @JvmField
        val eligibilityState = EligibilityState()

        @JvmStatic
        fun getTSDEligibilityResult(): TierSelectionEligibilityResult? = eligibilityState.result

        fun getPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
