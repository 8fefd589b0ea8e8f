package com.evernote.messaging

import com.evernote.account.ContactType
import com.evernote.message.AttachmentType

/**
 * This is just a convenience object to wrap Shared with me data.
 */
data class SharedWithMeItem internal constructor(
    override val guid: String,
    override val title: String,
    override val noteStoreUrl: String?,
    override val webPrefixUrl: String?,

    override val shardId: String?,
    override val ownerUserId: Int,
    val messageThreadId: Long,
    var contactName: String?,
    val contactId: String?,
    val contactPhotoUrl: String?,
    val contactType: ContactType?,
    val sentAt: Long,
    val joined: Boolean,
    val type: AttachmentType
) : MessageThreadBase(guid, title, noteStoreUrl, webPrefixUrl, null, ownerUserId)
