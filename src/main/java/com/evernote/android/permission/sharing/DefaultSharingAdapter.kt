/*
 * Looks up note resources in an account's SQLite tables for the sharing provider. findResource
 * turns a resource GUID into a SharingResource, trying the resources table first and then
 * linked_resources. getDisplayName parses a stored resource file path back into user, note GUID
 * and hash, then reads that resource's filename. Both wrap a cursor source in an Observable on the
 * IO scheduler, keep only the first row and block the caller until it arrives.
 */
package com.evernote.android.permission.sharing

import android.net.Uri
import app.db.query.EmptyOnErrorFunction
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

class DefaultSharingAdapter(private val appAccountManager: AccountManager) : SharingAdapter {

    /**
     * Returns null when the user has no account or neither table has a row for the GUID; if both
     * tables match, the non-linked one wins.
     */
    override fun findResource(userId: Int, resourceGuid: String): SharingAdapter.SharingResource? {
        val account = appAccountManager.getAccount(userId) ?: return null
        val convertedGuid = account.notebookProvider.observeGuidUpdate(resourceGuid).blockingGet()

        val nonLinkedSql = """
                    SELECT note_guid, lower(hex(hash))
                    FROM resources
                    WHERE guid = ?
                """.trimIndent()
        val response = queryResource(account, nonLinkedSql, arrayOf("$convertedGuid"))
        if (response != null) {
            return response
        }

        val linkedSql = """
                    SELECT note_guid, lower(hex(hash))
                    FROM linked_resources
                    WHERE guid = ?
                """.trimIndent()
        return queryResource(account, linkedSql, arrayOf("$convertedGuid"), true)
    }

    override fun getDisplayName(file: File): String? {
        // Query the display name from DB
        try {
            val uri = Uri.fromFile(file)
            val pathSegments = uri.pathSegments
            // Expects the layout SharingUriResolver writes, e.g.
            // .../user-7/linked/notes/abc/abcdef12/9f3e.dat gives user 7, linked, note GUID
            // abcdef12 and hash 9f3e; a non-numeric user part throws and is caught below.
            val userIdSegment = pathSegments.firstOrNull { it.startsWith("user-") } ?: return null
            val userId = userIdSegment.substringAfter("user-").toInt()

            val account = appAccountManager.getAccount(userId) ?: return null
            val linked = pathSegments.contains("linked")
            val noteGuid = pathSegments[pathSegments.size - 2]
            val hash = pathSegments.last().removeSuffix(".dat")
            val displaySql = if (linked) {
                """
                    SELECT filename
                    FROM linked_resources
                    WHERE note_guid = ?
                        AND lower(hex(hash)) = lower(?)
                        AND filename IS NOT NULL
                        AND filename != ""
                """.trimIndent()
            } else {
                """
                    SELECT filename
                    FROM resources
                    WHERE note_guid = ?
                        AND lower(hex(hash)) = lower(?)
                        AND filename IS NOT NULL
                        AND filename != ""
                """.trimIndent()
            }
            // Yields the first non-empty filename, or null when no row matches.
            return Observable.create(FileNameSource<String>(account, displaySql, arrayOf(noteGuid, hash)))
                    .subscribeOn(Schedulers.io())
                    .onErrorResumeNext(EmptyOnErrorFunction<String, Any>(true))
                    .firstElement()
                    .blockingGet()
        } catch (e: Exception) {
            // Ignored.
        }
        // Any exception from parsing or querying ends here as null, so SharingContentProvider
        // falls back to the file's own name.
        return null
    }

    /**
     * Maps the first (note GUID, hex hash) row to a SharingResource tagged with linked;
     * blockingGet returns null when the stream ends without a row.
     */
    private fun queryResource(account: AbstractAccount, sql: String, args: Array<String>, linked: Boolean = false): SharingAdapter.SharingResource? =
            Observable.create(ResourceRowSource<Pair<String, String>>(account, sql, args))
                    .subscribeOn(Schedulers.io())
                    .onErrorResumeNext(EmptyOnErrorFunction<Pair<String, String>, Any>(true))
                    .firstElement()
                    .map(if (linked) ResourceMapper.linkedInstance else ResourceMapper.instance)
                    .blockingGet()
}
