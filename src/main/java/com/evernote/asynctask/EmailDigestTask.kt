package com.evernote.asynctask

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.evernote.client.AppAccountInfo
import logging.core.Logger

/**
 * Turns on the account's reminder email digests off the UI thread. The result is true when the
 * setting was saved; subclasses act on it in onPostExecute.
 */
@SuppressLint("StaticFieldLeak")
open class EmailDigestTask(protected val context: Context, protected val accountInfo: AppAccountInfo) :
        AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean = try {
        accountInfo.setReminderEmailDigests(true, true)
        true
    } catch (e: Exception) {
        Logger.logThrowable(6, null, e, null)
        false
    }
}
