/*
 * Decides what happens to an uncaught exception before, or instead of, passing it to the wrapped
 * default handler. shouldIgnore walks the stack trace frame by frame. The first frame from a
 * listed internal package makes the crash count, and the first frame from a listed third-party SDK
 * lets it be swallowed. If no frame matches, it recurses into the cause. Ignored exceptions are
 * only reported. Any other crash records its time and then takes one of two paths. If the app is
 * hidden and crashed shortly before, logs are flushed and the process is killed. Otherwise
 * analytics are tracked, breadcrumbs flushed and the default handler called.
 */
package com.evernote.util.crash

import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.android.log.LogComponent
import com.evernote.breadcrumbs.BreadcrumbStore
import com.evernote.client.analytics.EventTracker2
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.ErrorReporter
import com.evernote.util.AppLocator as GlobalServices
import debug.testing.TestPackageMarker
import java.util.concurrent.TimeUnit

/**
 * Wraps the previously installed handler, which receives every crash that is neither ignored nor
 * throttled.
 */
open class CrashReportingHandler(private val defaultHandler: Thread.UncaughtExceptionHandler) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {

        val ignore = shouldIgnore(throwable)

        LOGGER.wtf("Uncaught exception -- checking if we can ignore it: $ignore", throwable)

        if (ignore) {
            // The handler returns without delegating or killing the process, so only the failing
            // thread ends and the app keeps running.
            ErrorReporter.reportException(throwable)
        } else {

            // remember when the last crash happened
            Prefs.writeLong("LAST_CRASH_TIME", System.currentTimeMillis())

            // A visible app never counts as recently crashed, so foreground crashes always reach
            // the default handler.
            val crashRecently = if (GlobalServices.visibility().isVisible()) {
                false
            } else {
                // The recency window passed in is 30 000 ms on debug builds and 180 000 ms
                // otherwise.
                Evernote.isCrashRecent(if (GlobalServices.features().isDebugBuild()) {
                    TimeUnit.SECONDS.toMillis(30)
                } else {
                    TimeUnit.MINUTES.toMillis(3)
                })
            }

            if (crashRecently) {
                // The finally block guarantees the kill even if resolving the log component or
                // flushing throws. On this path the default handler is never called.
                try {
                    LOGGER.wtf("Application is not visible and has crashed very recently. Throttle crash reporting.", null)

                    ComponentResolver.instance.find(Evernote.getAppContext(), LogComponent::class.java).logFlusher().flush()

                } finally {
                    // kill the process now
                    GlobalServices.evernoteProcess().kill()
                }
            } else {
                //analytics
                EventTracker2.trackEvent("internal_android_exception", "Evernote", "CrashHandler", 0)
                // The generic CrashHandler event is always sent first, then one event naming the
                // type. The first matching branch wins, so an ArrayIndexOutOfBoundsException is
                // tracked as IndexOutOfBoundsException.
                when (throwable) {
                    is NullPointerException ->
                        EventTracker2.trackEvent("internal_android_exception", "Evernote", "NullPointerException", 0)
                    is IndexOutOfBoundsException ->
                        EventTracker2.trackEvent("internal_android_exception", "Evernote", "IndexOutOfBoundsException", 0)
                    is SecurityException ->
                        EventTracker2.trackEvent("internal_android_exception", "Evernote", "SecurityException", 0)
                    is IllegalStateException ->
                        EventTracker2.trackEvent("internal_android_exception", "Evernote", "IllegalStateException", 0)
                    else ->
                        EventTracker2.trackEvent("internal_android_exception", "Evernote", "OtherException", 0)
                }

                LOGGER.wtf("Can't ignore, Notifying parent exception handler", null)

                // Flushed synchronously before delegating, because the default handler usually
                // ends the process.
                BreadcrumbStore.flushSync()

                defaultHandler.uncaughtException(thread, throwable)
            }
        }
    }

    companion object {

        @JvmField
        protected val LOGGER = TaggedLogger.forClass(CrashReportingHandler::class.java)

        /**
         * These are plain prefixes. A frame from any of them marks the exception as the app's own,
         * which wins over SDK frames lower in the trace.
         */
        private val INTERNAL_PACKAGES = arrayOf("com.evernote", "com.astuetz", "com.commonsware",
                "com.mobeta.android.dslv", "viewpagerindicator", "de.tavendo.autobahn", "org.tagsoup")

        @JvmStatic
        protected fun shouldIgnore(throwable: Throwable): Boolean {

            // Checked before any frame is examined, so a crash on the main thread is never
            // ignored. The check repeats with the same result on each cause recursion.
            if (DeviceHelper.isMainThread()) {
                LOGGER.warn("Allowing Exception $throwable since crashes that happen on the main thread will hang the app if ignored.", null)
                return false
            }

            val stackTraceElements = throwable.stackTrace

            if (stackTraceElements != null) {

                // Frames are scanned most recent first, and the first frame that matches either
                // list decides. For example, com.facebook.X above com.evernote.Y is ignored, while
                // com.evernote.Y above com.facebook.X is not.
                for (element in stackTraceElements) {
                    val className = element.className

                    var isFromInternalPackage = false
                    for (internalPackage in INTERNAL_PACKAGES) {
                        if (className != null && className.startsWith(internalPackage)) {
                            LOGGER.error("Allow exception since it's from an internal package " + internalPackage, null)
                            isFromInternalPackage = true
                            break
                        }
                    }

                    if (isFromInternalPackage) {
                        return false
                    }

                    var isFromIgnoredSdk = false
                    for (ignoredSdk in IgnoredSdk.values()) {
                        if (ignoredSdk.containsClass(className)) {
                            LOGGER.error("Ignore exception since it's from " + ignoredSdk.mTag, null)
                            isFromIgnoredSdk = true
                            break
                        }
                    }

                    if (isFromIgnoredSdk) {
                        return true
                    }
                }
            }

            // check the cause chain as well
            val cause = throwable.cause
            // Reached only when no frame matched. A throwable without a cause is not ignored.
            return if (cause != null) {
                shouldIgnore(cause)
            } else false

        }

        /**
         * Each entry pairs class-name prefixes with a label that is used only in the log message.
         */
        private enum class IgnoredSdk(val mPackageNames: Array<String>, val mTag: String) {

            GOOGLE_PLAY_SERVICES(arrayOf("com.google.android.gms.internal",
                    "com.google.android.gms.common.api.GoogleApiActivity"), "Google Play Services"),

            FIREBASE(arrayOf("com.google.firebase"), "Firebase"),

            /**
             * One prefix comes from the runtime package of a library class, alongside a literal
             * prefix.
             */
            TAG_MANAGER(arrayOf(com.google.android.gms.tagmanager.TagManager::class.java
                    .getPackage().name, "com.google.android.gms.tagmanager"), "Tag Manager"),

            GOOGLE_ANALYTICS(arrayOf(com.google.android.gms.analytics.GoogleAnalytics::class.java
                    .getPackage().name, "com.google.analytics"), "Google Analytics"),

            FACEBOOK(arrayOf("com.facebook"), "Facebook"),

            DEBUG_PACKAGE(arrayOf(TestPackageMarker::class.java.getPackage().name), "Package for testing");


            /**
             * Matches by plain string prefix. A null class name never matches.
             */
            fun containsClass(className: String?): Boolean {
                if (className == null) return false
                for (packageName in mPackageNames) {
                    if (className.startsWith(packageName)) {
                        return true
                    }
                }
                return false
            }
        }
    }
}
