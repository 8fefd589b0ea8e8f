/*
 * Moves notebook data from the synced ItemMeta model into a RemoteNotebook, then into
 * ContentValues for a database write. applyChanges overwrites only the fields it assigns from the
 * remote notebook. Local fields such as dirty flags, counts and sort keys are left as they were.
 * toContentValues then turns every set field into a column value, so calling the two in that order
 * gives a row carrying the merged state.
 */
package com.evernote.database.type

import android.content.ContentValues
import com.evernote.android.room.notebook.NotificationMode
import com.evernote.client.SyncService
import com.evernote.account.ItemMeta
import com.evernote.render.DbSchedulers

/**
 * Copies the remote notebook's share name, stack, contact, USN, permissions, timestamps, reminder
 * settings and guid onto this record; no other field is touched.
 */
fun RemoteNotebook.applyChanges(notebook: ItemMeta) {
    this.shareName = notebook.name
    this.stack = notebook.recipientSettings.stack
    this.contact = SyncService.getNotebookContact(notebook, null)
    this.notebookUsn = notebook.updateSequenceNum
    // Published only counts when the notebook also carries business notebook data; a published
    // notebook whose businessNotebook is null stores false.
    this.publishedToBusiness = notebook.isPublished && (notebook.businessNotebook != null)
    // Without restrictions the permission bits are 0.
    this.permissions = notebook.restrictions?.let { DbSchedulers.fromNoteRestrictions(it) } ?: 0
    this.serviceCreated = notebook.serviceCreated
    this.serviceUpdated = notebook.serviceUpdated
    // Branch order matters. If neither reminder flag was set at all, the result is NONE. Email
    // wins over in-app, so both on gives EMAIL_AND_NOTIFICATION. Example: email set but false,
    // with in-app true, gives NOTIFICATION.
    this.subscriptionSettings = when {
        !notebook.recipientSettings.isSetReminderNotifyEmail && !notebook.recipientSettings.isSetReminderNotifyInApp -> NotificationMode.NONE
        notebook.recipientSettings.isReminderNotifyEmail -> NotificationMode.EMAIL_AND_NOTIFICATION
        notebook.recipientSettings.isReminderNotifyInApp -> NotificationMode.NOTIFICATION
        else -> NotificationMode.NONE
    }
    this.notebookGuid = notebook.guid
}

/**
 * Adds one key per non-null field, so a null property leaves its column out; in an update this
 * keeps the stored value rather than writing null.
 */
fun RemoteNotebook.toContentValues(): ContentValues {
    val values = ContentValues()

    if (guid != null) {
        values.put("guid", guid)
    }
    if (usn != null) {
        values.put("usn", usn)
    }
    if (shareName != null) {
        values.put("share_name", shareName)
    }
    if (userName != null) {
        values.put("user_name", userName)
    }
    if (shardId != null) {
        values.put("shard_id", shardId)
    }
    if (sharedNotebookGlobalId != null) {
        // The shared notebook global id is stored under the share_key column.
        values.put("share_key", sharedNotebookGlobalId)
    }
    if (uri != null) {
        values.put("uri", uri)
    }
    if (uploaded != null) {
        values.put("uploaded", uploaded)
    }
    if (syncMode != null) {
        values.put("sync_mode", syncMode)
    }
    if (notebookGuid != null) {
        values.put("notebook_guid", notebookGuid)
    }
    if (noteStoreUrl != null) {
        values.put("notestore_url", noteStoreUrl)
    }
    if (webPrefixUrl != null) {
        values.put("web_prefix_url", webPrefixUrl)
    }
    if (stack != null) {
        values.put("stack", stack)
    }
    if (dirty != null) {
        values.put("dirty", dirty)
    }
    if (permissions != null) {
        values.put("permissions", permissions)
    }
    // A business id of 0 is treated like null and left out.
    if (businessId != null && businessId != 0) {
        values.put("business_id", businessId)
    }
    // Written unconditionally, since subscriptionSettings is read without the null check the
    // fields around it get.
    values.put("subscription_settings", subscriptionSettings.value)
    if (areSubscriptionSettingsDirty != null) {
        values.put("are_subscription_settings_dirty", areSubscriptionSettingsDirty)
    }
    if (shareId != null) {
        values.put("share_id", shareId)
    }
    if (userId != null) {
        values.put("user_id", userId)
    }
    if (needsCatchUp != null) {
        values.put("needs_catch_up", needsCatchUp)
    }
    if (noteCount != null) {
        values.put("note_count", noteCount)
    }
    if (nbOrder != null) {
        values.put("nb_order", nbOrder)
    }
    if (linkedUpdateCount != null) {
        values.put("linked_update_count", linkedUpdateCount)
    }
    if (contact != null) {
        values.put("contact", contact)
    }
    if (userLastUpdated != null) {
        values.put("user_last_updated", userLastUpdated)
    }
    if (publishedToBusiness != null) {
        values.put("published_to_business", publishedToBusiness)
    }
    if (shareNameDirty != null) {
        values.put("share_name_dirty", shareNameDirty)
    }
    if (stackDirty != null) {
        values.put("stack_dirty", stackDirty)
    }
    if (downloaded != null) {
        values.put("downloaded", downloaded)
    }
    if (nameStringGroup != null) {
        values.put("name_string_group", nameStringGroup)
    }
    if (nameNumVal != null) {
        values.put("name_num_val", nameNumVal)
    }
    if (stackStringGroup != null) {
        values.put("stack_string_group", stackStringGroup)
    }
    if (stackNumVal != null) {
        values.put("stack_num_val", stackNumVal)
    }
    if (remoteSource != null) {
        values.put("remote_source", remoteSource)
    }
    if (notebookUsn != null) {
        values.put("notebook_usn", notebookUsn)
    }
    if (serviceCreated != null) {
        values.put("service_created", serviceCreated)
    }
    if (serviceUpdated != null) {
        values.put("service_updated", serviceUpdated)
    }
    return values
}
