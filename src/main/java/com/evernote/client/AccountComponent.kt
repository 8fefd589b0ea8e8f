package com.evernote.client

import com.evernote.android.account.wrapper.AccountScopedComponent
import com.evernote.provider.ThirdPartyIntegrationProviderComponent

/**
 * One account-scoped component combining the account's injection interfaces; the account
 * manager keeps it for its account (it is the account's [AccountScopedComponent]).
 */
interface AccountComponent : AccountScopedComponent, ThirdPartyIntegrationProviderComponent {

    interface Factory {
        fun build(): AccountComponent

        /**
         * Binds the account the built component is scoped to; call it before build.
         */
        fun account(account: AbstractAccount): Factory
    }
}
