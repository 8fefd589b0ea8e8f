/*
 * Notebook variant of a message thread that adds ownerName and an isBusiness flag; data-class
 * equality and copy cover all eight constructor fields.
 */
package com.evernote.messaging

data class MessageThreadNotebook(
    override val guid: String,
    override val title: String,
    override val noteStoreUrl: String?,
    override val webPrefixUrl: String?,
    override val shardId: String?,
    override val ownerUserId: Int,
    val ownerName: String?,
    val isBusiness: Boolean
) :
    MessageThreadBase(guid, title, noteStoreUrl, webPrefixUrl, shardId, ownerUserId)
