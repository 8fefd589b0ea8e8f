/*
 * Collects crash and error reporting for the app in one singleton object. reportException,
 * reportCrash and reportNativeCrash all pass through reportThrowable, which moves the work off the
 * UI thread and calls sendThrowable. sendThrowable first makes sure installCrashHandler has run,
 * then hands the throwable to App Center Crashes as a crash or to Analytics as an event.
 * installCrashHandler uses a shared lock and three flags so that the native crash check and the
 * handler chain are set up once, while App Center start is retried until it succeeds. The
 * remaining members are device, locale, resource and system-property helpers that share none of
 * this state.
 */
package com.evernote.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.monitoring.startup.CrashServiceStarter
import app.text.accountIterator
import app.text.concatTwo
import app.text.createWithSubTag
import app.text.invokeWithChecks
import app.text.newBuilderWith
import com.evernote.AppComponent
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.AppStartComponent
import com.evernote.android.ce.webview.WebViewVersion
import com.evernote.android.crash.CrashHandler
import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker2
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.crash.CrashReportingHandler
import com.evernote.util.crash.FatalExceptionHandler
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import com.obnevio.privacy.PrivacyUtil
import com.obnevio.voicenote.R
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.util.Collections
import java.util.Locale

object ErrorReporter {

    /**
     * Category name passed to EventTracker2.trackEvent when a native crash is recorded.
     */
    private const val TAG2 = "internal_android_exception"
    /**
     * The simple class name serves as both the tag and the sub-tag of this logger.
     */
    val logger: TaggedLogger = ErrorReporter::class.java.simpleName.let { simpleName ->
        createWithSubTag(simpleName, "tag", simpleName, null)
    }

    val className = ErrorReporter::class.java.name

    /** [lock] protects the installation of the various handlers  */
    private val lock = Any()

    /**
     * Becomes true once both uncaught-exception handlers wrap the default handler. It is read and
     * written only under lock, so the chain is built at most once and handlers are not nested
     * twice.
     */
    private var handlersInstalled = false

    /**
     * Ensures the check for a previous native crash runs at most once per process.
     */
    private var nativeHandlerReady = false

    /**
     * Holds the last result of installAppCenter. While it is false, each later installCrashHandler
     * call tries App Center again, for example after privacy consent is given.
     */
    private var appCenterStarted = false

