package com.evernote.ui.securitypreference

/**
 * Injects the security settings screen; the fragment finds it through the ComponentResolver.
 */
interface SecurityPreferenceComponent {
    fun inject(fragment: SecurityPreferenceFragment)
}
