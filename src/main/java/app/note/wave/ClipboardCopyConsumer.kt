/*
 * Consumer that parses a JSON string into CopyInfo and puts its plain and HTML text on the system
 * clipboard as one HTML clip under the given label.
 */
package app.note.wave

import android.content.ClipData
import android.content.ClipboardManager
import com.evernote.Evernote
import com.evernote.note.composer.richtext.CopyInfo
import com.evernote.util.ClipboardUtils
import com.evernote.util.callback.Consumer
import com.google.gson.Gson

class ClipboardCopyConsumer<T>(val label: String?) : Consumer<Any?> {
    override fun accept(t: Any?) {
        val json = t as String
        // Any parse or clipboard failure is swallowed, leaving the clipboard unchanged.
        runCatching {
            val copyInfo = Gson().fromJson(json, CopyInfo::class.java)
            val data = ClipData.newHtmlText(label, copyInfo.plain, copyInfo.html)
            val clipboard: ClipboardManager =
                ClipboardUtils.getClipboardManager(Evernote.getAppContext())
            clipboard.setPrimaryClip(data)
        }
    }
}
