package com.evernote.android.log

import android.content.Context
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.component.ComponentResolver

/**
 * Sets up logging when an app process starts.
 */
class LogSetupReceiver : ProcessStartedReceiver() {

    /**
     * Resolves the LogComponent from the context and calls setup on its LogManager; if that
     * manager was already set up, the call only logs a warning.
     */
    override fun onProcessStarted(context: Context, process: AppProcess): Unit =
        ComponentResolver.instance.find(context, LogComponent::class.java).getLogManager().setup()
}
