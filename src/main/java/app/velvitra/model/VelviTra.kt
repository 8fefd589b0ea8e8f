/*
 * Model of one space that Gson fills by the @SerializedName keys and that moves to and from
 * database rows through toContentValues and fromCursor. The tombstone flag is handed to
 * VelviTraRecord at construction and also kept here, and the record overrides expose guid,
 * isActive and isTombstone. Equality, hashing and toString cover all fourteen serialized fields
 * and leave out the four @Transient sync fields.
 */
package app.velvitra.model

import android.content.ContentValues
import android.database.Cursor
import app.market.CursorUtils
import app.text.getColumnInt
import app.text.newBuilderWith
import com.google.gson.annotations.SerializedName

/**
 * Every serialized field is private with no setter, so after construction or Gson parsing callers
 * can change only the four transient sync fields.
 */
class VelviTra: VelviTraRecord {
    /**
     * guid is the row key: getId, getKeys, getGuid and getPrimaryGuid all return it, null
     * included.
     */
    @SerializedName("guid") private var guid: String?
    
    @SerializedName("name") private var name: String?
    
    @SerializedName("joinPermission") private var joinPermission: Int?
    
    @SerializedName("ownerUserId") private var ownerUserId: String?
    
    @SerializedName("ownerUserName") private var ownerUserName: String?
    
    @SerializedName("updateUserId") private var updateUserId: String?
    
    @SerializedName("updateUserName") private var updateUserName: String?
    
    @SerializedName("createTime") private var createTime: Long?
    
    @SerializedName("updateTime") private var updateTime: Long?
    
    @SerializedName("isSharing") private var isSharing: Boolean?
    
    @SerializedName("noteCount") private var noteCount: Int?
    
    @SerializedName("isActive") private var isActive: Boolean?
    
    @SerializedName("isTombstone") private var isTombstone: Boolean?
    
    @SerializedName("shardId") private var shardId: String?

    /** Paging and refresh state of a sync run; kept in memory only, not in co_space. */
    @Transient var spaceOffset: Int = 0
    /**
     * Like spaceOffset, this field and the next two are JVM-transient, which Gson skips by
     * default. No constructor and not fromCursor sets them, so each new instance starts at 0, 0,
     * false and null.
     */
    @Transient var spaceMemberOffset: Int = 0
    @Transient var spaceUnprocess: Boolean = false
    @Transient var lastMembersUpdateTime: String? = null

    /**
     * Passes isTombstone to VelviTraRecord and also keeps it here, where the tombstone override,
     * equals and hashCode read it.
     */
    constructor(
        guid: String?,
        name: String?,
        joinPermission: Int?,
        ownerUserId: String?,
        ownerUserName: String?,
        updateUserId: String?,
        updateUserName: String?,
        createTime: Long?,
        updateTime: Long?,
        isSharing: Boolean?,
        noteCount: Int?,
        isActive: Boolean?,
        isTombstone: Boolean?,
        shardId: String?
    ) : super(isTombstone) {
        // Arguments are stored as given, nulls included; toContentValues later drops each null
        // field.
        this.guid = guid
        this.name = name
        this.joinPermission = joinPermission
        this.ownerUserId = ownerUserId
        this.ownerUserName = ownerUserName
        this.updateUserId = updateUserId
        this.updateUserName = updateUserName
        this.createTime = createTime
        this.updateTime = updateTime
        this.isSharing = isSharing
        this.noteCount = noteCount
        this.isActive = isActive
        this.isTombstone = isTombstone
        this.shardId = shardId
    }

    /** A tombstone of the space [guid], as the server's deletions give it. */
    constructor(guid: String?) : this(guid, true, 2)

    // Only bit 2 of the mask sets isTombstone (to true); the passed value is not read
    constructor(guid: String?, isTombstone: Boolean?, mask: Int) : this(
        guid, null, null, null, null, null, null, null, null, null, null, null,
        if ((mask and 2) != 0) true else null,
        null
    )

    /**
     * With a null guid, getId returns null and getKeys returns a one-element array holding null.
     */
    override fun getId(): String? = guid
    
    override fun getKeys(): Array<String?> = arrayOf(guid)
    /**
     * The nullable flags pass through as they are; null is not turned into false.
     */
    override val active: Boolean? get() = isActive
    override val tombstone: Boolean? get() = isTombstone

