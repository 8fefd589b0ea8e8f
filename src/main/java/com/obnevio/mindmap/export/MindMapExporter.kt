package com.obnevio.mindmap.export

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import app.either.Either
import com.evernote.Evernote
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object MindMapExporter {
    suspend fun saveImg(name: String, imageData: ByteArray): Either<Throwable, Unit> = withContext(Dispatchers.IO) {
        try {
            val context = Evernote.getAppContext()
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val path = "${dir.absolutePath}/${FileUtils2.sanitizeFileName("$name.png")}"

            val outFile = FileUtils2.uniqueFile(File(path))
            // Writing after the unique name is chosen keeps an earlier export from being
            // overwritten.
            outFile.createNewFile()
            outFile.writeBytes(imageData)

            // The scan makes the new picture visible to gallery apps; its listener rebroadcasts
            // the resulting uri.
            MediaScannerConnection.scanFile(context, arrayOf(outFile.absolutePath), null, ScanListener(context))
            Either.Right(Unit)
        } catch (ex: Throwable) {
            Either.Left(ex)
        }
    }

    /**
     * For scanner updating save pic file
     */
    private class ScanListener(private val context: Context) : MediaScannerConnection.OnScanCompletedListener {
        /**
         * uri may be null when the scan fails, and the broadcast is still sent with that data.
         */
        override fun onScanCompleted(path: String?, uri: Uri?) {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = uri
            context.sendBroadcast(mediaScanIntent)
        }
    }
}
