package com.evernote.android.ce.javascript.initializers

/** Whether the feature block named [code] (such as "recording.mark") may be used. */
class SupernotePaywallBlockConfiguration {
    var code: String? = null
    var canUseModel: Boolean = false
}
