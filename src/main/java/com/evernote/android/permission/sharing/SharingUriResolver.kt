/*
 * Resolves a resource URI or a file URI to a local file and attaches a provider URI for that file
 * to an Intent. attachFileToIntent matches the URI against fixed patterns and builds a path under
 * filesDir/user-<id>. If the file is missing it falls back to a draft subfolder. It then registers
 * the file through SharingContentProvider.createUri and copies the mode's grant flags onto the
 * intent. Resource GUIDs are turned into a note GUID and a hash through the SharingAdapter.
 */
package com.evernote.android.permission.sharing

import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import com.evernote.android.arch.common.clock.IdGenerator
import com.evernote.android.arch.common.clock.MimeTypeLookup
import java.io.File

class SharingUriResolver(
        private val context: Context,
        private val idGenerator: IdGenerator,
        mimeTypeFinder: MimeTypeLookup,
        private val appAdapter: SharingAdapter
) {

    /**
     * Does the local file match the URIs below?
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        // Patterns with a user segment are checked against the authorized user; the shorter
        // patterns take the user from the caller only.
        addURI("com.example.notes.provider", "notes/*/resources/*", MATCH_LOCAL_RESOURCE)
        addURI("com.example.notes.provider", "user/*/notes/*/resources/*", MATCH_NOTE2US_LOCAL_RESOURCE)
        addURI("com.example.notes.provider", "linkednotes/*/resources/*", MATCH_LOCAL_RESOURCE)
        addURI("com.example.notes.provider", "user/*/linkednotes/*/resources/*", MATCH_NOTE2US_LOCAL_RESOURCE)
        // Matches a user ID and a resource GUID.
        addURI("com.example.notes.provider", "user/*/resources/*", MATCH_RESOURCE_GUID)
    }

    /**
     * Maps the URI's folder segment to the folder on disk; any other value throws.
     */
    private fun toDirectoryName(path: String): String = when(path) {
        "notes" -> "notes"
        "linkednotes" -> "linked/notes"
        else -> throw IllegalStateException("Missing path segment $path")
    }

    private fun checkUserId(userId: Int, uriSegment: String) {
        // A non-numeric segment makes toInt throw NumberFormatException before the comparison is
        // made.
        if (userId != uriSegment.toInt()) {
            throw IllegalArgumentException("The given user ID $userId doesn't match the user ID $uriSegment in the given uri")
        }
    }

    fun buildUri(file: File, mode: AccessMode): Uri {
        return SharingContentProvider.createUri(idGenerator, file, mode)
    }

    fun attachFileToIntent(
            targetIntent: Intent,
            authorizedUserId: Int,
            uri: Uri,
            mode: AccessMode,
            type: String?
    ) {
        val file = when (uriMatcher.match(uri)) {
            // Example: linkednotes/abcdef12/resources/9f3e for user 7 gives
            // filesDir/user-7/linked/notes/abc/abcdef12/9f3e.dat; a note GUID shorter than three
            // characters makes substring throw.
            MATCH_LOCAL_RESOURCE -> {
                val pathSegments = uri.pathSegments
                val path = toDirectoryName(pathSegments[0])
                val noteGuid = pathSegments[1]
                val hash = pathSegments[3]
                File(context.filesDir, "user-$authorizedUserId/$path/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            // Same layout shifted by two segments, e.g. user/7/notes/abcdef12/resources/9f3e, once
            // segment 1 has matched the authorized user.
            MATCH_NOTE2US_LOCAL_RESOURCE -> {
                val pathSegments = uri.pathSegments
                checkUserId(authorizedUserId, pathSegments[1])
                val path = toDirectoryName(pathSegments[2])
                val noteGuid = pathSegments[3]
                val hash = pathSegments[5]
                File(context.filesDir, "user-$authorizedUserId/$path/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            MATCH_RESOURCE_GUID -> {
                val pathSegments = uri.pathSegments
                checkUserId(authorizedUserId, pathSegments[1])
                val resourceGuid = pathSegments[3]
                // An unknown GUID, or a user without an account, throws IllegalArgumentException.
                val resource = appAdapter.findResource(authorizedUserId, resourceGuid) ?: throw IllegalArgumentException()
                val (noteGuid, linked, hash) = resource
                val path = if (linked) "linked/notes" else "notes"
                File(context.filesDir, "user-$authorizedUserId/$path/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }
            else -> {
                // Any other URI must use the file scheme, and its path is used directly.
                if ("file" != uri.scheme) {
                    throw IllegalArgumentException("Unknown uri type for $uri")
                }
                File(uri.path)
            }
        }
        var fileUri = if (file.exists()) {
            buildUri(file, mode)
        } else {
            // Falls back to the draft folder.
            val draftFile = File(file.parent, "draft/" + file.name)
            // For example, .../abcdef12/9f3e.dat is retried as .../abcdef12/draft/9f3e.dat; if
            // neither exists the call throws and nothing is registered.
            if (!draftFile.exists()) {
                throw IllegalArgumentException("The file doesn't exist, $file")
            }
            buildUri(draftFile, mode)
        }
        targetIntent.setDataAndType(fileUri, type)
        // The grant flags come from the mode, so the receiver gets write access only under WRITE.
        targetIntent.addFlags(mode.intentFlags)

        targetIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
    }

    private companion object {

        private const val MATCH_LOCAL_RESOURCE = 1

        private const val MATCH_NOTE2US_LOCAL_RESOURCE = 2

        private const val MATCH_RESOURCE_GUID = 3
    }

    enum class AccessMode(
            internal val modes: List<String>,
            internal val intentFlags: Int
    ) {
        /**
         * modes lists the openFile mode strings each grant accepts; READ allows only "r".
         */
        READ(listOf("r"), Intent.FLAG_GRANT_READ_URI_PERMISSION),
        WRITE(listOf("r", "w", "wt", "wa", "rw", "rwt"), Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
}
