package com.evernote.client

import com.evernote.android.account.wrapper.Shape
import com.evernote.messaging.notesoverview.AttachmentGroupProvider
import com.evernote.provider.ThirdPartyIntegrationProviderComponent
import com.evernote.ui.templates.gallery.TemplateResultProvider
import com.evernote.ui.workspace.detail.DetailActionProvider

/**
 * One account-scoped component combining the injection interfaces of these features; the account
 * manager keeps it for its account (it is the account's [Shape]).
 */
interface AccountComponent : Shape, DetailActionProvider, ThirdPartyIntegrationProviderComponent,
    TemplateResultProvider, AttachmentGroupProvider {

    interface Factory {
        fun build(): AccountComponent

        /**
         * Binds the account the built component is scoped to; call it before build.
         */
        fun account(account: AbstractAccount): Factory
    }
}
