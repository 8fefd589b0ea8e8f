package com.evernote.util.crash

import android.content.Intent
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.log.LogFlusher
import com.evernote.settings.PrefsCleaner
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.util.AppLocator as GlobalServices
import javax.inject.Inject

/**
 * Handles fatal exceptions: cleans up preference files, logs the crash and then either shows the
 * crash dialog or silently kills the process.
 */
open class FatalExceptionHandler(private val defaultHandler: Thread.UncaughtExceptionHandler) : Thread.UncaughtExceptionHandler {

    @Inject lateinit var cleaner: PrefsCleaner
    @Inject lateinit var logFlusher: LogFlusher

    init {
        // The handler gets its injected fields here, so cleaner and logFlusher must be set before
        // any uncaught exception reaches this handler.
        ComponentResolver.instance.find(Evernote.getAppContext(), CrashHandlerAttachable::class.java).attach(this)
    }

    /**
     * Handles the crash in this order: clean prefs, log the full cause chain, then either flag the
     * crash for sending or show the dialog, and always flush logs. The process is killed at the
     * end whether or not this succeeds.
     */
    override fun uncaughtException(thread: Thread?, e: Throwable) {
        try {
            // clean up preference files first, failures here are only logged
            try {
                // This step gets its own try so that a failure while cleaning still lets the crash
                // be logged and reported.
                cleaner.deleteStalePrefs(e)
            } catch (ex2: Throwable) {
                LOGGER.error("Error while cleaning up pref files", ex2)
            }

            try {
                LOGGER.wtf("FATAL EXCEPTION!! -- Taking over default handler.", e)
                // Each cause is logged as its own entry, from the outermost to the root, until
                // cause is null.
                var cause = e.cause
                while (cause != null) {
                    LOGGER.wtf("cause: ", cause)
                    cause = cause.cause
                }

                // In the background no dialog is shown. The flag makes the next launch send the
                // crash instead.
                if (!GlobalServices.visibility().isVisible()) {
                    LOGGER.wtf("Application is not visible, silently killing process.", null)
                    AppPrefs.sendCrashesOnStartup.setValue(true)
                } else {
                    LOGGER.wtf("Application is visible. Showing Evernote crash dialog ...", null)
                    with(Evernote.getAppContext()) {
                        // NEW_TASK is required because this starts an activity from the
                        // application context, outside any activity.
                        startActivity(Intent(this, ENCrashDialogActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
            } finally {
                // This runs even if logging or the dialog throws, so buffered log lines reach
                // storage before the process is killed.
                logFlusher.flush()
            }
        } catch (ex: Throwable) {
            // the default handler is only used when our own handling failed
            try {
                // The default handler is called with the original crash, not with the exception
                // from our own handling.
                defaultHandler.uncaughtException(thread, e)
            } catch (ex3: Throwable) {
                // kill the process even if the default handler throws
                GlobalServices.evernoteProcess().kill()
                // This rethrow is reached only if kill() returns.
                throw ex3
            }
        }
        // Reached only when our own handling completed or the default handler returned.
        GlobalServices.evernoteProcess().kill()
    }

    companion object {

        @JvmField
        protected val LOGGER = TaggedLogger.forClass(FatalExceptionHandler::class.java)
    }
}
