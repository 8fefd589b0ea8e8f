package com.evernote.messaging.notesoverview

/**
 * Supplies the header of an attachment group.
 */
interface AttachmentGroupProvider {
    
    /**
     * Implementations supply the header row shown above a group's items.
     */
    fun getHeader(): AttachmentGroupHeader.Header
}
