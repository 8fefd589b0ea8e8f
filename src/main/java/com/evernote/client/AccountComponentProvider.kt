/*
 * Supplies the factory that builds an AccountComponent for a given account.
 */
package com.evernote.client

interface AccountComponentProvider {
    fun accountComponentFactory(): AccountComponent.Factory
}
