/*
 * Holds one space member, read by Gson from the JSON keys in the annotations, and turns it into
 * ContentValues for a database row. The eight-argument primary constructor takes every field. Of
 * the two shorter constructors, one builds a key-only record whose tombstone defaults to true. The
 * other builds a full record whose tombstone is fixed at false.
 */
package app.velvitra.model

import android.content.ContentValues
import com.google.gson.annotations.SerializedName

data class VelviTraMember(
    @SerializedName("userId")
    val userId: String?,

    @SerializedName("spaceId")
    private val spaceId: String?,

    @SerializedName("avatarUrl")
    var avatarUrl: String?,

    @SerializedName("userName")
    val userName: String?,

    @SerializedName("role")
    val role: Int?,

    @SerializedName("joinTime")
    val joinTime: Long?,

    @SerializedName("isActive")
    override val active: Boolean?,

    @SerializedName("isTombstone")
    override val tombstone: Boolean?,
) : VelviTraRecord(tombstone) {

    override fun getId(): String? = userId

    /**
     * A member is identified by the pair of userId then spaceId, not by userId alone.
     */
    override fun getKeys(): Array<String?> = arrayOf(userId, spaceId)

    /**
     * Null fields are left out of the result instead of being put as null, so an update keeps
     * those columns. Tombstone is never written, and active becomes 1 or 0.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()

        userId?.let { value -> contentValues.put("user_id", value) }
        spaceId?.let { value -> contentValues.put("space_id", value) }
        avatarUrl?.let { value -> contentValues.put("avatar_url", value) }
        this.userName?.let { value -> contentValues.put("user_name", value) }
        this.role?.let { value -> contentValues.put("role", value) }
        this.joinTime?.let { value -> contentValues.put("join_time", value) }
        this.active?.let { value -> contentValues.put("is_active", if (value) 1 else 0) }

        return contentValues
    }

    /**
     * Key-only form used to mark a member: every other field stays null, so toContentValues gives
     * only user_id and space_id.
     */
    constructor(
        userId: String?,
        spaceId: String?,
        tombstone: Boolean? = true,
    ) : this(
        userId,
        spaceId,
        null,
        null,
        null,
        null,
        null,
        tombstone,
    )

    /**
     * Full form: tombstone is always false here.
     */
    constructor(
        userId: String?,
        spaceId: String?,
        avatarUrl: String?,
        userName: String?,
        role: Int?,
        joinTime: Long?,
        active: Boolean?,
    ) : this(
        userId,
        spaceId,
        avatarUrl,
        userName,
        role,
        joinTime,
        active,
        false,
    )
}
