/*
 * Base for the space models that are stored as database rows. Each subclass supplies an id, the
 * key array that identifies its row, and the ContentValues to write, along with active and
 * tombstone flags.
 */
package app.velvitra.model

import android.content.ContentValues
import com.google.gson.annotations.SerializedName

abstract class VelviTraRecord constructor(
    @SerializedName("isActive")
    open val active: Boolean? = true,

    @SerializedName("isTombstone")
    open val tombstone: Boolean? = false
) {
    abstract fun getId(): String?

    abstract fun getKeys(): Array<String?>

    abstract fun toContentValues(): ContentValues
}
