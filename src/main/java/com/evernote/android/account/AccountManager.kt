/*
 * Holds the known accounts in insertion order plus one component per account; each change assigns
 * new collections instead of mutating the old ones.
 */
package com.evernote.android.account

import com.evernote.android.account.wrapper.AccountScopedComponent

class AccountManager {

    var accounts: List<Account> = emptyList()
        private set

    var components: Map<Account, AccountScopedComponent> = emptyMap()
        private set

    /**
     * Prefers the first active account, else the first one added; returns null only when the list
     * is empty.
     */
    fun getCurrentAccount(): Account? {
        return accounts.firstOrNull { it.isActive() } ?: accounts.firstOrNull()
    }

    /**
     * A duplicate account is ignored, and its original component is kept.
     */
    fun addAccount(account: Account, component: AccountScopedComponent) {
        if (!accounts.contains(account)) {
            accounts = accounts + account
            components = components + (account to component)
        }
    }

    fun removeAccount(account: Account) {
        accounts = accounts.toMutableList().apply { remove(account) }
        components = components - account
    }
}
