package com.obnevio.share.dialog

import android.app.Activity
import android.app.Dialog
import com.obnevio.voicenote.R

/**
 * Base of the note screen's bottom dialogs (sharing, import results). It keeps the screen that
 * opened it, and tracks a share request: while one runs the dialog cannot be cancelled, so the
 * request's result still finds it.
 */
open class ShareBaseDialog(activity: Activity) : Dialog(activity, R.style.ShareNoteDialog) {

    protected var mActivity: Activity? = null

    fun initActivity(activity: Activity) {
        mActivity = activity
    }

    /** Whether a share result may still be shown: the dialog is up and its screen alive. */
    open fun canShare(): Boolean = isShowing && mActivity?.isFinishing == false

    /** A share request starts. */
    open fun resetShare() {
        setCancelable(false)
    }

    /** The share request ended, with or without success. */
    open fun refreshShare() {
        setCancelable(true)
    }
}
