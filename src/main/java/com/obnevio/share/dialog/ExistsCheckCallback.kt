package com.obnevio.share.dialog

import android.widget.ImageView
import net.melsatia.TextResponseCallback
import org.json.JSONObject

/**
 * The server's answer whether the shared note is on the home page: the open share dialog shows
 * the published or the publish state, and the spinner stops either way.
 */
internal class ExistsCheckCallback(private val loading: ImageView?) : TextResponseCallback() {

    override fun onSuccess(code: Int, response: String?) {
        loading?.clearAnimation()
        val exists = runCatching { JSONObject(response ?: "").optBoolean("exists") }.getOrDefault(false)
        ShareNoteDialog.current()?.setHomepageState(exists)
    }

    override fun onFailure(code: Int, error: String?) {
        loading?.clearAnimation()
    }
}
