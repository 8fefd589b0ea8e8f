package com.evernote.android.permission.sharing

// Interface for injection
interface ProviderInjector {

    fun inject(provider: SharingContentProvider)
}
