package com.evernote.ui

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import com.evernote.client.EvernoteService
import java.io.File

/**
 * The OK button of the test screen's service URL dialog: the typed URL becomes both entries of the
 * bootstrap file, and the bootstrap info is fetched again from it.
 */
class ConfigSaveClickListener(
    private val urlInput: EditText,
    private val serviceNum: Int,
    private val serverFile: File
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val url = urlInput.text.toString().trim().replace("\\", "\\\\").replace("\"", "\\\"")
        try {
            TestPreferenceActivity.writeBootstrapFile(serviceNum, serverFile,
                    "{\n\"china\":\"$url\",\n\"intl\":\"$url\"\n\n}")
            EvernoteService.enqueueIntent(Intent("com.obnevio.voicenote.action.ACTION_GET_BOOTSTRAP_INFO"))
        } catch (e: Exception) {
            TestPreferenceActivity.logger.error("ConfigSaveClickListener - failed to write bootstrap file", e)
        }
        dialog.dismiss()
    }
}
