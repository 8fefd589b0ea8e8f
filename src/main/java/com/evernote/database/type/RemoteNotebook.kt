/*
 * Holds one remote notebook record, with nearly every property nullable so a partly filled
 * instance can be built, as fromLinkedNotebook does. A secondary constructor fills every property
 * from a Cursor row by column name. The companion exposes that constructor as a CursorConverter,
 * so query code can turn cursor rows into instances. Properties declared var, such as guid, stack
 * and permissions, can be changed after construction. The rest stay fixed unless copied.
 */
package com.evernote.database.type

import android.database.Cursor
import com.evernote.android.room.notebook.NotificationMode
import com.evernote.sync.query.CursorConverter

/**
 * Every property defaults to null except subscriptionSettings, which defaults to
 * NotificationMode.NONE, so callers name only what they know; being a data class, equals, hashCode
 * and copy cover all of these properties.
 */
data class RemoteNotebook(
        var guid: String? = null,
        val usn: Int? = null,
        var shareName: String? = null,
        val userName: String? = null,
        val shardId: String? = null,
        val sharedNotebookGlobalId: String? = null,
        val uri: String? = null,
        val uploaded: Long? = null,
        val syncMode: Int? = null,
        var notebookGuid: String? = null,
        val noteStoreUrl: String? = null,
        val webPrefixUrl: String? = null,
        /**
         * the stack of the notebook.
         */
        var stack: String? = null,
        val dirty: Boolean? = null,
        var permissions: Int? = null,
        val businessId: Int? = null,
        /**
         * The own preference of this notebook.
         */
        var subscriptionSettings: NotificationMode = NotificationMode.NONE,
        val areSubscriptionSettingsDirty: Boolean? = null,
        val shareId: Int? = null,
        val userId: Int? = null,
        var needsCatchUp: Boolean? = null,
        val noteCount: Int? = null,
        val nbOrder: Long? = null,
        var linkedUpdateCount: Int? = null,
        var contact: String? = null,
        val userLastUpdated: Int? = null,
        var publishedToBusiness: Boolean? = null,
        val shareNameDirty: Boolean? = null,
        val stackDirty: Boolean? = null,
        val downloaded: Boolean? = null,
        /**
         * String group value used for sorting the notebook name.
         */
        val nameStringGroup: String? = null,
        /**
         * Numeric value used for sorting the notebook name.
         */
        val nameNumVal: Int? = null,
        /**
         * String group value used for sorting the stack name.
         */
        val stackStringGroup: String? = null,
        /**
         * Numeric value used for sorting in the stack.
         */
        val stackNumVal: Int? = null,
        val remoteSource: Int? = null,
        /**
         * Additional update sequence number from the note store of the linked notebook
         */
        var notebookUsn: Int? = null,
        var serviceUpdated: Long? = null,
        var serviceCreated: Long? = null
) {

    // The cursor must already be positioned on a row and carry every column named here. Boolean
    // properties are true only when the stored integer is exactly 1, so a stored 2 reads as false.
    // The share_key column fills sharedNotebookGlobalId. A subscription_settings value that
    // NotificationMode.fromValue does not recognise falls back to NONE. Because getInt and getLong
    // return primitives, numeric and boolean properties built here are never null, unlike the
    // primary constructor's defaults; only the String properties can come back null.
    constructor(c: Cursor) : this(
            guid = c.getString(c.getColumnIndex("guid")),
            usn = c.getInt(c.getColumnIndex("usn")),
            shareName = c.getString(c.getColumnIndex("share_name")),
            userName = c.getString(c.getColumnIndex("user_name")),
            shardId = c.getString(c.getColumnIndex("shard_id")),
            sharedNotebookGlobalId = c.getString(c.getColumnIndex("share_key")),
            uri = c.getString(c.getColumnIndex("uri")),
            uploaded = c.getLong(c.getColumnIndex("uploaded")),
            syncMode = c.getInt(c.getColumnIndex("sync_mode")),
            notebookGuid = c.getString(c.getColumnIndex("notebook_guid")),
            noteStoreUrl = c.getString(c.getColumnIndex("notestore_url")),
            webPrefixUrl = c.getString(c.getColumnIndex("web_prefix_url")),
            stack = c.getString(c.getColumnIndex("stack")),
            dirty = c.getInt(c.getColumnIndex("dirty")) == 1,
            permissions = c.getInt(c.getColumnIndex("permissions")),
            businessId = c.getInt(c.getColumnIndex("business_id")),
            subscriptionSettings = NotificationMode.fromValue(c.getInt(c.getColumnIndex("subscription_settings"))) ?: NotificationMode.NONE,
            areSubscriptionSettingsDirty = c.getInt(c.getColumnIndex("are_subscription_settings_dirty")) == 1,
            shareId = c.getInt(c.getColumnIndex("share_id")),
            userId = c.getInt(c.getColumnIndex("user_id")),
            needsCatchUp = c.getInt(c.getColumnIndex("needs_catch_up")) == 1,
            noteCount = c.getInt(c.getColumnIndex("note_count")),
            nbOrder = c.getLong(c.getColumnIndex("nb_order")),
            linkedUpdateCount = c.getInt(c.getColumnIndex("linked_update_count")),
            contact = c.getString(c.getColumnIndex("contact")),
            userLastUpdated = c.getInt(c.getColumnIndex("user_last_updated")),
            publishedToBusiness = c.getInt(c.getColumnIndex("published_to_business")) == 1,
            shareNameDirty = c.getInt(c.getColumnIndex("share_name_dirty")) == 1,
            stackDirty = c.getInt(c.getColumnIndex("stack_dirty")) == 1,
            downloaded = c.getInt(c.getColumnIndex("downloaded")) == 1,
            nameStringGroup = c.getString(c.getColumnIndex("name_string_group")),
            nameNumVal = c.getInt(c.getColumnIndex("name_num_val")),
            stackStringGroup = c.getString(c.getColumnIndex("stack_string_group")),
            stackNumVal = c.getInt(c.getColumnIndex("stack_num_val")),
            remoteSource = c.getInt(c.getColumnIndex("remote_source")),
            notebookUsn = c.getInt(c.getColumnIndex("notebook_usn")),
            serviceUpdated = c.getLong(c.getColumnIndex("service_updated")),
            serviceCreated = c.getLong(c.getColumnIndex("service_created"))
    )

    companion object {

        // FACTORY wraps the Cursor constructor in a CursorConverter lambda, and @JvmField makes it
        // a plain static field on RemoteNotebook, so Java callers can read it without a getter.
        @JvmField
        val FACTORY: CursorConverter<RemoteNotebook> = CursorConverter { RemoteNotebook(it) }
    }
}
