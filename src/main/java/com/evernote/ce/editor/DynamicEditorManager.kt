/*
 * Downloads, unpacks and caches a zipped web editor for an EditorWrapper, then reports a file URI
 * of its index file through an EditorCallback. loadEditor is the entry point. It reads a marker
 * file in the editor directory that holds the last downloaded content URL, and it either answers
 * at once from the cache or clears the unpacked folder and calls downloadEditor. downloadEditor
 * fetches the archive on the io scheduler, unzips it with unzipFile and rewrites the marker with
 * writeFile. It reports back on the main thread. Every failure ends in callback.onError rather
 * than a thrown exception.
 */
package com.evernote.ce.editor

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.evernote.file.deleteRecursively
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.internal.Util
import okio.Okio
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.util.zip.ZipInputStream

class DynamicEditorManager(private val dynamicEditorData: DynamicEditorData) {

    val logTag = "DynamicEditorManager"

    /**
     * Sent as the X-Feature-Version request header: "3" when V3 is enabled, otherwise "2".
     */
    private fun getFeatureVersion(): String {
        return if (dynamicEditorData.isV3Enabled()) {
            "3"
        } else "2"
    }

    /**
     * Replaces the file's contents with the string's bytes, creating parent folders as needed. A
     * null string does nothing, and any I/O exception is printed and swallowed, so callers cannot
     * tell whether the write happened.
     */
    private fun writeFile(file: File, data: String?) {
        if (data != null) {
            try {
                val fileName = file.absolutePath
                val buf = data.toByteArray()
                val docFile = File(fileName)
                // Deleting first means createNewFile starts from an empty file even when an older,
                // longer marker was present.
                if (docFile.exists()) {
                    docFile.delete()
                }

                val dir = docFile.parentFile
                if (!dir.isDirectory) {
                    dir.mkdirs()
                }
                docFile.createNewFile()

                FileOutputStream(docFile).use { docStream ->
                    docStream.write(buf)
                    docStream.flush()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun unzipFile(file: File, targetDirPath: String, expectedIndexFileName: String): String {
        var ceFileUrl = ""
        try {
            ZipInputStream(BufferedInputStream(FileInputStream(file))).use { zis ->
                val buffer = ByteArray(8192)
                // Canonical form lets isInsideDirectory compare resolved paths, so entries such as
                // "../x" are recognised once ".." has been resolved.
                val baseDir = File(targetDirPath).canonicalFile
                generateSequence { zis.nextEntry }.forEach { zipEntry ->
                    val unzippedFile = File(targetDirPath, zipEntry.name)
                    if (!isInsideDirectory(baseDir, unzippedFile)) {
                        Log.e(logTag, "Skipping zip entry outside target directory: ${zipEntry.name}")
                        return@forEach
                    }
                    // The URI is recorded before the entry is written, so it is returned even if
                    // writing this entry later fails.
                    if (zipEntry.name == expectedIndexFileName) {

                        val path = Uri.fromFile(unzippedFile).toString()

                        Log.e(logTag, unzippedFile.absolutePath)
                        Log.e(logTag, path)
                        ceFileUrl = path
                    }
                    // Directory entries create themselves; file entries need only their parent
                    // folder to exist.
                    val parent = if (zipEntry.isDirectory) {
                        unzippedFile
                    } else {
                        unzippedFile.parentFile
                    }
                    if (!parent.isDirectory && !parent.mkdirs()) {
                        Log.e(logTag, "Failed to ensure directory: $parent.absolutePath")
                    }
                    if (zipEntry.isDirectory) {
                        return@forEach
                    }
                    // Each read returns bytes only from the current entry and gives -1 at that
                    // entry's end, so this loop copies exactly one file.
                    FileOutputStream(unzippedFile).use { fos ->
                        do {
                            val byteCount = zis.read(buffer)
                            if (byteCount == -1) {
                                break
                            }
                            fos.write(buffer, 0, byteCount)
                        } while (true)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return ceFileUrl
    }

    /**
     * Appending the separator stops a sibling such as "/a/bc" from counting as inside "/a/b". The
     * base directory itself is accepted.
     */
    private fun isInsideDirectory(baseDir: File, candidate: File): Boolean {
        val resolved = candidate.canonicalFile
        return resolved == baseDir || resolved.path.startsWith(baseDir.path + File.separator)
    }

    /**
     * Deletes the given folder tree and returns the result of deleteRecursively. An empty path
     * deletes nothing and returns true. The shown callers ignore the result.
     */
    private fun shouldKeepFile(ceIndexFileDirectory: String): Boolean {
        return if (!TextUtils.isEmpty(ceIndexFileDirectory)) {
            val fileDir = File(ceIndexFileDirectory)
            deleteRecursively(fileDir)
        } else {
            true
        }
    }

    /**
     * Runs the HTTP fetch on the io scheduler. When shouldWrite is true, the content URL is also
     * written into srcFile as the cache marker once unpacking has run.
     */
    private fun downloadEditor(editorWrapper: EditorWrapper, callback: EditorCallback, shouldWrite: Boolean, srcFile: File) {
        if (logging.core.Logger.isLoggable(4, null)) {
            logging.core.Logger.log(4, null, null, "downloadCommonEditor for " + editorWrapper.editor + ", url = " + editorWrapper.expectedContent)
        }

        Single.create(SingleOnSubscribe<String> { emitter ->
            var fos: FileOutputStream? = null
            var body: ResponseBody? = null
            var path = ""
            try {
                val url = editorWrapper.expectedContent
                val requestBuilder = Request.Builder()
                // With no URL set, OkHttp's build() throws. The catch below then lets an empty
                // path through, which ends in callback.onError.
                if (!TextUtils.isEmpty(url)) {
                    requestBuilder.url(url)
                }
                requestBuilder.addHeader("X-Feature-Version", getFeatureVersion())
                val request = requestBuilder.build()
                val client = OkHttpClient()
                val responder = client.newCall(request)
                val response = responder.execute()
                body = response.body()
                // A non-success code or a missing body is the only case sent through
                // emitter.onError. Other failures still emit success with an empty path.
                if (response.isSuccessful && body != null) {
                    body.contentLength()
                    val contentType = body.contentType()
                    if (contentType != null) {
                        Log.e(logTag, contentType.type() + "/" + contentType.subtype())
                        // Only zip-typed bodies are saved. Any other content type leaves the path
                        // empty, so the callback reports an error.
                        if (contentType.subtype().endsWith("zip")) {
                            val file = File(editorWrapper.editorDirectory, editorWrapper.downloadFileName)
                            fos = FileOutputStream(file)
                            val sink = Okio.sink(fos)
                            val buf = Okio.buffer(sink)
                            buf.writeAll(body.source())
                            buf.flush()
                            // Forces the archive onto disk before unzipFile reopens it from a
                            // separate stream.
                            fos.fd.sync()
                            buf.close()
                            val unzipFolderName = editorWrapper.unzipDirName
                            val downloadDir = editorWrapper.editorDirectory + "/" + unzipFolderName + "/"
                            path = unzipFile(file, downloadDir, editorWrapper.targetFileName)
                            // The archive is only needed during extraction and is removed
                            // afterwards.
                            if (file.exists()) {
                                file.delete()
                            }
                            if (shouldWrite) {
                                writeFile(srcFile, editorWrapper.expectedContent)
                            }
                            if (!TextUtils.isEmpty(path)) {
                                Log.e(logTag, "ceFileUrl=$path")
                            }
                        }
                    }
                } else {
                    Log.e(logTag, "HTTP Response code: " + response.code())
                    emitter.onError(Throwable())
                    return@SingleOnSubscribe
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on every exit, including the early return after an HTTP error.
                Util.closeQuietly(body)
                try {
                    fos?.close()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }

            }
            // Reached after a caught exception too. The empty path is then turned into
            // callback.onError by the subscriber.
            emitter.onSuccess(path)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<String> { fileUrl ->
            if (!TextUtils.isEmpty(fileUrl)) {
                // Subscriber runs on the main thread. A non-empty path means success, and both an
                // empty path and an emitted error map to onError.
                Log.e(logTag, "path=$fileUrl")
                callback.onSuccess(fileUrl)
            } else {
                callback.onError()
            }
        }, Consumer<Throwable> { throwable ->
            Log.e(logTag, "error=$throwable")
            callback.onError()
        })
    }

    /**
     * Reads the whole file as text and returns an empty string if reading fails. The byte length
     * is only a capacity hint for the builder.
     */
    private fun readFileAsString(f: File): String {
        try {
            return FileReader(f).use { fr ->
                val len = f.length().toInt()
                val sb = if (len > 0) StringBuilder(len) else StringBuilder()
                val buf = CharArray(8192)
                do {
                    val r = fr.read(buf)
                    if (r < 0) {
                        break
                    }
                    sb.appendRange(buf, 0, r)
                } while (true)
                sb.toString()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        }
    }

    /**
     * Picks one of three routes. With no marker file it downloads and writes the marker. A marker
     * equal to expectedContent with the index present answers synchronously on the caller's
     * thread. Otherwise it deletes the unpacked folder and downloads again.
     */
    fun loadEditor(editorWrapper: EditorWrapper, callback: EditorCallback) {
        try {
            val editorDirectory = editorWrapper.editorDirectory
            val fileName = editorWrapper.fileName
            val path = "$editorDirectory/${editorWrapper.directoryName}"

            val fileAtEditorDirectory = File(editorDirectory, fileName)

            // First run: parent folders must exist before writeFile creates the marker after
            // download.
            if (!fileAtEditorDirectory.exists()) {
                val directory = fileAtEditorDirectory.parentFile
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                downloadEditor(editorWrapper, callback, true, fileAtEditorDirectory)
            } else {
                val contentInFile = readFileAsString(fileAtEditorDirectory)
                if (contentInFile == editorWrapper.expectedContent) {
                    val targetFileName = editorWrapper.targetFileName
                    val targetFile = File(path, targetFileName)
                    // We already have an editor
                    if (targetFile.exists()) {
                        // Cached result: no network, and onSuccess is called before loadEditor
                        // returns.
                        val uri = Uri.fromFile(targetFile)
                        callback.onSuccess(uri.toString())
                    } else {
                        // Marker matches but the index is gone, so the folder is cleared and the
                        // archive is refetched without rewriting the marker.
                        shouldKeepFile(path)
                        downloadEditor(editorWrapper, callback, false, fileAtEditorDirectory)
                    }
                } else {
                    // Remove the folder
                    shouldKeepFile(path)
                    // The URL changed, so the old unpacked editor is removed and the new URL is
                    // stored after download.
                    downloadEditor(editorWrapper, callback, true, fileAtEditorDirectory)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
