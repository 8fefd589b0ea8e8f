/*
 * Value record for a sender: id, optional photo and name, last send time.
 */
package com.evernote.messaging.notesoverview

data class AttachmentSender(
    val userId: Int,
    val photoUrl: String?,
    val contactName: String?,
    val lastSendDate: Long
)
