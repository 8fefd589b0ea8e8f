/*
 * Describes one downloadable editor for DynamicEditorManager: file names, the content URL stored
 * as the cache marker, and folders under a root taken from DynamicEditorData. Subclasses supply
 * the names and startLoad. load simply forwards to startLoad.
 */
package com.evernote.ce.editor

import android.text.TextUtils
import com.evernote.di.factory.Editor
import java.io.FileNotFoundException
import java.net.URI

abstract class EditorWrapper(
    val editor: Editor,
    val dynamicEditorData: DynamicEditorData
) {
    abstract val fileName: String
    abstract val expectedContent: String
    abstract val unzipDirName: String
    abstract val targetFileName: String
    /**
     * Defaults to "<rootPath>/externalEditor". The annotation declares FileNotFoundException for
     * Java callers of the getter.
     */
    open val editorDirectory: String
        @Throws(FileNotFoundException::class)
        get() = "${dynamicEditorData.rootPath()}/externalEditor"

    abstract fun startLoad(callback: EditorCallback)

    /** Loads the editor, the name the editor manager calls. */
    fun load(callback: EditorCallback) = startLoad(callback)

    abstract val directoryName: String

    abstract val downloadFileName: String

    protected fun isIpHostUrl(urlString: String): Boolean {
        return !TextUtils.isEmpty(urlString) && try {
            val ipRegex = Regex("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}\$", RegexOption.IGNORE_CASE)
            val url = URI(urlString)
            urlString.startsWith("http", true) && ipRegex.containsMatchIn(url.host)
        } catch (e: Exception) {
            logging.core.Logger.log(6, null, e, null)
            false
        }
    }
}
