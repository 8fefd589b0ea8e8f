/*
 * Holds one workspace membership and turns it into ContentValues for a database row, linked to its
 * workspace by guid.
 */
package com.evernote.model

import android.content.ContentValues
import com.evernote.invitation.RecipientType
import com.evernote.workspace2.WorkspacePrivilege

data class WorkspaceMembershipModel(
        val guid: String,
        val recipientType: RecipientType? = null,
        val recipientId: Long? = null,
        val sharerUserId: Int? = null,
        val entityOwnerId: Int? = null,
        val serviceCreated: Long? = null,
        val serviceUpdated: Long? = null,
        val privilege: WorkspacePrivilege? = null
) {
    /**
     * The guid is stored as workspace_guid. Null fields are left out instead of written as null,
     * and the recipient type and privilege enums are stored by their value.
     */
    fun asContentValues(): ContentValues {
        return ContentValues().apply {
            put("workspace_guid", guid)
            recipientType?.let { put("recipient_type", it.value) }
            recipientId?.let { put("recipient_id", it) }
            sharerUserId?.let { put("sharer_user_id", it) }
            entityOwnerId?.let { put("entity_owner_id", it) }
            serviceCreated?.let { put("service_created", it) }
            serviceUpdated?.let { put("service_updated", it) }
            privilege?.let { put("privilege", it.value) }
        }
    }
}
