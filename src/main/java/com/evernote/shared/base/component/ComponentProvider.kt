package com.evernote.shared.base.component

/**
 * Something (the application, an activity) that holds a DI component; the
 * [com.evernote.android.component.ComponentResolver] asks it for that component.
 */
interface ComponentProvider {
    fun getComponent(): Any
}
