/*
 * Wraps a single Account in a private field and exposes no members.
 */
package com.evernote.sync.account

import com.evernote.android.account.Account

class AccountStore(private val account: Account)
