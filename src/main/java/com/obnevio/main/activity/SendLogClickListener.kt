/*
 * On a dialog button click, looks up the dismiss image button and then starts a SendLogTask for
 * the activity. The task runs on AsyncTask's shared thread pool rather than the default serial
 * executor.
 */
package com.obnevio.main.activity

import android.content.DialogInterface
import android.os.AsyncTask
import android.widget.ImageButton
import com.evernote.util.SendLogTask
import com.obnevio.voicenote.R

internal class SendLogClickListener(private val activity: SupportActivity) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, which: Int) {
        val view = activity.findViewById<ImageButton>(R.id.dismiss)

        SendLogTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
