/*
 * Declares one injection entry point for ThirdPartyIntegrationProvider instances.
 */
package com.evernote.provider

interface ThirdPartyIntegrationProviderComponent {
    fun inject(provider: ThirdPartyIntegrationProvider)
}
