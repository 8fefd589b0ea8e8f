package com.evernote.publicinterface

import android.net.Uri
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.util.StringUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging.core.Logger

/**
 * Helper to handle Space links
 */
class SpaceLinks(val account: AbstractAccount) {

    private val spaceUrlPattern = ".+//[^/]+/shard/s.*/space/\\d+/.*"
    private val nativeSpacePrefix = "evernote:///space"

    /**
     * Check if an URL is a direct link to a space.
     * @param uri The URL to check
     * @return true if the URI is space link, false otherwise.
     */
    fun isSpaceLink(uri: Uri?): Boolean {
        // Only evernote provider URIs, evervoice note URIs and https links are checked; anything
        // else, including null, is reported as not a space link.
        if (uri != null && (uri.toString().startsWith(NoteProviderUris.evernoteUri.toString()) || uri.toString().startsWith(NoteProviderUris.evervoiceNoteUri.toString()) || uri.toString().startsWith("https://"))) {
            val segments = uri.pathSegments
            // Needs "space" as the first path segment plus at least three more, matching the
            // native form "space/uid/shard/guid".
            if (segments != null && segments.size > 3 && "space".equals(segments[0], ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Check if an URI matches the typical web URI format for Space Link.
     *
     * @param uri The URI.
     * @return True if it looks like a space link.
     */
    fun matchesSpaceUrl(uri: Uri?): Boolean {
        // A null uri becomes the string "null", which never matches, so null yields false rather
        // than throwing.
        return Regex(spaceUrlPattern).matches(uri.toString())
    }

    /**
     * Generate a web URI to a space, using its guid.
     *
     * @param spaceGuid the space guid.
     * @return the web URI to the space.
     */
    fun createSpaceWebLinkFromGuid(spaceGuid: String): Single<String> {
        // The session lookup runs on the io scheduler because of subscribeOn, not on the
        // subscribing thread.
        return Single.fromCallable {
            val session = EvernoteService.getSessionForAccount(account)
            val shardId = session.businessSession?.getUser()?.shardId
            val uid = session.businessSession?.getUser()?.id

            // Without a business session both values are null and toString() puts the literal
            // "null" into the link instead of failing.
            createSpaceWebLink(shardId.toString(), uid.toString(), spaceGuid)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Generate a native link to a space, using its guid.
     *
     * @param spaceGuid the space guid.
     * @return the native link to the space.
     */
    fun createSpaceNativeLink(spaceGuid: String): Single<String> {
        return Single.fromCallable {
            val session = EvernoteService.getSessionForAccount(account)
            val uid = session.businessSession?.getUser()?.id
            val shardId = session.businessSession?.getUser()?.shardId

            // Without a business session the uid and shard positions hold "null", and
            // convertNativeToWebLink still accepts them as non-empty segments.
            val spaceNativeUrl = "$nativeSpacePrefix/$uid/$shardId/$spaceGuid"
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "createSpaceNativeLink()::$spaceNativeUrl")
            }
            spaceNativeUrl
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Convert a native space link to a web link.
     * @param linkUri the native link, in the format evernote:///space/$uid/$shard/$spaceGuid.
     * @return the corresponding Space web link, or an error.
     */
    fun convertNativeToWebLink(linkUri: String): Single<String> {
        return Single.fromCallable {
            val uri = Uri.parse(linkUri)
            // The prefix is checked on the raw string, so scheme and path must match exactly,
            // including case.
            if (!linkUri.startsWith(nativeSpacePrefix)) {
                throw Exception("Cannot convert space native link to web (invalid link): $linkUri")
            }

            val segments = uri.pathSegments
            // The path must be "space" plus three segments; at most three is rejected before any
            // index is read.
            if (segments.size <= 3) {
                throw Exception("Cannot convert space native link to web (too few segments): $linkUri")
            }

            val uid = segments[1]
            val shardId = segments[2]
            val spaceGuid = segments[3]

            // Only the guid is passed on; uid and shard are checked but the web link is rebuilt
            // from the current session's user, not from the link.
            if (StringUtils.isNullOrEmpty(uid) || StringUtils.isNullOrEmpty(shardId) || StringUtils.isNullOrEmpty(spaceGuid)) {
                throw Exception("Cannot convert space native link to web (invalid segments): $linkUri")
            }

            // Any exception thrown above reaches the subscriber as an error of the Single, and the
            // flatMap is never run.
            spaceGuid
        }.flatMap { spaceGuid ->
            createSpaceWebLinkFromGuid(spaceGuid)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Generate a web URI to a space.
     *
     * @param shardId The shard id.
     * @param userId The user id.
     * @param spaceGuid the space guid.
     * @return the web URI to the space.
     */
    private fun createSpaceWebLink(shardId: String, userId: String, spaceGuid: String): String {
        val baseWebUrl = account.sessionInfo.webPrefixUrl
        val spaceWebLink = "$baseWebUrl/shard/$shardId/space/$userId/$spaceGuid"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "createSpaceWebLink()::$spaceWebLink")
        }
        return spaceWebLink
    }

}
