package com.obnevio.supernote.paywall.model

/** State of the account's free trial, stored in PaywallInfo.freeTrialStatus as [code]. */
enum class FreeTrialStatus(val code: Int) {
    USING(1),
    USE_END(2)
}
