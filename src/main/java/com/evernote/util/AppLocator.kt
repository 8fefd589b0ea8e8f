/*
 * Gives static access to app-wide services from two sources. The first is an installed AppLocator
 * subclass, whose locate methods back accessors such as prefs, httpClient and serviceBinder. The
 * second is an AppComponent resolved from the application context, whose properties back accessors
 * such as accountManager, clock and features. get installs an instance lazily on first use through
 * set, which runs init before publishing it, so callers need not call set first. The component is
 * resolved once and kept until resetComponent. Each accessor only forwards, passing nullable
 * results and context or binder arguments through unchanged.
 */
package com.evernote.util

import android.content.Context
import android.content.SharedPreferences
import android.os.IBinder
import androidx.annotation.VisibleForTesting
import com.evernote.AppComponent
import com.evernote.Evernote
import com.evernote.ServiceBinder
import com.evernote.android.arch.common.clock.Clock
import com.evernote.android.arch.common.visibility.ActivityHolder
import com.evernote.android.collect.availability.CollectPolicy
import com.evernote.android.component.ComponentResolver
import com.evernote.core.process.AppProcess
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.buildprops.ReleaseProperties
import com.evernote.client.AccountManager
import com.evernote.client.SyncEventManager
import com.evernote.client.SyncScheduler
import com.evernote.client.abtest.ExperimentManager
import com.evernote.client.analytics.EventTracker
import com.evernote.provider.SdCardManager
import com.evernote.settings.WorkspaceFlagSet
import com.evernote.ui.workspace.detail.DashboardLoader
import com.evernote.util.condition.HttpService
import com.obnevio.clipper.ClipTaskController
import java.util.concurrent.atomic.AtomicReference
import com.evernote.client.AbstractAccount

/**
 * Provide global access to objects that normally must be accessed
 * through a context.
 */
abstract class AppLocator {

    /**
     * set calls this on the instance before storing it, so get never returns an instance whose
     * init has not finished.
     */
    abstract fun init()

    /**
     * May return null; purchaseClient hands the null on unchanged, as httpClient and
     * webClipController do for their nullable locate methods.
     */
    abstract fun locateENPurchaseServiceClient(): ENPurchaseServiceClient?

    abstract fun locateGoogleAnalytics(context: Context): com.google.android.gms.analytics.GoogleAnalytics

    abstract fun locateHttpClient(): HttpService?

    abstract fun locatePreferences(): SharedPreferences

    abstract fun locateReleaseProperties(): ReleaseProperties

    abstract fun locateSDCardManager(context: Context): SdCardManager

    abstract fun locateServiceBinder(): ServiceBinder

    abstract fun locateTestPreferences(): SharedPreferences

    /**
     * Turns the binder of a connected service into the billing interface;
     * googleInAppBillingService forwards the caller's binder here.
     */
    abstract fun locateGoogleInAppBillingService(service: IBinder): com.android.vending.billing.IInAppBillingService

    abstract fun locatePreferencesHelper(): WorkspaceFlagSet

    abstract fun locateWebClipController(): ClipTaskController?

    abstract fun locateForegroundSyncManager(): SyncScheduler

    abstract fun locateSplitTesting(): ExperimentManager

    abstract fun locateCollectAvailableHelper(): CollectPolicy

    abstract fun locateVisibilityTracker(): ActivityHolder

    abstract fun locateEvernoteProcess(): AppProcess

