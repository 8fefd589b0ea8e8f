package app.note.wave

import android.text.TextUtils
import com.evernote.publicinterface.ClipboardUtils
import com.evernote.util.callback.Consumer
import logging.core.Logger

/**
 * Takes the text that the editor answers to a copy or cut (the action names it in the log) and
 * puts it on the clipboard; an empty answer leaves the clipboard alone.
 */
class ClipboardResultConsumer(private val action: String) : Consumer<String> {
    override fun accept(text: String?) {
        Logger.d("$action: ${text?.length ?: 0} chars from the editor")
        if (!TextUtils.isEmpty(text)) {
            ClipboardUtils.copyToClipboard(text, false)
        }
    }
}
