package com.evernote.client

import com.evernote.android.account.AccountInjector
import com.evernote.android.ce.formdialogrequest.Geometry
import com.evernote.messages.MessagesComponent
import com.evernote.messages.card.MessageCardComponent
import com.evernote.messaging.notesoverview.AttachmentGroupProvider
import com.evernote.messaging.notesoverview.filter.NoteFilterComponent
import com.evernote.note.composer.richtext.ComposerComponent
import com.evernote.provider.ThirdPartyIntegrationProviderComponent
import com.evernote.sync.SyncComponent
import com.evernote.ui.templates.gallery.TemplateResultProvider
import com.evernote.ui.workspace.detail.DetailActionProvider

/**
 * One account-scoped component combining the injection interfaces of these features.
 */
interface AccountComponent : AccountInjector.Component, DetailActionProvider, ThirdPartyIntegrationProviderComponent,
    MessageCardComponent, TemplateResultProvider, ComposerComponent, Geometry, MessagesComponent,
    NoteFilterComponent, AttachmentGroupProvider, SyncComponent {

    interface Factory {
        fun build(): AccountComponent

        /**
         * Binds the account the built component is scoped to; call it before build.
         */
        fun account(account: AbstractAccount): Factory
    }
}
