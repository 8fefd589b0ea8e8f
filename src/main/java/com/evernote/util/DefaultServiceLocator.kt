package com.evernote.util

import android.content.Context
import android.content.SharedPreferences
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.ServiceBinder
import com.evernote.android.arch.common.clock.DefaultClock
import com.evernote.android.arch.common.visibility.ActivityHolder
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.availability.CollectAvailabilityChecker
import com.evernote.android.collect.availability.CollectPolicy
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.buildprops.ReleaseProperties
import com.evernote.client.SyncScheduler
import com.evernote.client.abtest.Experiment
import com.evernote.client.abtest.ExperimentManager
import com.evernote.client.abtest.TestGroupProvider
import com.evernote.core.process.AppProcess
import com.evernote.di.provides.ReleaseType
import com.evernote.provider.SdCardManager
import com.evernote.settings.CollectFlags
import com.evernote.settings.WorkspaceFlagSet
import com.evernote.settings.WorkspaceFlags
import com.evernote.util.condition.HttpService
import com.google.android.gms.analytics.GoogleAnalytics
import com.obnevio.clipper.ClipTaskController
import com.obnevio.clipper.WebViewClipper

/**
 * The app's service locator: each service is made on first use from the Application and kept.
 */
object DefaultServiceLocator : AppLocator() {

    private val context: Context
        get() = Evernote.getAppContext()

    @Volatile
    private var httpService: HttpService? = null

    private val activityTracker by lazy { ActivityLifecycleTracker(Evernote.getInstance()) }

    private val syncScheduler by lazy {
        // The scheduler runs its retries through a handler: SyncScheduler posts them to a HandlerScheduler.
        SyncScheduler(HandlerScheduler(android.os.Looper.getMainLooper()), context, Clock.SYSTEM, RandomSource.DEFAULT)
    }

    private val serviceBinder by lazy { ServiceBinder() }

    private val appProcess by lazy { AppProcess(context) }

    private val collectPolicy: CollectPolicy by lazy {
        CollectAvailabilityChecker(accountManager(), TestGroupProvider(Experiment.COLLECT_TEST), DefaultClock,
                CollectManager.getOrCreate(context).storage, CollectFlags, ReleaseType.CURRENT)
    }

    /** Starts tracking the activities from the first use of the locator on. */
    override fun init() {
        activityTracker
    }

    /** Drops the HTTP service, so the next use builds it with the current client settings. */
    fun reloadHttpClient() {
        httpService = null
    }

    /** No purchase service is bound in this build. */
    override fun locateENPurchaseServiceClient(): ENPurchaseServiceClient? = null

    override fun locateGoogleAnalytics(context: Context): GoogleAnalytics = GoogleAnalytics.getInstance(context)

    override fun locateHttpClient(): HttpService? {
        return httpService ?: synchronized(this) {
            httpService ?: HttpService().also { httpService = it }
        }
    }

    override fun locatePreferences(): SharedPreferences = Prefs.getDefaultPrefs()

    override fun locateReleaseProperties(): ReleaseProperties = ReleaseProperties.getInstance(context)

    override fun locateSDCardManager(context: Context): SdCardManager = SdCardManager(context)

    override fun locateServiceBinder(): ServiceBinder = serviceBinder

    override fun locateTestPreferences(): SharedPreferences = Prefs.getTestPrefs()

    override fun locateGoogleInAppBillingService(service: IBinder): IInAppBillingService =
            IInAppBillingService.Stub.asInterface(service)

    override fun locatePreferencesHelper(): WorkspaceFlagSet = WorkspaceFlags

    /** One clip controller serves every clip: it queues them and shuts its web view down once the
     * queue is empty. */
    private val webClipController by lazy { ClipTaskController(WebViewClipper(context)) }

    override fun locateWebClipController(): ClipTaskController? = webClipController

    override fun locateForegroundSyncManager(): SyncScheduler = syncScheduler

    override fun locateSplitTesting(): ExperimentManager = ExperimentManager.getInstance()

    override fun locateCollectAvailableHelper(): CollectPolicy = collectPolicy

    override fun locateVisibilityTracker(): ActivityHolder = activityTracker

    override fun locateEvernoteProcess(): AppProcess = appProcess
}
