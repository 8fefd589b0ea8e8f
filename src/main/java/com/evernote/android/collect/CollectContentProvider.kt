package com.evernote.android.collect

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.UriSuffix
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicInteger

/** Whatever starts a pipe writer. */
interface PipeSourceHost

/**
 * Hands the files of collected images to the note that is made from them, read only:
 * content://AUTHORITY/image/ID/SUFFIX, each read through a pipe that [ContentPipeWriter] fills.
 */
class CollectContentProvider : ContentProvider(), PipeSourceHost {

    /** One read of a file: which file of which processor, under a number for the log. */
    interface PipeSource : PipeSourceHost {
        val callId: Int
        val mediaProcessor: MediaProcessor
        val request: Request
        val contentProvider: CollectContentProvider
    }

    /** The file asked for: the image id as key, the file kind and the open mode. */
    class Request(val key: String, val config: Config, val extra: String?)

    class Config(val processorItemType: UriSuffix)

    private val callIds = AtomicInteger()

    override fun onCreate(): Boolean = true

    /** The file that a read sends: the stored file itself. */
    fun getFileToSend(key: String, original: File, extra: String?): File = original

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val segments = uri.pathSegments
        if (segments.size != 3 || segments[0] != "image") throw FileNotFoundException("unknown uri $uri")
        val id = segments[1].toIntOrNull() ?: throw FileNotFoundException("unknown uri $uri")
        val suffix = UriSuffix.values().firstOrNull { it.name == segments[2] } ?: throw FileNotFoundException("unknown uri $uri")

        val processor = CollectManager.getOrCreate(context!!).mediaProcessor
        val item = processor.getItems().blockingGet().firstOrNull { it.id == id }
            ?: throw FileNotFoundException("no image $id")

        val call = object : PipeSource {
            override val callId = callIds.incrementAndGet()
            override val mediaProcessor = processor
            override val request = Request(segments[1], Config(suffix), mode)
            override val contentProvider = this@CollectContentProvider
        }
        val pipe = ParcelFileDescriptor.createPipe()
        Thread(ContentPipeWriter(call, pipe, uri, item), "CollectContentProvider").start()
        return pipe[0]
    }

    override fun getType(uri: Uri): String = "image/*"

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME)
        return MatrixCursor(columns).apply {
            addRow(columns.map { if (it == OpenableColumns.DISPLAY_NAME) "collect_${uri.pathSegments.getOrNull(1)}" else null })
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("read only")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        const val AUTHORITY = "com.obnevio.voicenote.collect"

        /** The uri of the file that the image shows in its current mode. */
        @JvmStatic
        fun createUri(image: CollectImage): Uri = Uri.Builder()
            .scheme("content")
            .authority(AUTHORITY)
            .appendPath("image")
            .appendPath(image.id.toString())
            .appendPath(image.getMode().suffix.name)
            .build()
    }
}
