/*
 * Exports the open mind map as a PNG in the shared Pictures folder. exportAsImage checks the
 * storage permission, then launches exportImage, which asks the editor bridge in parallel for the
 * base64 image and the root node text. Each query suspends until its callback resumes it, or until
 * 1000 ms pass. The decoded bytes and title go to saveImg, which writes a uniquely named file and
 * asks the media scanner to index it. The user gets one success or one failure toast.
 */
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
import android.util.Base64
import android.util.Log
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.note.composer.richtext.script.NoteEditorBridge
import com.evernote.util.ToastUtils
import com.evernote.util.callback.Consumer
import com.obnevio.voicenote.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 思维导图导出成图片
 */
object MindMapExporter {
    /**
     * Runs on the IO dispatcher and returns any failure as Left instead of throwing.
     */
    suspend fun saveImg(name: String, imageData: ByteArray): Either<Throwable, Unit> = withContext(Dispatchers.IO) {
        try {
            val context = Evernote.getAppContext()
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // ".png" is added before sanitizing, so it counts toward the 128-byte limit. The
            // middle-only cut keeps the extension at the end.
            val path = "${dir.absolutePath}/${ExportFileNames.sanitizeFileName("$name.png")}"

            // The appended ".png" gives uniqueFile a dot to split on. A title with its own dot
            // splits there first: "v1.2" becomes "v1(1).2.png" on a clash.
            val outFile = ExportFileNames.uniqueFile(File(path))
            outFile.createNewFile()
            outFile.writeBytes(imageData)

            // Indexes the new file so gallery apps can list it. The scan runs asynchronously after
            // this method has already returned Right.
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
        override fun onScanCompleted(path: String?, uri: Uri?) {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = uri
            context.sendBroadcast(mediaScanIntent)
        }
    }


    /**
     * 导出为图片
     */
    fun exportAsImage(ce: RichTextComposerCe) {
        if (logging.core.Logger.isLoggable(Log.DEBUG, null)) {
            logging.core.Logger.log(Log.DEBUG, null, null, "mindmap export as image")
        }
        if (!PermissionHelper.getInstance().hasPermission(Permission.STORAGE)) {
            // 如果没有权限则申请权限
            PermissionHelper.getInstance().requestPermission(Permission.STORAGE)
        } else {
            // The bridge is read here, on the caller's thread, and the coroutine keeps that
            // reference.
            val editorBridge: NoteEditorBridge? = ce.editorBridge
            // GlobalScope is tied to no lifecycle, so the export and its toast continue after the
            // caller is gone.
            GlobalScope.launch {
                exportImage(editorBridge)
            }
        }
    }

    private suspend fun CoroutineScope.exportImage(editorBridge: NoteEditorBridge?) {
        // 1. 从web端获取base64图片字符串
        val imageData = async {
            val imageResult = try {
                val imageString = queryImageData(editorBridge)
                // Strips the data-URL header so only the base64 payload reaches the decoder. Any
                // exception from the query or decoding is caught, and the job yields null.
                val imageBase64 = imageString?.replace("data:image/png;base64,", "")
                Either.Right(Base64.decode(imageBase64, Base64.DEFAULT))
            } catch (throwable: Throwable) {
                Either.Left(throwable)
            }
            // 失败时返回 null
            if (imageResult is Either.Right) imageResult.b else null
        }
        val nameData = async {
            val nameResult = try {
                // A null title, from a missing bridge or a timeout, throws here and is caught, so
                // nameData yields null. An empty title is replaced by a fixed default.
                val nameString = queryTitleName(editorBridge)!!
                Either.Right(nameString.ifEmpty { "无标题" })
            } catch (throwable: Throwable) {
                Either.Left(throwable)
            }
            if (nameResult is Either.Right) nameResult.b else null
        }

        val storeImage = try {
            // 2. 存储到图片到本地或系统中
            val imageName = nameData.await()!!
            val imageBitmap = imageData.await()!!
            val saved = withContext(Dispatchers.IO) { saveImg(imageName, imageBitmap) }
            // Turns a Left from saveImg into an IllegalStateException, so save errors take the
            // same failure path.
            check(saved is Either.Right)
            Either.Right(Unit)
        } catch (throwable: Throwable) {
            Either.Left(throwable)
        }

        when (storeImage) {
            is Either.Right -> {
                // 图片导出成功后，给出提示
                ToastUtils.show(R.string.mindmap_image_saved)
            }
            else -> {}
        }

        if (storeImage is Either.Left) {
            ToastUtils.show(R.string.mindmap_save_image_failed)
        }
    }

    /**
     * Returns null at once without a bridge. Otherwise it sends the export command and suspends
     * until ImageQueryCallback resumes with the string. After 1000 ms withTimeoutOrNull cancels
     * the wait and yields null.
     */
    private suspend fun queryImageData(editorBridge: NoteEditorBridge?): String? {
        if (editorBridge == null) {
            return null
        }
        return withContext(Dispatchers.IO) {
            withTimeoutOrNull(1000) {
                val cmd = CeJavascriptCommand.CeCommand.MIND_MAP_EXPORT_AS_IMAGE
                val builder = CeJavascriptCommand.Builder(cmd)
                suspendCancellableCoroutine<String?> { coroutine ->
                    editorBridge.queryCommandString(
                        builder,
                        false,
                        ImageQueryCallback(coroutine, cmd)
                    )
                }
            }
        }
    }

    /**
     * Works like queryImageData, but sends the root-node-text command and resumes through
     * TitleQueryCallback.
     */
    private suspend fun queryTitleName(editorBridge: NoteEditorBridge?): String? {
        if (editorBridge == null) {
            return null
        }
        return withContext(Dispatchers.IO) {
            withTimeoutOrNull(1000) {
                val cmd = CeJavascriptCommand.CeCommand.MIND_MAP_ROOT_NODE_TEXT
                val builder = CeJavascriptCommand.Builder(cmd)
                suspendCancellableCoroutine<String?> { coroutine ->
                    editorBridge.queryCommandString(
                        builder,
                        false,
                        TitleQueryCallback(coroutine, cmd)
                    )
                }
            }
        }
    }

    private class ImageQueryCallback(
        private val coroutine: Continuation<String?>,
        private val cmd: CeJavascriptCommand.CeCommand?
    ) : Consumer<String> {
        /**
         * Logs the command and its result when debug logging is on, then resumes the waiting
         * coroutine with the result, which may be null.
         */
        override fun accept(data: String?) {
            if (logging.core.Logger.isLoggable(Log.DEBUG, null)) {
                logging.core.Logger.log(Log.DEBUG, null, null, "queryCommandValue $cmd - $data")
            }
            coroutine.resume(data)
        }
    }

    private class TitleQueryCallback(
        private val coroutine: Continuation<String?>,
        private val cmd: CeJavascriptCommand.CeCommand?
    ) : Consumer<String> {
        override fun accept(data: String?) {
            if (logging.core.Logger.isLoggable(Log.DEBUG, null)) {
                logging.core.Logger.log(Log.DEBUG, null, null, "queryCommandValue $cmd - $data")
            }
            coroutine.resume(data)
        }
    }
}
