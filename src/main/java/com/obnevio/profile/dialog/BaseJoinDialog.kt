/*
 * Provides a themed AlertDialog base, attached to the currently visible activity, that subclasses
 * reuse for the join flow. It offers a lazily built progress dialog to wrap around network calls,
 * and a mapping from ErrorType to a title, a message and a single OK button. Subclasses read the
 * URI query keys and server codes through getters. showProgress and hideProgress bracket a
 * request, while showError replaces the dialog's content and shows it.
 */
package com.obnevio.profile.dialog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.Toast
import app.http.HttpManager
import com.evernote.Evernote
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R

/**
 * Base dialog for joining shared notes: shows progress and error messages.
 */
open class BaseJoinDialog : AlertDialog(GlobalServices.visibility().currentActivity, R.style.Base_Theme_Evernote_Light_Dialog) {
    /**
     * Each value selects one branch in showError, and NET_ERROR alone shows a toast instead of
     * this dialog.
     */
    enum class ErrorType {
        NOT_LOGIN, EN_ACCOUNT, NET_ERROR, NOTE_LOCK, NOTE_SHARE_COUNT_LIMIT, PUBLIC_LINK_NOT_EXIST
    }

    val defaultMessage = ""
    /**
     * Subclasses compare a response code against this value to detect the share count limit.
     */
    val noteShareCountLimitCode = 4011
    private val publicLinkNotExistCode = 4001


    private var progressDialog: ProgressDialog? = null

    private val guidKey = "guid"
    private val shardIdKey = "shardId"
    private val ownerIdKey = "ownerId"
    private val spaceOwnerIdKey = "spaceOwnerId"


    fun getGuidKey(): String {
        return guidKey
    }

    fun getShardIdKey(): String {
        return shardIdKey
    }

    fun getOwnerIdKey(): String {
        return ownerIdKey
    }

    fun getSpaceOwnerIdKey(): String {
        return spaceOwnerIdKey
    }


    fun getPublicLinkNotExistCode(): Int {
        return publicLinkNotExistCode
    }


    /**
     * Does nothing when called off the main thread, and any exception from dismissing is only
     * printed.
     */
    fun hideProgress() {
        try {
            val progressDialog = progressDialog
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showProgress() {
        try {
            // The progress dialog is built once and then reused. Cancelling it with back cancels
            // HTTP requests tagged with this dialog before dismissing it, and touches outside
            // never cancel it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context)
                progressDialog!!.setMessage(context.getString(R.string.processing))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!.setOnCancelListener {
                    HttpManager.getInstance().cancelByTag(this@BaseJoinDialog)
                    progressDialog!!.dismiss()
                }
            }
            if (!progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showError(errorType: ErrorType) {
        // The value -1 means no title, so only NOTE_LOCK sets a title and other errors keep
        // whatever title the dialog already had.
        var title = -1
        val message: Int
        val buttonText = R.string.ok
        when (errorType) {
            BaseJoinDialog.ErrorType.NOT_LOGIN -> {
                message = R.string.dialog_please_login_to_join
            }
            BaseJoinDialog.ErrorType.EN_ACCOUNT -> {
                message = R.string.dialog_en_account_message
            }
            BaseJoinDialog.ErrorType.NET_ERROR -> {
                ToastUtils.show(Evernote.getAppContext().resources.getString(R.string.network_is_unreachable), Toast.LENGTH_LONG)
                return
            }
            BaseJoinDialog.ErrorType.NOTE_LOCK -> {
                message = R.string.dialog_no_permission_message
                title = R.string.dialog_no_permission_title
            }
            BaseJoinDialog.ErrorType.NOTE_SHARE_COUNT_LIMIT -> {
                message = R.string.dialog_unable_join_message
            }
            BaseJoinDialog.ErrorType.PUBLIC_LINK_NOT_EXIST -> {
                message = R.string.note_not_found
            }
            else -> message = -1
        }
        if (title != -1) {
            setTitle(context.resources.getString(title))
        }
        setMessage(if (message == -1) defaultMessage else context.resources.getString(message))
        // The OK button calls this dialog's own dismiss, so any subclass override of dismiss also
        // runs.
        setButton(DialogInterface.BUTTON_POSITIVE, context.resources.getString(buttonText)) { dialog, which -> dismiss() }
        show()
    }
}
