/*
 * Sealed base for message-thread items; the ownerUserId argument isn't stored, so each subclass
 * overrides the abstract property.
 */
package com.evernote.messaging

sealed class MessageThreadBase(
    open val guid: String,
    open val title: String,
    open val noteStoreUrl: String?,
    open val webPrefixUrl: String?,
    open val shardId: String?,
    ownerUserId: Int
) {
    abstract val ownerUserId: Int
}
