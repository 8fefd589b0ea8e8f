package com.evernote.android.account.wrapper

/** The component that an [com.evernote.android.account.AccountManager] keeps for each account. */
interface AccountScopedComponent
