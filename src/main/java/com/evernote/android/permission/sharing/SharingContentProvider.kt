/*
 * Content provider that serves files registered through createUri to other apps. createUri stores
 * each file and its access mode in a process-wide map under a fresh content URI. getType, openFile
 * and query answer only for URIs found there. Dependencies are injected in onCreate, and
 * attachInfo records the authority that createUri needs.
 */
package com.evernote.android.permission.sharing

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.evernote.android.arch.common.BaseContentProvider
import com.evernote.android.arch.common.clock.IdGenerator
import com.evernote.android.arch.common.clock.MimeTypeLookup
import com.evernote.android.component.ComponentResolver
import java.io.File
import java.util.Collections
import java.util.LinkedHashMap
import javax.inject.Inject

class SharingContentProvider : BaseContentProvider() {

    companion object {

        private val DEFAULT_PROJECTION = arrayOf(
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.DATA
        )

        /**
         * Entries are added by createUri and looked up by exact Uri equality; the map is
         * synchronized because provider calls can arrive on several binder threads.
         */
        private val pendingFiles: MutableMap<Uri, Pair<File, SharingUriResolver.AccessMode>> = Collections.synchronizedMap(LinkedHashMap())

        /**
         * Being lateinit, it throws on access until attachInfo has run in this process.
         */
        lateinit var authority: String

        fun createUri(idGenerator: IdGenerator, file: File, mode: SharingUriResolver.AccessMode): Uri {
            // Example: id 42 and file "a b.dat" give the path 42/a%20b.dat; Uri.encode keeps the
            // slash, so the id and the name become two separate segments.
            val path = Uri.encode(idGenerator.nextId().toString() + "/" + file.name, "/")
            val uri = Uri.Builder()
                    .scheme("content")
                    .authority(authority)
                    .encodedPath(path)
                    .build()
            pendingFiles[uri] = file to mode
            return uri
        }
    }

    @Inject
    lateinit var mimeTypeFinder: dagger.Lazy<MimeTypeLookup>

    @Inject
    lateinit var fileSharingAppAdapter: dagger.Lazy<SharingAdapter>

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        authority = info.authority
    }

    override fun getType(uri: Uri): String {
        // Unknown URIs get a generic binary type rather than an error.
        val (file, _) = pendingFiles[uri] ?: return "application/octet-stream"
        return mimeTypeFinder.get().getMimeType(file)
    }

    override fun onCreate(): Boolean {
        ComponentResolver.instance.find(context!!, ProviderInjector::class.java).inject(this)
        return true
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (file, accessMode) = pendingFiles[uri] ?: rejectAccess(uri)
        // The exact mode string must be listed for the granted AccessMode, e.g. "rw" is accepted
        // under WRITE but not under READ.
        if (!accessMode.modes.contains(mode)) {
            rejectAccess(uri)
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (file) = pendingFiles[uri] ?: rejectAccess(uri)

        // DATA is always added to the columns, but its cell stays null, e.g. projection
        // [_display_name] gives columns [_display_name, _data] and the row [name, null].
        val columns = if (projection == null) {
            DEFAULT_PROJECTION
        } else {
            if (projection.contains(MediaStore.MediaColumns.DATA)) {
                arrayOf(*projection)
            } else {
                arrayOf(*projection, MediaStore.MediaColumns.DATA)
            }
        }
        val row = Array(columns.size) { pos ->
            when (columns[pos]) {
                OpenableColumns.DISPLAY_NAME -> fileSharingAppAdapter.get().getDisplayName(file) ?: file.name
                OpenableColumns.SIZE -> file.length()
                else -> null
            }
        }

        return MatrixCursor(columns, 1).apply {
            addRow(row)
        }
    }
}
