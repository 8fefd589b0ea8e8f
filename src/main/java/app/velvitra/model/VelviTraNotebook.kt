/*
 * Holds one notebook in a space, read by Gson from JSON, and moves it to and from a database row.
 * toContentValues writes nine columns and fromCursor reads the same nine back. Tombstone is never
 * stored, so it comes only from JSON or from the constructors. The key-only constructor defaults
 * it to true, and the full constructor fixes it at false.
 */
package app.velvitra.model

import android.content.ContentValues
import android.database.Cursor
import app.market.CursorUtils
import com.google.gson.annotations.SerializedName

data class VelviTraNotebook(
    @SerializedName("guid")
    val guid: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("spaceId")
    val spaceId: String?,

    @SerializedName("createUserId")
    private val createUserId: String?,

    @SerializedName("updateUserId")
    private val updateUserId: String?,

    @SerializedName("createTime")
    private val createTime: Long?,

    @SerializedName("updateTIme")
    private val updateTime: Long?,

    @SerializedName("hasOuter")
    private val hasOuter: Boolean?,

    @SerializedName("isActive")
    override val active: Boolean?,

    @SerializedName("isTombstone")
    override val tombstone: Boolean?,
) : VelviTraRecord(tombstone) {

    /**
     * Returns the same value as getId.
     */
    fun getNotebookGuid(): String? = guid

    override fun getId(): String? = guid

    /**
     * Keyed by guid alone, unlike note and member keys, which also carry spaceId.
     */
    override fun getKeys(): Array<String?> = arrayOf(guid)

    /**
     * A null field is skipped rather than written as null. createTime and updateTime go in as
     * longs, and hasOuter and active become 1 or 0.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()

        guid?.let { value -> contentValues.put("guid", value) }
        name?.let { value -> contentValues.put("name", value) }
        spaceId?.let { value -> contentValues.put("space_id", value) }
        createUserId?.let { value -> contentValues.put("create_user_id", value) }
        updateUserId?.let { value -> contentValues.put("update_user_id", value) }
        createTime?.let { value -> contentValues.put("create_time", value) }
        updateTime?.let { value -> contentValues.put("update_time", value) }
        hasOuter?.let { value -> contentValues.put("has_outer", if (value) 1 else 0) }
        active?.let { value -> contentValues.put("is_active", if (value) 1 else 0) }

        return contentValues
    }

    /**
     * Key-only form: all eight other fields stay null, so toContentValues yields just the guid
     * column.
     */
    constructor(
        guid: String?,
        tombstone: Boolean? = true,
    ) : this(
        guid,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        tombstone,
    )

    /**
     * Full form: tombstone is set to false for every notebook built this way.
     */
    constructor(
        guid: String?,
        name: String?,
        spaceId: String?,
        createUserId: String?,
        updateUserId: String?,
        createTime: Long?,
        updateTime: Long?,
        hasOuter: Boolean?,
        active: Boolean?,
    ) : this(
        guid,
        name,
        spaceId,
        createUserId,
        updateUserId,
        createTime,
        updateTime,
        hasOuter,
        active,
        false,
    )

    companion object {
        // Reads the row at the cursor's current position. Each column name must match a key that
        // toContentValues writes, or getColumnIndex will not find it.
        fun fromCursor(cursor: Cursor): VelviTraNotebook {
            val guid = cursor.getString(cursor.getColumnIndex("guid"))
            val name = cursor.getString(cursor.getColumnIndex("name"))
            val spaceId = cursor.getString(cursor.getColumnIndex("space_id"))
            val createUserId = cursor.getString(cursor.getColumnIndex("create_user_id"))
            val updateUserId = cursor.getString(cursor.getColumnIndex("update_user_id"))
            // getLong returns a primitive, so createTime and updateTime come back as non-null
            // Longs.
            val createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
            val updateTime = cursor.getLong(cursor.getColumnIndex("update_time"))
            val hasOuter = CursorUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("has_outer")))
            val active = CursorUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("is_active")))

            // The nine-argument constructor gives every notebook read from the database a
            // tombstone of false.
            return VelviTraNotebook(
                guid,
                name,
                spaceId,
                createUserId,
                updateUserId,
                createTime,
                updateTime,
                hasOuter,
                active,
            )
        }
    }
}
