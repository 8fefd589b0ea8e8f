/*
 * Holds one note placed in a space, read by Gson from JSON, and moves it to and from a database
 * row through toContentValues and fromCursor. The secondary constructors fix the tombstone flag.
 * Rows built from the cursor go through the six-argument constructor, so they never carry a
 * tombstone.
 */
package app.velvitra.model

import android.content.ContentValues
import android.database.Cursor
import app.market.CursorUtils
import com.google.gson.annotations.SerializedName

data class VelviTraNote(
    @SerializedName("guid")
    val guid: String?,

    @SerializedName("spaceNotebookGuid")
    private val spaceNotebookGuid: String?,

    @SerializedName("spaceId")
    val spaceId: String?,

    @SerializedName("hasOuterUser")
    private val hasOuterUser: Boolean?,

    @SerializedName("outerUserCount")
    private val outerUserCount: Int?,

    @SerializedName("isActive")
    override val active: Boolean?,

    @SerializedName("isTombstone")
    override val tombstone: Boolean?,
) : VelviTraRecord(tombstone) {

    override fun getId(): String? = guid

    /**
     * A note row is keyed by guid together with spaceId.
     */
    override fun getKeys(): Array<String?> = arrayOf(guid, spaceId)

    /**
     * Only non-null fields are put. Booleans are stored as 1 or 0, and tombstone has no column, so
     * it never reaches the row.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()

        guid?.let { value -> contentValues.put("guid", value) }
        spaceNotebookGuid?.let { value -> contentValues.put("space_notebook_guid", value) }
        spaceId?.let { value -> contentValues.put("space_id", value) }
        hasOuterUser?.let { value -> contentValues.put("has_outer_user", if (value) 1 else 0) }
        outerUserCount?.let { value -> contentValues.put("outer_user_count", value) }
        active?.let { value -> contentValues.put("is_active", if (value) 1 else 0) }

        return contentValues
    }

    /**
     * Key-only form: here tombstone defaults to false, while the member and notebook key-only
     * constructors default to true.
     */
    constructor(
        guid: String?,
        spaceId: String?,
        tombstone: Boolean? = false,
    ) : this(
        guid,
        null,
        spaceId,
        null,
        null,
        null,
        tombstone,
    )

    /**
     * Full form with tombstone fixed at false.
     */
    constructor(
        guid: String?,
        spaceNotebookGuid: String?,
        spaceId: String?,
        hasOuterUser: Boolean?,
        outerUserCount: Int?,
        active: Boolean?,
    ) : this(
        guid,
        spaceNotebookGuid,
        spaceId,
        hasOuterUser,
        outerUserCount,
        active,
        false,
    )

    companion object {
        // Reads one row at the cursor's current position, the columns that toContentValues writes.
        fun fromCursor(cursor: Cursor): VelviTraNote {
            // has_outer_user and is_active are stored as 1 or 0, so they go back through
            // CursorUtils.intToBoolean. The result has tombstone false because the six-argument
            // constructor sets it.
            return VelviTraNote(
                cursor.getString(cursor.getColumnIndex("guid")),
                cursor.getString(cursor.getColumnIndex("space_notebook_guid")),
                cursor.getString(cursor.getColumnIndex("space_id")),
                CursorUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("has_outer_user"))),
                cursor.getInt(cursor.getColumnIndex("outer_user_count")),
                CursorUtils.intToBoolean(cursor.getInt(cursor.getColumnIndex("is_active"))),
            )
        }
    }
}
