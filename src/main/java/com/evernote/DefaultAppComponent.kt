/*
 * Assembles the application-wide services and hands them out through the AppComponent properties,
 * factory-style methods and inject methods, which set fields on the Application, fragments, a
 * content provider and the crash handler. Each service sits in a private provider field. A service
 * that needs another calls that provider's get() inside its own lambda, so its inputs are fetched
 * when the lambda runs, not when the fields are initialized. Account-scoped objects need a second
 * step: accountComponentFactory() returns a factory that must be given an AbstractAccount before
 * build(), and the resulting component injects from that account's data.
 */
package com.evernote

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.ProcessFactory
import com.evernote.android.arch.appstart.ProcessResolver
import com.evernote.android.arch.appstart.VersionCodeProvider
import com.evernote.android.arch.common.clock.Clock
import com.evernote.android.arch.common.clock.DefaultClock
import com.evernote.android.arch.common.clock.MimeTypeResolver
import com.evernote.android.arch.rx.binding.ConnectivityObservable
import com.evernote.android.arch.rx.binding.ConnectivityObserverFactory
import com.evernote.android.ce.webview.SchedulingWebViewCreator
import com.evernote.android.ce.webview.WebViewVersionChecker
import com.evernote.android.log.LogFilesProvider
import com.evernote.android.log.LogHelperFactory
import com.evernote.android.log.LogManager
import com.evernote.android.log.LogServiceFactory
import com.evernote.android.permission.sharing.DefaultSharingAdapter
import com.evernote.android.permission.sharing.SharingAdapter
import com.evernote.android.permission.sharing.SharingContentProvider
import com.evernote.android.permission.sharing.SharingUriResolver
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticatorFactory
import com.evernote.android.ui.pinlock.biometrics.BiometricPromptAuthenticator
import com.evernote.android.ui.pinlock.biometrics.DeviceFingerprintAuthenticator
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountComponent
import com.evernote.client.AccountManager
import com.evernote.client.SyncEventManager
import com.evernote.client.SyncEventManagerImpl
import com.evernote.client.analytics.EventTracker
import com.evernote.client.analytics.EventTrackerImpl
import com.evernote.di.factory.EditorManager
import com.evernote.di.provides.ReleaseType
import com.evernote.messages.EvernoteGCM
import com.evernote.messages.MessageManager
import com.evernote.android.ce.webview.CeWebView
import com.evernote.notifications.NotificationChannelManager
import com.evernote.provider.ThirdPartyIntegrationProvider
import com.evernote.settings.PrefsCleaner
import com.evernote.storage.StorageManager
import com.evernote.ui.HomeActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.pinlock.biometrics.PinLockFingerprintEnabledValue
import com.evernote.ui.securitypreference.SecurityPreferenceFragment
import com.evernote.ui.workspace.detail.DashboardLoader
import com.evernote.util.AppLocator
import com.evernote.util.AuthCookieManager
import com.evernote.util.DefaultServiceLocator
import com.evernote.util.DefaultStoragePaths
import com.evernote.util.FeatureChecker
import com.evernote.util.Features
import com.evernote.util.StoragePaths
import com.evernote.util.crash.FatalExceptionHandler
import com.evernote.android.log.LogFlusher
import app.inject.DoubleCheck
import app.inject.InstanceFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Random
import javax.inject.Provider

/**
 * Hand-written dependency graph for the app. Objects wrapped in DoubleCheck.provider are built at
 * most once per DefaultAppComponent instance and then shared; objects built inline in a getter are
 * created again on each call. Construction happens only through AppComponentBuilder.build(), which
 * rejects a missing Application.
 */
class DefaultAppComponent private constructor(builder: AppComponentBuilder) : AppComponent {

    /**
     * The constructor is private and only AppComponentBuilder.build() calls it, after its own null
     * check, so the !! does not throw. The value is copied here, so later changes to the builder
     * do not reach this component.
     */
    private val application: Application = builder.application!!

    private val applicationProvider: Provider<Application> = InstanceFactory.of(application)

