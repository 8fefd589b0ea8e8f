package com.evernote.android.arch.appstart

import android.content.Context

/**
 * Told by [ProcessNameProvider] that a process started; registered in the manifest as a
 * non-exported receiver of "com.obnevio.voicenote.action.PROCESS_STARTED", it is created by the
 * provider itself and never receives a broadcast.
 */
abstract class ProcessStartedReceiver : android.content.BroadcastReceiver() {

    open fun onProcessStarted(context: Context, process: AppProcess) = Unit

    open fun onVersionUpgraded(context: Context, process: AppProcess, versionCodeProvider: VersionCodeProvider) = Unit

    open fun onFirstStart(context: Context, process: AppProcess, versionCodeProvider: VersionCodeProvider) = Unit

    final override fun onReceive(context: Context, intent: android.content.Intent) = Unit
}