    companion object {

        /**
         * Filled by getAppComponent on first use and cleared by resetComponent; it is kept apart
         * from INSTANCE and not touched by set or get.
         */
        private var appComponent = null as AppComponent?

        private val INSTANCE = AtomicReference<AppLocator>()

        @JvmStatic
        fun prefs(): WorkspaceFlagSet {
            return get().locatePreferencesHelper()
        }

        /**
         * Return the current account.
         */
        @JvmStatic
        fun defaultAccount(): AbstractAccount {
            // Goes through the resolved component's account manager rather than the installed
            // locator, so it does not need an instance in INSTANCE.
            return accountManager().currentAccount
        }

        @JvmStatic
        fun foregroundSync(): SyncScheduler {
            return get().locateForegroundSyncManager()
        }

        /**
         * Running init and publishing the instance happen under the lock that get takes, so two
         * callers cannot initialise it at the same time and no caller gets it before init is done.
         */
        @JvmStatic
        @Synchronized
        fun set(globals: AppLocator) {
            // init runs first, so an exception from it leaves INSTANCE as it was and the failed
            // instance is never published.
            globals.init()
            INSTANCE.set(globals)
        }

        @JvmStatic
        fun get(): AppLocator {
            // Fast path: once an instance is installed, the atomic read returns it without taking
            // any lock.
            var globalServices = INSTANCE.get()
            if (globalServices == null) {
                synchronized(this) {
                    // Read again under the lock, because another thread may have installed an
                    // instance between the first read and entering this block.
                    globalServices = INSTANCE.get()
                    if (globalServices == null) {
                        // With nothing installed, the result of the static getGlobals call is
                        // installed through set, which runs its init; a null result fails with a
                        // NullPointerException at the !! below.
                        globalServices = Evernote.getGlobals()
                        AppLocator.set(globalServices!!)
                    }
                }
            }
            return globalServices!!
        }

        @VisibleForTesting
        @JvmStatic
        fun resetComponent() {
            // Only the component cache is cleared; an installed AppLocator stays in INSTANCE.
            appComponent = null
        }

        private fun getAppComponent(): AppComponent {
            if (appComponent == null) {
                // Double-checked on the class object, a different lock from the one set and get
                // use; the first caller resolves the component from the application context and
                // later calls reuse it.
                synchronized(AppLocator::class.java) {
                    if (appComponent == null) {
                        appComponent = ComponentResolver.find(Evernote.getAppContext(), AppComponent::class.java)
                    }
                }
            }
            return appComponent!!
        }

        @JvmStatic
        fun httpClient(): HttpService? {
            return get().locateHttpClient()
        }

        @JvmStatic
        fun purchaseClient(): ENPurchaseServiceClient? {
            return get().locateENPurchaseServiceClient()
        }

        @JvmStatic
        fun cookieUtil(): AuthCookieManager {
            // This accessor and the others that call getAppComponent read a property of the
            // resolved component, not a locate method of the installed locator.
            return getAppComponent().util
        }

        @JvmStatic
        fun splitTest(): ExperimentManager {
            return get().locateSplitTesting()
        }

        @JvmStatic
        fun googleInAppBillingService(service: IBinder): com.android.vending.billing.IInAppBillingService {
            return get().locateGoogleInAppBillingService(service)
        }

        @JvmStatic
        fun collectAvailableHelper(): CollectPolicy {
            return get().locateCollectAvailableHelper()
        }

        @JvmStatic
        fun webClipController(): ClipTaskController? {
            return get().locateWebClipController()
        }

        @JvmStatic
        fun serviceBinder(): ServiceBinder {
            return get().locateServiceBinder()
        }

        @JvmStatic
        fun googleAnalytics(context: Context): com.google.android.gms.analytics.GoogleAnalytics {
            return get().locateGoogleAnalytics(context)
        }

        @JvmStatic
        fun testPrefs(): SharedPreferences {
            return get().locateTestPreferences()
        }

        @JvmStatic
        fun releaseProperties(): ReleaseProperties {
            return get().locateReleaseProperties()
        }

        @JvmStatic
        fun evernoteProcess(): AppProcess {
            return get().locateEvernoteProcess()
        }

        @JvmStatic
        fun tracker(): EventTracker {
            return getAppComponent().syncComponent
        }

        @JvmStatic
        fun syncEventSender(): SyncEventManager {
            return getAppComponent().session
        }

        @JvmStatic
        fun accountManager(): AccountManager {
            return getAppComponent().clientComponent
        }

        @JvmStatic
        fun clock(): Clock {
            return getAppComponent().commonComponent
        }

        @JvmStatic
        fun dashboardLoader(): DashboardLoader {
            return getAppComponent().workspaceDetailComponent
        }

        @JvmStatic
        fun file(): StoragePaths {
            return getAppComponent().file
        }

        /**
         * The caller's context goes straight to the implementation, as it does in googleAnalytics.
         */
        @JvmStatic
        fun sdCardManager(context: Context): SdCardManager {
            return get().locateSDCardManager(context)
        }

        @JvmStatic
        fun visibility(): ActivityHolder {
            return get().locateVisibilityTracker()
        }

        @JvmStatic
        fun features(): Features {
            return getAppComponent().features
        }

    }
}
