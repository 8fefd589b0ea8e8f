package com.obnevio.supernote.paywall.model

import com.evernote.android.ce.javascript.initializers.SupernotePaywallData

/**
 * The account's paywall settings as the limitation service returns them: the free-trial state and
 * the blocks each service level may use. Cached as JSON by PaywallInfoStore.
 */
class PaywallInfo {
    var freeTrialStatus: Int = FreeTrialStatus.USE_END.code
    var paywallData: List<SupernotePaywallData> = ArrayList()
}
