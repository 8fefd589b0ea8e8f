package com.evernote.core.process

import android.content.Context
import android.content.Intent
import android.os.Process

/**
 * The app's own process: [kill] ends it, [start] opens the app again from its launcher screen.
 */
class AppProcess(context: Context) {

    private val appContext = context.applicationContext

    fun start() {
        val intent = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        appContext.startActivity(intent)
    }

    fun kill() {
        Process.killProcess(Process.myPid())
    }
}
