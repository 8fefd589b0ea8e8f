/*
 * Holds a shared note's guid, owner user id, shard id and title as mutable fields that each
 * default to an empty string.
 */
package app.velvitra.model

data class ShareNoteInfo(
    var guid: String? = "",
    var ownerUserId: String? = "",
    var shardId: String? = "",
    var title: String? = "",
) {
    override fun toString() =
        "ShareNoteInfo(guid=$guid, ownerUserId=$ownerUserId, shardId=$shardId, title=$title)"
}
