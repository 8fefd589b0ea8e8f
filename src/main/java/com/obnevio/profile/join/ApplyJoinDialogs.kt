package com.obnevio.profile.join

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.voicenote.R

/**
 * The app's plain message dialogs: a title, a message and one or two buttons, each button running
 * its action (if any) and closing the dialog. An empty negative label (or resource 0) leaves the
 * second button out. The dialogs are built, not shown: callers call show().
 */
object ApplyJoinDialogs {

    @JvmStatic
    fun createDialog(
        context: Context?, title: String?, message: String?, positive: String?, negative: String?,
        onPositive: Runnable?, onNegative: Runnable?
    ): Dialog {
        val builder = AlertDialog.Builder(context ?: GlobalServices.visibility().currentActivity, R.style.Base_Theme_Evernote_Light_Dialog)
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        builder.setMessage(message)
        builder.setPositiveButton(positive) { _, _ -> onPositive?.run() }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative) { _, _ -> onNegative?.run() }
        }
        // Back or a tap outside counts as the negative answer.
        builder.setOnCancelListener { onNegative?.run() }
        return builder.create()
    }

    @JvmStatic
    fun createDialog(
        context: Context?, titleRes: Int, messageRes: Int, positiveRes: Int, negativeRes: Int,
        onPositive: Runnable?, onNegative: Runnable?
    ): Dialog {
        val c = context ?: GlobalServices.visibility().currentActivity ?: Evernote.getAppContext()
        return createDialog(context, text(c, titleRes), text(c, messageRes), text(c, positiveRes), text(c, negativeRes), onPositive, onNegative)
    }

    /** Same as [createDialog], over the activity the user sees now. */
    @JvmStatic
    fun createAppDialog(
        titleRes: Int, messageRes: Int, positiveRes: Int, negativeRes: Int,
        onPositive: Runnable?, onNegative: Runnable?
    ): Dialog = createDialog(GlobalServices.visibility().currentActivity, titleRes, messageRes, positiveRes, negativeRes, onPositive, onNegative)

    @JvmStatic
    fun createTextDialog(
        activity: Activity, title: String?, message: String?, positive: String?, negative: String?,
        onPositive: Runnable?, onNegative: Runnable?
    ): Dialog = createDialog(activity, title, message, positive, negative, onPositive, onNegative)

    /** A title already formatted, the rest from resources. */
    @JvmStatic
    fun createTitledDialog(
        activity: Activity, title: String?, messageRes: Int, positiveRes: Int, negativeRes: Int,
        onPositive: Runnable?, onNegative: Runnable?
    ): Dialog = createDialog(activity, title, text(activity, messageRes), text(activity, positiveRes), text(activity, negativeRes), onPositive, onNegative)

    @JvmStatic
    fun createConfirmDialog(
        activity: Activity, title: String?, message: String?, positive: String?, negative: String?,
        onPositive: Runnable?, onNegative: Runnable?
    ): Dialog = createDialog(activity, title, message, positive, negative, onPositive, onNegative)

    @JvmStatic
    fun createUpgradeDialog(
        activity: Activity, title: String?, message: String?, positive: String?, negative: String?,
        onPositive: Runnable?, onNegative: Runnable?
    ): Dialog = createDialog(activity, title, message, positive, negative, onPositive, onNegative)

    /** A tip dialog; [note], when given, is shown under the message. */
    @JvmStatic
    fun createApplyTipsDialog(
        activity: Activity, title: String?, message: String?, positive: String?, negative: String?,
        note: String?, onPositive: Runnable?, onNegative: Runnable?
    ): Dialog {
        val text = if (TextUtils.isEmpty(note)) message else message + "\n\n" + note
        return createDialog(activity, title, text, positive, negative, onPositive, onNegative)
    }

    /** A spinner with a message; cancelling it runs [onCancel]. */
    @JvmStatic
    fun createProgressDialog(activity: Activity, message: String?, onCancel: Runnable?): ProgressDialog {
        val dialog = ProgressDialog(activity)
        dialog.setMessage(message)
        dialog.isIndeterminate = true
        dialog.setCancelable(onCancel != null)
        dialog.setOnCancelListener { onCancel?.run() }
        return dialog
    }

    private fun text(context: Context, res: Int): String? = if (res == 0) null else context.getString(res)
}
