package com.evernote.util

import android.net.Uri
import com.evernote.Evernote
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Writes note markup handed over as text (a template's notes, a personal template) to a temporary
 * file under the app's cache, so that a parser or a draft can read it as a stream.
 */
object EnmlFileUtils {

    /** The template's note content, written to a temporary file; emits that file's uri. */
    @JvmStatic
    fun controlJSONToStream(content: String?): Single<Uri> = saveTempUri(content)

    /** Writes [content] (nothing for null) to a new temporary file; emits that file's uri. */
    @JvmStatic
    fun saveTempUri(content: String?): Single<Uri> = Single.fromCallable {
        val dir = File(Evernote.getAppContext().cacheDir, "templates")
        dir.mkdirs()
        val file = File.createTempFile("template", ".enml", dir)
        file.writeText(content.orEmpty(), Charsets.UTF_8)
        Uri.fromFile(file)
    }.subscribeOn(Schedulers.io())
}
