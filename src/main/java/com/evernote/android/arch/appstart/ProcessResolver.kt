/*
 * Works out which AppProcess the caller runs in by matching its pid against running app processes,
 * then against up to 100 running services. A blank name or one containing ':' maps to the forked
 * value whose processName ends it, any other name maps to MAIN, and no name gives null.
 */
package com.evernote.android.arch.appstart

import android.app.ActivityManager
import android.os.Process

class ProcessResolver(private val activityManager: ActivityManager) {

    @Suppress("DEPRECATION")
    val currentProcess: AppProcess?
        get() {
            val pid = Process.myPid()
            val processName = activityManager
                .runningAppProcesses
                ?.firstOrNull { it.pid == pid }
                ?.processName ?: activityManager
                .getRunningServices(100)
                ?.firstOrNull { it.pid == pid }
                ?.process
            return when {
                processName?.isBlank() == true || processName?.contains(":") ?: false -> {
                    AppProcess.values()
                        .filter(AppProcess::forked)
                        .firstOrNull { processName?.endsWith(it.processName) ?: false }
                }
                processName != null -> AppProcess.MAIN
                else -> null
            }
        }
}
