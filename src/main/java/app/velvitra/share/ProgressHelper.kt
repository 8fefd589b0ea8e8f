/*
 * Keeps one progress dialog shared by every caller in the process. showProgress builds it lazily
 * on whichever activity is currently visible, indeterminate and not closed by outside touches, and
 * shows it if it is not already showing. dismissProgress hides it and clears the reference, so the
 * next show builds a new dialog. Exceptions from either call are caught and logged, never thrown.
 */
package app.velvitra.share

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import com.evernote.Evernote
import com.evernote.util.AppLocator as Global
import com.obnevio.voicenote.R
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Simple progress dialog helper
 */
object ProgressHelper : AnkoLogger {
    private var progressDialog: ProgressDialog? = null

    private class DialogCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
        }
    }

    fun showProgress(activity: Activity? = null) {
        try {
            if (progressDialog == null) {
                progressDialog =
                    ProgressDialog(Global.visibility().currentActivity(), R.style.Base_Theme_Evernote_Light_Dialog)
                progressDialog!!.setMessage(Evernote.getAppContext()!!.getString(R.string.processing))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!.setOnCancelListener(DialogCancelListener())
            }
            // Repeated calls while the dialog is showing do nothing, so nested showProgress calls
            // still leave a single dialog.
            if (!isShowing) {
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            info(e)
        }
    }

    val isShowing: Boolean
        get() = if (progressDialog != null && progressDialog!!.isShowing) true else false

    fun dismissProgress() {
        try {
            if (isShowing) {
                progressDialog!!.dismiss()
            }
            // Cleared even when the dialog was not showing, so a dialog made on an earlier
            // activity is not reused.
            progressDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
