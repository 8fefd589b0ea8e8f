package com.obnevio.main.activity

import android.view.View

/**
 * The import-audio screen's buttons: 0 goes back, 1 opens the help page on importing from another
 * app, 2 opens the attachment picker for a local file.
 */
internal class ImportAudioClickListener(
    private val which: Int,
    private val activity: ImportAudioFileActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (which) {
            0 -> activity.finish()
            1 -> activity.openImportHelp(activity)
            2 -> activity.launchAttachmentPicker(activity)
        }
    }
}
