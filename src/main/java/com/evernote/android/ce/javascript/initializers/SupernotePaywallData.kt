package com.evernote.android.ce.javascript.initializers

/** The paywall blocks of one service level ([serviceLevel] is the ServiceLevel value). */
class SupernotePaywallData {
    var serviceLevel: Int = 0
    var blockDataList: List<SupernotePaywallBlockConfiguration> = ArrayList()
}