    /**
     * Hands out the Application itself as the Context. LogFilesProvider,
     * ConnectivityObserverFactory and LogServiceFactory all receive this same provider.
     */
    private val contextProvider: Provider<Context> = Provider { application }

    /**
     * ProcessFactory gets the resolver, backed by the ActivityManager, through a provider. The
     * DoubleCheck wrapper keeps the first AppProcess it yields, so appProcess(),
     * versionCodeProvider() and the log helper in logManagerProvider all see that same value.
     */
    private val appProcessProvider: Provider<AppProcess> = DoubleCheck.provider(ProcessFactory(Provider {
        ProcessResolver(application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    }))

    private val logFilesProvider = DoubleCheck.provider(LogFilesProvider(contextProvider))

    // The log manager writes the current process's log file, found through the log helper.
    @Suppress("UNCHECKED_CAST")
    private val logManagerProvider: Provider<LogManager> = DoubleCheck.provider(Provider {
        // LogServiceFactory is used as a provider and its get() runs inside this lambda, so the
        // LogManager is created on the first logManagerProvider.get(), for example from
        // getLogManager() or attach(). The log-files provider is passed as a map from AppProcess
        // to File through an unchecked cast, which the Suppress covers.
        LogServiceFactory(contextProvider,
                LogHelperFactory(appProcessProvider, logFilesProvider as Provider<Map<AppProcess, java.io.File>>) as Provider<com.evernote.android.log.FileTreeFactory>,
                Provider { ReleaseType.CURRENT },
                logFilesProvider as Provider<Map<AppProcess, java.io.File>>,
                Provider { Schedulers.io() }).get() as LogManager
    })

    private val storagePathsProvider: Provider<StoragePaths> = DoubleCheck.provider(Provider { DefaultStoragePaths(application) })

    private val authCookieManagerProvider: Provider<AuthCookieManager> = DoubleCheck.provider(Provider { AuthCookieManager() })

    /**
     * This is the account library's manager, a different class from the client AccountManager
     * below. Its one cached instance goes into the client AccountManager and into the PrefsCleaner
     * that attach() gives the crash handler.
     */
    private val accountProvider = DoubleCheck.provider(Provider { com.evernote.android.account.AccountManager() })

    private val accountManagerProvider: Provider<AccountManager> = DoubleCheck.provider(Provider {
        // Pulls the cached account, storage-path and cookie managers, so the first call here also
        // builds those. The StorageManager and NotificationChannelManager are constructed here and
        // are not shared with any other provider in this class.
        AccountManager(application,
                MessageManager.getInstance(),
                StorageManager(),
                accountProvider.get(),
                NotificationChannelManager(),
                storagePathsProvider.get(),
                authCookieManagerProvider.get())
    })

    // The fingerprint feature asks the checker's authenticator whether the device supports it.
    private val featuresProvider: Provider<Features> = DoubleCheck.provider(Provider {
        // Inside the lambda, this is the DefaultAppComponent, because a Kotlin lambda has no
        // receiver of its own. The checker is cached, so biometricAuthenticator() runs once for
        // it, and that authenticator is a different instance from the one
        // inject(SecurityPreferenceFragment) sets.
        FeatureChecker(application, this).apply { biometrics = biometricAuthenticator() } })

    private val gcmProvider: Provider<EvernoteGCM> = DoubleCheck.provider(Provider { EvernoteGCM() })

    private val syncEventManagerProvider: Provider<SyncEventManager> = DoubleCheck.provider(Provider { SyncEventManagerImpl() })

    private val connectivityProvider: Provider<ConnectivityObservable> = DoubleCheck.provider(ConnectivityObserverFactory(contextProvider))

    private val dashboardLoaderProvider: Provider<DashboardLoader> = DoubleCheck.provider(Provider {
        // Reads the cached AccountManager, AuthCookieManager and Features, so the first dashboard
        // load also builds any of those that nothing has asked for yet.
        DashboardLoader(accountManagerProvider.get(), authCookieManagerProvider.get(), DefaultClock, DefaultClock, featuresProvider.get())
    })

    private val eventTrackerProvider: Provider<EventTracker> = DoubleCheck.provider(Provider { EventTrackerImpl(Random(), DefaultClock) })

    private val webViewVersionCheckerProvider: Provider<WebViewVersionChecker> = DoubleCheck.provider(Provider {
        // The checker and the SchedulingWebViewCreator inside it are both given the Android
        // main-thread scheduler.
        WebViewVersionChecker(application, SchedulingWebViewCreator(application, AndroidSchedulers.mainThread()), AndroidSchedulers.mainThread())
    })

    /**
     * One adapter serves both SharingUriResolver and, through the DoubleCheck.lazy in
     * inject(SharingContentProvider), the content provider. Both therefore see the same instance,
     * built over the shared client AccountManager.
     */
    private val sharingAdapterProvider: Provider<SharingAdapter> = DoubleCheck.provider(Provider { DefaultSharingAdapter(accountManagerProvider.get()) })

    private val sharingUriResolverProvider: Provider<SharingUriResolver> = DoubleCheck.provider(Provider {
        SharingUriResolver(application, DefaultClock, MimeTypeResolver, sharingAdapterProvider.get())
    })

    private val editorManagerProvider: Provider<EditorManager> = DoubleCheck.provider(Provider {
        // Reuses the cached WebViewVersionChecker that webViewComponent also returns.
        // RecognizerSettings is created only for this EditorManager.
        EditorManager(application, webViewVersionCheckerProvider.get(), ReleaseType.CURRENT, RecognizerSettings())
    })

    /**
     * The same formatter goes to the formatter property and to each NotebookFragment through
     * onNotebookFragment().
     */
    private val pluralFormatterProvider: Provider<PluralFormatter> = DoubleCheck.provider(Provider { PluralFormatter(application) })

    /**
     * Each property calls its provider on every read rather than storing a result, so it returns
     * the cached instance. commonComponent returns the DefaultClock object directly.
     */
    override val features: Features get() = featuresProvider.get()
    override val gcm: EvernoteGCM get() = gcmProvider.get()
    override val file: StoragePaths get() = storagePathsProvider.get()
    override val util: AuthCookieManager get() = authCookieManagerProvider.get()
    override val session: SyncEventManager get() = syncEventManagerProvider.get()
    override val clientComponent: AccountManager get() = accountManagerProvider.get()
    override val commonComponent: Clock get() = DefaultClock
    override val rxBindingComponent: ConnectivityObservable get() = connectivityProvider.get()
    override val workspaceDetailComponent: DashboardLoader get() = dashboardLoaderProvider.get()
    override val syncComponent: EventTracker get() = eventTrackerProvider.get()
    override val webViewComponent: WebViewVersionChecker get() = webViewVersionCheckerProvider.get()
    override val sharingComponent: SharingUriResolver get() = sharingUriResolverProvider.get()
    override val storeComponent: EditorManager get() = editorManagerProvider.get()
    override val formatter: PluralFormatter get() = pluralFormatterProvider.get()

    override fun appProcess(): AppProcess = appProcessProvider.get()

    /**
     * A new VersionCodeProvider is made on each call, always around the one cached AppProcess.
     */
    override fun versionCodeProvider(): VersionCodeProvider = VersionCodeProvider(application, appProcess())

    override fun getLogManager(): LogManager = logManagerProvider.get()

    /**
     * Each call wraps the cached LogManager in a new LogFlusher. The call builds the LogManager if
     * that has not happened yet.
     */
    override fun logFlusher(): LogFlusher = LogFlusher(getLogManager())

    /** The Application gets the notification channels that its start-up thread sets up. */
    override fun inject(evernote: Evernote) {
        // This NotificationChannelManager is a new one, separate from the instance the
        // AccountManager provider creates.
        evernote.notificationHelper = NotificationChannelManager()
    }

    /** The locator becomes the one that AppLocator hands out. */
    override fun register(serviceLocator: DefaultServiceLocator) {
        AppLocator.set(serviceLocator)
    }

    /**
     * Each call starts a separate factory; the component it builds is scoped to the account that
     * was bound with account(), which must happen before build().
     */
    override fun accountComponentFactory(): AccountComponent.Factory = AccountComponentFactory()

    override fun attach(crashHandler: FatalExceptionHandler) {
        // The cleaner shares the cached manager from the account library. The call to logFlusher()
        // builds the log manager graph here if nothing else has asked for it yet.
        crashHandler.cleaner = PrefsCleaner(application, accountProvider.get())
        crashHandler.logFlusher = logFlusher()
    }

    /** The fragment gets a new authenticator, not one shared with another screen. */
    override fun inject(fragment: SecurityPreferenceFragment) {
        fragment.fingerprintManager = biometricAuthenticator()
    }

    /**
     * Builds new prompt and fingerprint crypto-object factories and a new enabled-value holder on
     * every call, so each caller gets its own authenticator.
     */
    private fun biometricAuthenticator() = BiometricAuthenticatorFactory.createBiometricAuthenticator(application,
            BiometricPromptAuthenticator.PromptCryptoObjectFactory(),
            DeviceFingerprintAuthenticator.FingerprintCryptoObjectFactory(),
            PinLockFingerprintEnabledValue())

    /** Both fields are lazy, so nothing is resolved until the provider first uses them. */
    override fun inject(provider: SharingContentProvider) {
        provider.mimeTypeFinder = DoubleCheck.lazy(Provider { MimeTypeResolver })
        provider.fileSharingAppAdapter = DoubleCheck.lazy(sharingAdapterProvider)
    }

    /** Nothing is injected into the editor's web view here. */
    override fun attachWebView(webView: CeWebView) {
    }

    /** Nothing is injected into HomeActivity here. */
    override fun onHomeActivity(homeActivity: HomeActivity) {
    }

    /** Nothing is injected into LandingActivity here. */
    override fun setLandingActivity(activity: LandingActivity) {
    }

    override fun onNotebookFragment(notebookFragment: NotebookFragment) {
        notebookFragment.pluralFormatter = pluralFormatterProvider.get()
    }

    /** Nothing is injected into NoteListFragment here. */
    override fun onNoteListFragment(noteListFragment: NoteListFragment) {
    }

    /** Nothing is injected into SplitTestPreferenceActivity here. */
    override fun onSplitTestPreference(preference: SplitTestPreferenceActivity) {
    }

    /**
     * Holds the account between account() and build(). Calling account() again replaces it.
     * build() may be called more than once, each time giving a new AccountComponentImpl for the
     * account currently held.
     */
    private inner class AccountComponentFactory : AccountComponent.Factory {
        private var account: AbstractAccount? = null

        override fun account(account: AbstractAccount): AccountComponent.Factory {
            this.account = account
            return this
        }

        /** Throws IllegalStateException if account() was never called. */
        override fun build(): AccountComponent {
            val account = this.account ?: throw IllegalStateException(AbstractAccount::class.java.canonicalName + " must be set")
            return AccountComponentImpl(account)
        }
    }

    /** The account's own graph: its providers read the account's database and files. */
    private inner class AccountComponentImpl(private val account: AbstractAccount) : AccountComponent {
        override fun inject(provider: ThirdPartyIntegrationProvider) {
            // The linked-note provider is read only when the lazy is first used, while the
            // readable database is fetched right away, during inject.
            provider.fileHelper = DoubleCheck.lazy(Provider { account.linkedNoteProvider })
            provider.database = account.getDatabase().readableDatabase
        }
    }

    /**
     * application is a public var that the component's constructor reads directly. setApplication
     * returns the builder itself so calls can chain.
     */
    internal class AppComponentBuilder : AppComponent.Builder {
        var application: Application? = null


        override fun setApplication(application: Application): AppComponent.Builder {
            this.application = application
            return this
        }

        /**
         * Throws IllegalStateException naming Application if setApplication was never called. Each
         * call to build() creates a new, independent graph with its own singletons.
         */
        override fun build(): AppComponent {
            if (application == null) {
                throw IllegalStateException(Application::class.java.canonicalName + " must be set")
            }
            return DefaultAppComponent(this)
        }
    }


}
