/*
 * Converts a SharedNotebook into a RemoteNotebook tagged with the linked-notebook scope, copying
 * its identity, connection and sharing fields, while every other RemoteNotebook property keeps its
 * default.
 */
package com.evernote.database.type

import com.evernote.android.room.notebook.NotebookScope
import com.evernote.account.SharedNotebook

fun fromLinkedNotebook(linkedNotebook: SharedNotebook): RemoteNotebook {
    // webApiUrlPrefix is stored as webPrefixUrl, and remoteSource holds the scope's numeric value
    // rather than the enum itself.
    return RemoteNotebook(
            remoteSource = NotebookScope.LINKED_NOTEBOOK.value,
            guid = linkedNotebook.guid,
            usn = linkedNotebook.updateSequenceNum,
            shareName = linkedNotebook.shareName,
            userName = linkedNotebook.username,
            shardId = linkedNotebook.shardId,
            sharedNotebookGlobalId = linkedNotebook.sharedNotebookGlobalId,
            uri = linkedNotebook.uri,
            noteStoreUrl = linkedNotebook.noteStoreUrl,
            webPrefixUrl = linkedNotebook.webApiUrlPrefix,
            stack = linkedNotebook.stack,
            businessId = linkedNotebook.businessId
    )
}
