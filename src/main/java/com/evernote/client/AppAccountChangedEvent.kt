/*
 * Carries the account now current and whether the screens should refresh.
 */
package com.evernote.client

data class AppAccountChangedEvent(val currentAccount: AbstractAccount, val shouldRefreshUI: Boolean)
