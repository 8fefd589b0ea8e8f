/*
 * Abstract ContentProvider used only as a start-up hook: every data operation throws
 * UnsupportedOperationException, and onCreate does the work. It records the subclass's process in
 * AppProcess.current. It then finds this package's non-exported broadcast receivers for the
 * PROCESS_STARTED action, instantiates each by class name, and calls the ProcessStartedReceiver
 * ones with the process and the version state from the VersionCodeProvider that AppStartComponent
 * supplies.
 */
package com.evernote.android.arch.appstart

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import com.evernote.android.component.ComponentResolver

internal abstract class ProcessNameProvider : ContentProvider() {


    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        throw UnsupportedOperationException()
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun getType(uri: Uri): String? {
        throw UnsupportedOperationException()
    }

    /**
     * Final so that no subclass can skip setting AppProcess.current; a call in a process that
     * already has it set throws IllegalStateException.
     */
    final override fun onCreate(): Boolean {

        if (AppProcess.current != null) {
            throw IllegalStateException("Process name was already set, this shouldn't happen")
        }

        AppProcess.current = process

        val context = requireNotNull(context)

        val process = process

        // One provider is looked up and shared by all receivers, so each sees the same upgrade or
        // first-start state.
        val versionCodeProvider = ComponentResolver.instance.find(context, AppStartComponent::class.java).versionCodeProvider()

        // find process started receivers
        context.packageManager
            .queryBroadcastReceivers(Intent("com.obnevio.voicenote.action.PROCESS_STARTED").setPackage(context.packageName), PackageManager.GET_META_DATA)
            .mapNotNull { it?.activityInfo }
            .filter { !it.exported }
            .sortedWith(compareBy<ActivityInfo> { it.name })
            .asSequence()
            .map { Class.forName(it.name) }
            .map { it.newInstance() }
            .filterIsInstance(ProcessStartedReceiver::class.java)
            .forEach { processStarted ->
                processStarted.onProcessStarted(context, process)
                // Receivers are visited in class-name order, and each needs a no-argument
                // constructor. Upgraded and unknown are exclusive, and when neither holds only
                // onProcessStarted runs.
                if (versionCodeProvider.isVersionUpgraded) {
                    processStarted.onVersionUpgraded(context, process, versionCodeProvider)
                } else if (versionCodeProvider.isVersionUnknown) {
                    processStarted.onFirstStart(context, process, versionCodeProvider)
                }
            }
        return true
    }

    /**
     * Read by onCreate, so it must be available as soon as the provider is created.
     */
    abstract val process : AppProcess
}
