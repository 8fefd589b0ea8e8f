package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.android.ce.event.UserInfo
import java.io.Serializable

/**
 * One saved version of a note, as the version list service returns it: when it was saved, the
 * snapshot it can be restored from, what it was recovered from (desc, a JSON Desc) and who edited
 * it (uids, keyed by user id). Kept from shrinking and renaming, so the field names match the JSON.
 */
@Keep
data class NoteVersion(
    var ts: Long = 0L,
    var desc: String? = null,
    var snapshot: String? = null,
    var uids: HashMap<String, Any?> = HashMap(),
) : Serializable {

    /** The editors' avatars, filled in after the list is read; not sent or kept. */
    @Transient
    var userInfos: MutableList<UserInfo> = mutableListOf()

    /** The version that this one was recovered from. */
    @Keep
    data class Desc(var ts: Long = 0L) : Serializable
}