    /**
     * Writes only non-null fields, so a tombstone built from a guid alone yields just the guid
     * column. isTombstone has no column here, and fromCursor always sets it to false.
     */
    override fun toContentValues(): ContentValues {
        return ContentValues().apply {
            guid?.let { put("guid", it) }
            name?.let { put("name", it) }
            joinPermission?.let { put("join_permission", it) }
            ownerUserId?.let { put("owner_user_id", it) }
            ownerUserName?.let { put("owner_user_name", it) }
            updateUserId?.let { put("update_user_id", it) }
            updateUserName?.let { put("update_user_name", it) }
            createTime?.let { put("create_time", it) }
            updateTime?.let { put("update_time", it) }
            // Booleans become 1 or 0; fromCursor turns them back with CursorUtils.intToBoolean.
            isSharing?.let { put("is_sharing", if (it) 1 else 0) }
            noteCount?.let { put("note_count", it) }
            isActive?.let { put("is_active", if (it) 1 else 0) }
            // The shardId column keeps its camelCase name, unlike the snake_case columns, and
            // fromCursor reads the same name.
            shardId?.let { put("shardId", it) }
        }
    }

    /**
     * Compares all fourteen serialized fields by value, so two instances that differ only in
     * spaceOffset or another transient field are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VelviTra) return false

        return guid == other.guid &&
                name == other.name &&
                joinPermission == other.joinPermission &&
                ownerUserId == other.ownerUserId &&
                ownerUserName == other.ownerUserName &&
                updateUserId == other.updateUserId &&
                updateUserName == other.updateUserName &&
                createTime == other.createTime &&
                updateTime == other.updateTime &&
                isSharing == other.isSharing &&
                noteCount == other.noteCount &&
                isActive == other.isActive &&
                isTombstone == other.isTombstone &&
                shardId == other.shardId
    }

    /**
     * Folds the same fields as equals, with factor 31 and 0 for null, so equal objects get equal
     * hashes. An instance with guid "a" and every other field null hashes to 97 * 31^13, wrapped
     * to Int.
     */
    override fun hashCode(): Int {
        var result = guid?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (joinPermission?.hashCode() ?: 0)
        result = 31 * result + (ownerUserId?.hashCode() ?: 0)
        result = 31 * result + (ownerUserName?.hashCode() ?: 0)
        result = 31 * result + (updateUserId?.hashCode() ?: 0)
        result = 31 * result + (updateUserName?.hashCode() ?: 0)
        result = 31 * result + (createTime?.hashCode() ?: 0)
        result = 31 * result + (updateTime?.hashCode() ?: 0)
        result = 31 * result + (isSharing?.hashCode() ?: 0)
        result = 31 * result + (noteCount?.hashCode() ?: 0)
        result = 31 * result + (isActive?.hashCode() ?: 0)
        result = 31 * result + (isTombstone?.hashCode() ?: 0)
        result = 31 * result + (shardId?.hashCode() ?: 0)
        return result
    }

    /**
     * getGuid and getPrimaryGuid are two names for the same guid read.
     */
    fun getGuid(): String? = guid
    fun getPrimaryGuid(): String? = guid
    fun getName(): String? = name

    /**
     * Lists the serialized fields in declaration order and leaves out the transient sync fields.
     */
    override fun toString(): String {
        return newBuilderWith("VelviTra(guid=")
            .append(guid).append(", name=").append(name)
            .append(", joinPermission=").append(joinPermission)
            .append(", ownerUserId=").append(ownerUserId)
            .append(", ownerUserName=").append(ownerUserName)
            .append(", updateUserId=").append(updateUserId)
            .append(", updateUserName=").append(updateUserName)
            .append(", createTime=").append(createTime)
            .append(", updateTime=").append(updateTime)
            .append(", isSharing=").append(isSharing)
            .append(", noteCount=").append(noteCount)
            .append(", isActive=").append(isActive)
            .append(", isTombstone=").append(isTombstone)
            .append(", shardId=").append(shardId)
            .append(")")
            .toString()
    }

    companion object {
        @JvmStatic
        fun fromCursor(cursor: Cursor): VelviTra {
            // Reads the cursor's current row by column name, so callers must first move the cursor
            // onto a row. isTombstone is set to false, and the transient fields keep their
            // defaults.
            return VelviTra(
                cursor.getString(cursor.getColumnIndex("guid")),
                cursor.getString(cursor.getColumnIndex("name")),
                getColumnInt(cursor, "join_permission"),
                cursor.getString(cursor.getColumnIndex("owner_user_id")),
                cursor.getString(cursor.getColumnIndex("owner_user_name")),
                cursor.getString(cursor.getColumnIndex("update_user_id")),
                cursor.getString(cursor.getColumnIndex("update_user_name")),
                cursor.getLong(cursor.getColumnIndex("create_time")),
                cursor.getLong(cursor.getColumnIndex("update_time")),
                CursorUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("is_sharing"))),
                getColumnInt(cursor, "note_count"),
                CursorUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("is_active"))),
                false,
                cursor.getString(cursor.getColumnIndex("shardId"))
            )
        }
    }
}