    /**
     * Open settings of this application.
     */
    @JvmStatic
    fun openAppSettings(context: Context) {
        val packageName = context.packageName
        try {
            // Open specific settings for this application
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The "package:" URI selects the details screen for this app alone.
            intent.data = Uri.parse("package:$packageName")
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Fall back to the list of all applications
            try {
                // Reached only when no activity handles the per-app details screen. It opens the
                // general application list instead.
                val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (ig: Throwable) {
                // there is really no activity
                ToastUtils.show(R.string.no_activity_found)
            }
        } catch (th: Throwable) {
            // there is really no activity
            ToastUtils.show(R.string.no_activity_found)
        }
    }

    /** The name the camera service uses for [reportException]. */
    @JvmStatic
    fun report(throwable: Throwable?) = reportException(throwable)

    /**
     * Reports a throwable without marking it as a crash. If the current thread is
     * the UI thread, the report is sent from a new background thread.
     *
     * @param throwable The throwable; null is ignored
     */
    @JvmStatic
    fun reportException(throwable: Throwable?) {
        // Passing false routes the throwable to Analytics.trackEvent rather than
        // Crashes.trackError.
        reportThrowable(throwable, false)
    }

    private fun reportThrowable(throwable: Throwable?, shouldReportCrash: Boolean) {
        if (throwable == null) {
            return
        }
        // installCrashHandler takes the lock and may start App Center, so a call from the UI
        // thread runs on a new plain thread instead. A null throwable has already been dropped
        // above without any logging.
        if (DeviceHelper.isUiThread()) {
            // If current thread is UI thread, execute this in the background.
            object : Thread() {
                override fun run() {
                    sendThrowable(throwable, shouldReportCrash)
                }
            }.start()
        } else {
            sendThrowable(throwable, shouldReportCrash)
        }
    }

    /**
     * Follows the same path as reportException but passes true, so sendThrowable records the
     * throwable with Crashes.trackError.
     */
    @JvmStatic
    fun reportCrash(throwable: Throwable?) {
        reportThrowable(throwable, true)
    }

    /**
     * Reports a crash from native code.
     *
     * @param stacktrace The stacktrace of the crash
     */
    @JvmStatic
    fun reportNativeCrash(stacktrace: String) {
        // A fixed build header is placed before the native stack text. The combined text becomes
        // the message of a plain Exception, so native crashes reach App Center through the same
        // path as Java crashes.
        val report = concatTwo(
            "CrashHandler rev: 418244f Jenkins Build: 21\nPageCam rev: 501202e2 Version: v.5.9.05\n",
            stacktrace
        )
        logger.error("------  nativeCrashHandler called [$report]", null)
        // The crash is always logged above. Event tracking and reporting happen only when
        // shouldReportCrashes allows them.
        if (!shouldReportCrashes()) {
            logger.debug("reportNativeException - shouldReportCrashes returned false; aborting", null)
            return
        }
        // A tracking failure is logged and ignored, so the crash report below still goes out.
        try {
            EventTracker2.trackEvent(TAG2, "Notekeeper", "NativeCrashHandler", 0L)
        } catch (e: Exception) {
            logger.error("error in tracking nativecrash", null)
        }

        // This method runs inside installCrashHandler's lock at startup, so any exception from
        // reporting is swallowed to keep installation going.
        try {
            reportThrowable(Exception(report), true)
        } catch (ig: Exception) {
        }

    }


    /**
     * Checks whether previously collected app crashes may be sent to the server.
     *
     * @param userInitiated flag that controls whether this action is initiated by user
     */
    @JvmStatic
    fun sendPreviousCrashes(userInitiated: Boolean) {
        // When automatic sending is off, only a user-initiated call continues. The startup call
        // from installAppCenter passes false and stops here.
        if (!shouldReportCrashes()) {
            if (!userInitiated) {
                logger.debug("sendPreviousCrashesToServer - shouldReportCrashes returned false and no consent; aborting", null)
                return
            }
            logger.debug("sendPreviousCrashesToServer - shouldReportCrashes returned false but has consent; continuing", null)
        }

        if (ChinaNetworkUtil.needToBlockDataUsage(Evernote.getAppContext())) {
            // the result is not acted on
        }

    }

    /**
     * Returns true only when the "automatically_send_crash_logs" preference is on, which is the
     * default when it is unset, and, on internal builds, the reportCrashesOnInternal test pref is
     * also on. For example, an internal build with that test pref off returns false even though
     * the user preference is on.
     */
    @JvmStatic
    fun shouldReportCrashes(): Boolean =
        Prefs.getBoolean2(
            "automatically_send_crash_logs",
            true
        ) && (!AppLocator.features().isInternalBuild() || AppPrefs.TestPrefs.reportCrashesOnInternal.value())

    /**
     * Called when a RuntimeException is detected.
     * @param ex The exception.
     */
    @JvmStatic
    fun reportRuntimeException(ex: RuntimeException) {
        // The feature flag decides whether the exception reaches the caller or is only reported as
        // a non-crash event.
        if (AppLocator.features().shouldThrowRuntimeExceptions()) {
            throw ex
        } else {
            reportThrowable(ex, false)
        }
    }

    @JvmStatic
    fun goToHomeScreen(context: Context) {
        val home = Intent()
        // ACTION_MAIN with CATEGORY_HOME resolves to the launcher, so this leaves the app for the
        // home screen.
        home.action = Intent.ACTION_MAIN
        home.addCategory(Intent.CATEGORY_HOME)
        context.startActivity(home)
    }

    @JvmStatic
    fun getStackTraceLines(numberOfLines: Int, offset: Int, forced: Boolean): List<String> {
        // Unless forced, the lines are produced only on internal builds with the printStackTraces
        // test pref on. Otherwise an empty list is returned.
        if (!forced) {
            if (!AppLocator.features().isInternalBuild() || !AppPrefs.TestPrefs.printStackTraces.value()) {
                return Collections.emptyList()
            }
        }
        // Thread.stackTrace starts with frames for the stack capture itself and for this method,
        // so offset skips those. cur counts the lines taken. For example, offset 4 with
        // numberOfLines 3 yields elements 4, 5 and 6, or fewer if the stack is shorter. Each line
        // looks like "at pkg.Cls.method (File.kt:42)".
        val stackElements = Thread.currentThread().stackTrace
        val stack = ArrayList<String>()
        var cur = 0
        var i = offset
        while (i < stackElements.size && cur < numberOfLines) {
            val el = stackElements[i]
            stack.add(
                newBuilderWith("at ").append(el.className)
                    .append(".").append(el.methodName).append(" (")
                    .append(el.fileName).append(":").append(el.lineNumber).append(")").toString()
            )
            i++
            cur++
        }
        return stack
    }

    @JvmStatic
    fun getStackTraceString(numberOfLines: Int): String {
        // Skips one frame more than the two-argument overload. It is never forced, so the
        // internal-build gate always applies.
        val lines = getStackTraceLines(numberOfLines, 5 /* skip the first 5 frames */, false)
        return StringHelper.joinStrings(lines, "\n")
    }

    @JvmStatic
    fun getStackTraceString(numberOfLines: Int, forced: Boolean): String {
        val lines = getStackTraceLines(numberOfLines, 4 /* skip the first 4 frames */, forced)
        return StringHelper.joinStrings(lines, "\n")
    }

    /**
     * Looks up AppStartComponent through ComponentResolver on each access; the result is not
     * cached.
     */
    @JvmStatic
    val appStartManager: AppProcess
        get() = ComponentResolver.find(Evernote.getAppContext(), AppStartComponent::class.java).appProcess()


    /**
     * Copies the raw resource in 1024-char chunks until read returns -1. The reader uses the
     * platform default charset. On an IOException, whatever text was already read is returned,
     * possibly an empty string.
     */
    @JvmStatic
    fun readRawResource(activity: Context, resourceId: Int): String {
        val sw = StringWriter()
        var ir: InputStreamReader
        val buffer = CharArray(1024)
        var n = 0
        var `is`: InputStream? = null
        try {
            `is` = activity.resources.openRawResource(resourceId)
            ir = InputStreamReader(`is`)
            do {
                n = ir.read(buffer)
                if (n >= 0) {
                    sw.write(buffer, 0, n)
                }
            } while (n >= 0)
        } catch (e: IOException) {
            TaggedLogger.verbose(e, "Failed to load resource from activity " + activity)
        } finally {
            // The stream is closed even after a read failure. A failure to close is ignored.
            if (`is` != null) {
                try {
                    `is`.close()
                } catch (e: IOException) {
                }

            }
        }
        return sw.toString()
    }


    @JvmStatic
    fun getSystemProperty(propertyKey: String): String? {
        // Results are cached in the private "SystemUtils.pref" preferences, so after the first
        // lookup a key is read from the cache even if the system property later changes.
        val preferences = Evernote.getAppContext().getSharedPreferences("SystemUtils.pref", Context.MODE_PRIVATE)
        return if (preferences.contains(propertyKey)) {
            preferences.getString(propertyKey, null)
        } else {
            var result: String? = null
            try {
                // Calls the static SystemProperties.get(String) through reflection. Storing a null
                // result with putString removes the key, so a null is not cached and the lookup
                // runs again on the next call.
                val systemProperties = Class.forName("android.os.SystemProperties")
                val method = systemProperties.getDeclaredMethod("get", String::class.java)
                result = method.invoke(null, propertyKey) as String?
                preferences.edit().putString(propertyKey, result).apply()
                result
            } catch (e: Exception) {
                // On any reflection failure, the result is null and nothing is cached.
                logger.error("Couldn't find class android.os.SystemProperties", e)
                result
            }

        }
    }

    @WorkerThread
    @JvmStatic
    fun getWebViewUserAgent(context: Context): String {
        // The helper is given the context, the AppComponent class and ComponentResolver, and its
        // result is cast to AppComponent.
        val container =
            invokeWithChecks(
                context,
                "context",
                AppComponent::class.java,
                "clazz",
                ComponentResolver,
                context,
                AppComponent::class.java
            ) as AppComponent
        // blockingGet waits for the WebView version Single, which is why this must run off the
        // main thread. The returned string is the version field of WebViewVersion.
        return (container.webViewComponent.getVersionSingle().blockingGet() as WebViewVersion).version
    }

    /**
     * @return true if at least one account has crash reporting enabled
     */
    @JvmStatic
    fun anyAccountHasFeature(): Boolean {
        // Stops at the first account whose session has crash reporting enabled. It returns false
        // when there are no accounts.
        for (abstractAccount in accountIterator()) {
            val account = abstractAccount as AbstractAccount
            if (account.sessionInfo.isCrashReportingEnabled()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns false without starting App Center if privacy is not agreed, if this is an internal
     * build without the test pref, or if the China network check blocks data. appCenterStarted
     * then stays false so a later call can retry.
     */
    private fun installAppCenter(): Boolean {
        if (!PrivacyUtil.isPrivacyAgreed()) {
            return false
        }

        if (AppLocator.features().isInternalBuild() && !AppPrefs.TestPrefs.reportCrashesOnInternal.value()) {
            return false
        }

        if (ChinaNetworkUtil.needToBlockDataUsage(Evernote.getAppContext())) {
            return false
        }

        try {
            // The listener is set before the service starts. Its forceSend flag is true, so
            // shouldProcess accepts every report whatever the accounts allow.
            Crashes.setListener(CrashListener(true))
            logger.debug("installAppCenter - registered crash listener", null)

            CrashServiceStarter.start(
                Evernote.getInstance(),
                if (Evernote.isCustomBuild()) {
                    "<APP_CENTER_SECRET_CUSTOM>"
                } else {
                    "<APP_CENTER_SECRET>"
                }, Analytics::class.java, Crashes::class.java
            )
            logger.debug("AppCenter - start", null)

            // A one-shot request to send stored crashes. The flag is cleared after use so later
            // starts skip it.
            if (AppPrefs.sendCrashesOnStartup.value()) {
                sendPreviousCrashes(false)
                AppPrefs.sendCrashesOnStartup.setValue(false)
            }

            return true
        } catch (e: Exception) {
            // Any exception during setup leaves App Center marked as not started, so it is retried
            // on the next installCrashHandler call.
            logger.error("Failed to register crash managers!!!!!!", e)
        }

        return false
    }

    /**
     * Install the error reporter. This method should be called at startup in the
     * Application object.
     *
     * @return Always true.
     */
    @JvmStatic
    fun installCrashHandler(): Boolean {
        // Two separate blocks run on the same lock: the first handles the native crash check and
        // the second builds the handler chain. Java monitors are reentrant, so a nested report on
        // this thread can enter the lock again.
        synchronized(lock) {
            if (!nativeHandlerReady) {
                // Set before the report, which calls back here through sendThrowable.
                nativeHandlerReady = true
                // The native crash handler is skipped under Robolectric
                if ("robolectric" == Build.FINGERPRINT) {
                    logger.warn("Running robolectric unit tests, skip setting native crash handler", null)
                } else {
                    // lastException holds the stack text left by an earlier native crash. When it
                    // is non-empty, that crash is reported once at this point.
                    val crashHandler = CrashHandler.instance()
                    crashHandler.ignorePoorBacktraces(true)

                    val stackTrace = crashHandler.lastException
                    if (!TextUtils.isEmpty(stackTrace)) {
                        reportNativeCrash(stackTrace!!)
                    }
                }
            }
        }

        synchronized(lock) {
            // Once the handlers are in place, a repeat call only retries App Center start.
            if (handlersInstalled) {
                if (!appCenterStarted) {
                    appCenterStarted = installAppCenter()
                }
                return true
            }
            // Each handler wraps the current default handler; AppCenter is installed in between.
            Thread.setDefaultUncaughtExceptionHandler(
                FatalExceptionHandler(Thread.getDefaultUncaughtExceptionHandler())
            )
            appCenterStarted = installAppCenter()
            // This wraps whatever handler is the default after App Center has started, so
            // CrashReportingHandler sits outermost and sees uncaught exceptions first.
            Thread.setDefaultUncaughtExceptionHandler(
                CrashReportingHandler(Thread.getDefaultUncaughtExceptionHandler())
            )
            handlersInstalled = true
        }
        return true
    }

    @JvmStatic
    fun isEmulator(): Boolean {
        // Any one of these matches counts as an emulator. Because && binds tighter than ||, both
        // brand and device must start with "generic" for that test to pass.
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT)
    }

    @JvmStatic
    fun isFlowDevice(): Boolean {
        // Lower-cases with the default locale before comparing, so "Flow" and "FLOW" also match.
        return Build.MODEL.toLowerCase() == "flow"
    }

    @JvmStatic
    fun isMarshmallowOrLater(): Boolean {
        // M is API 23; the two checks below use N (API 24) and O (API 26).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    @JvmStatic
    fun isNougatOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    @JvmStatic
    fun isOreoOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    @JvmStatic
    fun isSystemApp(context: Context): Boolean {
        return try {
            val packageName = context.packageName
            val pm = context.packageManager
            val ai = pm.getApplicationInfo(packageName, 0)
            // FLAG_SYSTEM is set for apps installed in the system image. A package that cannot be
            // found counts as not a system app.
            ai.flags and ApplicationInfo.FLAG_SYSTEM != 0
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    /**
     * Checks if the default locale or any of the enabled keyboard input methods is in an RTL locale.
     *
     * @return true if an RTL locale was found
     */
    @Deprecated("")
    @JvmStatic
    fun hasRtlInputMethod(): Boolean {
        // The default locale is checked first, before any input methods are queried.
        if (isRtlLocale(Locale.getDefault())) {
            // for instance, if the phone language is default Arabic
            return true
        }

        val bridge = ClipboardUtils.inputMethods(Evernote.getAppContext())
        val enabledMethods = bridge.inputMethodManager.enabledInputMethodList
        try {
            for (method in enabledMethods) {
                // Passing true also lists implicitly enabled subtypes. A method whose subtype list
                // is null is skipped.
                val subtypes = bridge
                    .inputMethodManager.getEnabledInputMethodSubtypeList(method, true) ?: continue
                for (subtype in subtypes) {
                    try {
                        // Only keyboard subtypes are considered. Exceptions are swallowed per
                        // subtype, so one bad entry does not stop the scan.
                        if (subtype.mode == "keyboard") {
                            val locale = subtype.locale
                            logger.debug("Available input method locale: " + locale, null)
                            if (isRtlLocale(Locale(locale))) {
                                return true
                            }
                        }
                    } catch (e: Exception) {
                    }

                }
            }
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Returns true if the language of a locale is in RTL.
     */
    private fun isRtlLocale(locale: Locale): Boolean {
        // Decides from the first character of displayName, which is written in the default
        // locale's language. A name that begins with a Hebrew or Arabic letter counts as RTL. An
        // empty name or any exception yields false.
        try {
            val displayName = locale.displayName
            if (!TextUtils.isEmpty(displayName)) {
                val directionality = Character.getDirectionality(displayName[0])
                val rtl =
                    directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                            directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                logger.debug("isRTL(): " + locale.toString() + " result:" + rtl, null)

                return rtl
            } else {
                return false
            }
        } catch (e: Exception) {
            logger.error("isRTL(): failed", e)
            return false
        }

    }

    /**
     * A fixed literal, not read from the package info.
     */
    @JvmStatic
    fun getVersionString(): String = "1.0.17(1667)"

    /**
     * Installs the handlers if needed, then tracks the throwable as a crash when [report]
     * is true, otherwise as an analytics event.
     *
     * @param throwable
     */
    @JvmStatic
    fun sendThrowable(throwable: Throwable, report: Boolean) {
        // Install error reporter if it is not installed already.
        installCrashHandler()

        // installCrashHandler has already run at this point. A crash goes to Crashes.trackError
        // without a guard, so its exceptions reach the caller. A non-crash becomes an Analytics
        // event named by throwable.toString(), which is the class name plus the message, and any
        // failure there is only logged.
        if (report) {
            Crashes.trackError(throwable)
        } else {
            try {
                Analytics.trackEvent(throwable.toString())
            } catch (e: Throwable) {
                logger.error("Failed to send exception", e)
            }
        }
    }

    @JvmStatic
    fun shouldBlockDataUsage(): Boolean {
        // Data usage stays blocked until the app has been launched by the user once, and
        // afterwards whenever the China network check says so.
        val context = Evernote.getAppContext()

        // block sending crashes by default
        if (!AppPrefs.appLaunchedByUserOnce.value()) {
            logger.debug("needToBlockDataUsage - app wasn't launched, yet", null)
            return true
        }

        if (ChinaNetworkUtil.needToBlockDataUsage(context)) {
            logger.debug("needToBlockDataUsage - china utils returned true", null)
            return true
        }

        return false
    }

    @JvmStatic
    fun canUseCrashReporter(): Boolean {
        // Returns true unconditionally; canUseCrashListener delegates here.
        return true
    }

    /** Other names that the view, dialog, diagnostics and session helpers use. */
    @JvmStatic
    fun canUseCrashListener(): Boolean = canUseCrashReporter()

    /**
     * The same test as isSystemApp.
     */
    @JvmStatic
    fun isPreloaded(context: Context): Boolean = isSystemApp(context)

    @WorkerThread
    @JvmStatic
    fun getWebViewVersion(context: Context): String = getWebViewUserAgent(context)

    @JvmStatic
    fun getVersionName(): String = getVersionString()

    /**
     * Delegates to CommonUtils.checkNotOnMainThread with a fixed message.
     */
    @JvmStatic
    fun assertNotMainThread() = CommonUtils.checkNotOnMainThread("must not run on the main thread")

    /** Makes sure the error reporter is installed before a call that may fail, as sendThrowable does. */
    @JvmStatic
    fun check() {
        // Has the same effect as installCrashHandler; repeat calls only retry App Center start.
        installCrashHandler()
    }

    /** Whether the device language is written right to left. */
    @JvmStatic
    fun isRtl(): Boolean =
        TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL

    /**
     * Returns true unconditionally, as do canUseNativeHandler and canUseDefaultHandler.
     */
    @JvmStatic
    fun canUseAnalytics(): Boolean {
        return true
    }

    @JvmStatic
    fun canUseNativeHandler(): Boolean {
        return true
    }

    @JvmStatic
    fun canUseDefaultHandler(): Boolean {
        return true
    }

    /**
     * App Center callbacks that log each stage of sending a crash report. The only instance is
     * created in installAppCenter with forceSend set to true.
     */
    private class CrashListener(private val forceSend: Boolean) : AbstractCrashesListener() {

        override fun onBeforeSending(errorReport: ErrorReport) {
            logger.debug("onBeforeSending", null)
        }

        override fun onSendingFailed(errorReport: ErrorReport, exception: Exception) {
            logger.debug("onSendingFailed", null)
        }

        /**
         * A successful send is also recorded as three analytics events marking the previous crash.
         */
        override fun onSendingSucceeded(errorReport: ErrorReport) {
            logger.debug("onSendingSucceeded", null)

            EventTracker2.trackLogEvent("sys_log", "app_crash", "")
            EventTracker2.trackCategoryEvent("crash", "general_crash", "")
            EventTracker2.trackSimpleEvent("previous_instance_crashed")
        }

        override fun shouldProcess(errorReport: ErrorReport): Boolean {
            // Accepts a report when any account allows crash reporting, or whenever forceSend is
            // true.
            return anyAccountHasFeature() || forceSend
        }

        override fun getErrorAttachments(errorReport: ErrorReport): Iterable<ErrorAttachmentLog>? {
            // Returning null attaches nothing to the report.
            return null
        }

        override fun shouldAwaitUserConfirmation(): Boolean {
            // Returning false sends reports without asking the user for confirmation.
            return false
        }
    }

}
