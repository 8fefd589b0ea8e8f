/*
 * Note variant of a message thread that adds an integer messageId; data-class equality and copy
 * cover all seven constructor fields.
 */
package com.evernote.messaging

data class MessageThreadNote(
    override val guid: String,
    override val title: String,
    override val noteStoreUrl: String?,
    override val webPrefixUrl: String?,
    override val shardId: String?,
    override val ownerUserId: Int,
    val messageId: Int
) :
    MessageThreadBase(guid, title, noteStoreUrl, webPrefixUrl, shardId, ownerUserId)
