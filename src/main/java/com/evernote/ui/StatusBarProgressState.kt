package com.evernote.ui

import com.evernote.client.AbstractAccount

/**
 * @param account 账号
 * @param text 文本
 * @param syncing 是否在同步
 */
data class StatusBarProgressState(
        val account: AbstractAccount,
        val text: String,
        val syncing: Boolean) {

    /**
     * The text uses the name EvernoteSimpleStatusBarProgressIndicator rather than the class name.
     */
    override fun toString() =
            "EvernoteSimpleStatusBarProgressIndicator(account=$account, text=$text, syncing=$syncing)"
}
