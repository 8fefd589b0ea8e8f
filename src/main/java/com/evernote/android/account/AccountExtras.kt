/*
 * Stores an account in extras as just its id under EXTRA_ACCOUNT_ID and resolves it back by
 * searching the manager's accounts; a missing key reads as 0, which means no account.
 */
package com.evernote.android.account

import android.content.Intent
import android.os.Bundle

fun Intent.getAccount(accountManager: AccountManager): Account? {
    return findAccountById(getIntExtra("EXTRA_ACCOUNT_ID", 0), accountManager)
}

fun Bundle.getAccount(accountManager: AccountManager): Account? {
    return findAccountById(getInt("EXTRA_ACCOUNT_ID", 0), accountManager)
}

/**
 * Id 0 returns null without searching, and an id that matches no account also yields null.
 */
private fun findAccountById(id: Int, accountManager: AccountManager): Account? {
    return when (id != 0) {
        true -> accountManager.accounts.firstOrNull { it.getId() == id }
        else -> null
    }
}

fun Bundle.putAccount(account: Account?) {
    if (account != null) {
        putInt("EXTRA_ACCOUNT_ID", account.getId())
    } else {
        remove("EXTRA_ACCOUNT_ID")
    }
}
