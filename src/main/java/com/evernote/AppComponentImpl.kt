/*
 * Builds the app-wide object graph from one Application. AppComponentBuilder takes the
 * Application, and the init block wires every provider in dependency order. The overridden methods
 * then either return shared objects or set fields on activities, fragments, receivers and content
 * providers. Most dependencies sit behind DoubleCheck.provider and are read with get() when a
 * method runs; a few are held as plain objects, such as AppStartManager, BiometricsModule,
 * NetworkModule, ApiModule, ApiServiceProvider and EditorDataSource. Per-account graphs come from
 * newAccountSubcomponentBuilder, and that account graph builds the screen-level subcomponents.
 * Every builder's build() throws IllegalStateException when a required value is unset, so its
 * setters must run before build().
 */
package com.evernote

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.evernote.android.account.AccountAppStartedReceiver
import com.evernote.android.account.AccountManager
import com.evernote.android.account.AccountManagerFactory
import com.evernote.android.account.info.AccountInfo
import com.evernote.android.account.info.AccountInfoFactory
import com.evernote.android.arch.appstart.AppConfig
import com.evernote.android.arch.appstart.AppConfigFactory
import com.evernote.android.arch.appstart.AppStartInitializer
import com.evernote.android.arch.appstart.AppStartInitializerFactory
import com.evernote.android.arch.appstart.AppStartManager
import com.evernote.android.arch.appstart.AppStartState
import com.evernote.android.arch.common.DispatcherMapFactory
import com.evernote.android.arch.common.DispatcherResolver
import com.evernote.android.arch.common.DispatcherResolverFactory
import com.evernote.android.arch.common.dispatch.BackgroundDispatcher
import com.evernote.android.arch.common.schedulers.BackgroundSchedulerFactory
import com.evernote.android.arch.common.schedulers.DefaultSchedulerProvider
import com.evernote.android.arch.common.schedulers.DiskSchedulerFactory
import com.evernote.android.arch.common.schedulers.MainSchedulerFactory
import com.evernote.android.arch.common.schedulers.SchedulerProvider
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory
import com.evernote.android.arch.rx.binding.RxBinder
import com.evernote.android.arch.rx.binding.RxBinderFactory
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeJavascriptEventParserFactory
import com.evernote.android.ce.formdialogrequest.ActivityFinisher
import com.evernote.android.ce.formdialogrequest.FormDialogCommandHandlerFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.formdialogrequest.FormDialogRequestSubcomponent
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModel
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModelFactory
import com.evernote.android.ce.javascript.bridge.CeJsBridge
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapterFactory
import com.evernote.android.ce.javascript.bridge.CeJsBridgeFactory
import com.evernote.android.ce.javascript.bridge.CeJsBridgeHandler
import com.evernote.android.ce.javascript.bridge.CeJsBridgeModule
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer_Factory
import com.evernote.android.ce.webview.CeWebViewFactory
import com.evernote.android.ce.webview.CeWebViewFactoryFactory
import com.evernote.android.ce.webview.CeWebViewPool
import com.evernote.android.ce.webview.CeWebViewPoolFactory
import com.evernote.android.log.DirectoryMapFactory
import com.evernote.android.log.LogManager
import com.evernote.android.log.LogManagerFactory
import com.evernote.android.log.Logger
import com.evernote.android.log.LoggerFactory
import com.evernote.android.multishotcamera.magic.MagicCameraActivityComponent
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity_MembersInjector
import com.evernote.android.permission.sharing.SharingComponent
import com.evernote.android.permission.sharing.SharingComponentFactory
import com.evernote.android.permission.sharing.SharingContentProvider
import com.evernote.android.permission.sharing.SharingManager
import com.evernote.android.permission.sharing.SharingManagerFactory
import com.evernote.android.plurals.PluralsManager
import com.evernote.android.plurals.PluralsManagerFactory
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator
import com.evernote.android.ui.pinlock.biometrics.BiometricPromptAuthenticatorFactory
import com.evernote.android.ui.pinlock.biometrics.BiometricsModule
import com.evernote.android.ui.pinlock.biometrics.FingerprintManagerAuthenticatorFactory
import com.evernote.android.ui.pinlock.biometrics.FingerprintSubjectHolderFactory
import com.evernote.android.ui.pinlock.biometrics.PinLockFingerprintEnabled
import com.evernote.android.ui.pinlock.biometrics.platform.PlatformAuthenticator
import com.evernote.client.Account
import com.evernote.client.AccountDatabaseHelper
import com.evernote.client.AccountInfoResolver
import com.evernote.client.AccountInfoResolverFactory
import com.evernote.client.AccountResolver
import com.evernote.client.AccountSession
import com.evernote.client.AccountSessionFactory
import com.evernote.client.AccountSessionHelper
import com.evernote.client.AccountSubcomponent
import com.evernote.client.AccountSyncSettings
import com.evernote.client.SessionStoreHelper
import com.evernote.client.session.UserSession
import com.evernote.client.session.UserSessionManager
import com.evernote.client.session.UserSessionManagerFactory
import com.evernote.cookie.CookieStore
import com.evernote.cookie.CookieStoreFactory
import com.evernote.messages.EvernoteGCM
import com.evernote.messages.EvernoteGCMFactory
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialMessageHandlerFactory
import com.evernote.messages.InterstitialSubcomponent
import com.evernote.messages.card.HvaCarouselPageFragment
import com.evernote.messages.card.HvaCarouselPresenterFactory
import com.evernote.messages.card.HvaCarouselSubcomponent
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModelFactory
import com.evernote.messaging.ClaimContactUriBrokerActivity
import com.evernote.messaging.ClaimContactUriBrokerActivityInjector
import com.evernote.messaging.MessagingService
import com.evernote.messaging.MessagingServiceFactory
import com.evernote.messaging.notesoverview.SharedWithMeFragment
import com.evernote.messaging.notesoverview.SharedWithMeRepository
import com.evernote.messaging.notesoverview.SharedWithMeRepositoryFactory
import com.evernote.messaging.notesoverview.SharedWithMeSession
import com.evernote.messaging.notesoverview.SharedWithMeSessionFactory
import com.evernote.messaging.notesoverview.SharedWithMeSubcomponent
import com.evernote.messaging.notesoverview.SharedWithMeViewModel
import com.evernote.messaging.notesoverview.SharedWithMeViewModelFactory
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterSubcomponent
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModelFactory
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.RichTextComposerCeInjector
import com.evernote.note.composer.richtext.script.CeWebView
import com.evernote.note.composer.richtext.script.CeWebViewInjector
import com.evernote.notifications.NotificationManager
import com.evernote.notifications.NotificationManagerFactory
import com.evernote.preferences.AccountUtilFactory
import com.evernote.preferences.AppSettings
import com.evernote.preferences.AppSettingsFactory
import com.evernote.provider.ThirdPartyIntegrationProvider
import com.evernote.shared.app.EditorComponent
import com.evernote.shared.app.EditorDataSource
import com.evernote.shared.app.account.AccountInfoStore
import com.evernote.shared.app.account.AccountInfoStoreFactory
import com.evernote.shared.app.api.ApiModule
import com.evernote.shared.app.api.ApiServiceProvider
import com.evernote.shared.app.api.NetworkInfo
import com.evernote.shared.app.api.NetworkModule
import com.evernote.shared.app.api.TemplateGalleryStore
import com.evernote.shared.app.api.TemplateGalleryStoreFactory
import com.evernote.shared.app.javascript.component.EditorBridgeSubcomponent
import com.evernote.shared.app.web.config.ServiceConfig
import com.evernote.shared.app.web.config.ServiceConfigFactory
import com.evernote.shared.inject.context.AppContextModule
import com.evernote.shared.inject.json.MoshiFactory
import com.evernote.shared.inject.release.ReleaseTypeModule
import com.evernote.shared.inject.threading.schedulers.ComputationSchedulerFactory
import com.evernote.di.lazy.IoSchedulerFactory
import com.evernote.shared.inject.threading.schedulers.MainThreadSchedulerFactory
import com.evernote.shared.inject.threading.schedulers.MainThreadSchedulerModule
import com.evernote.shared.network.http.CookieJarFactory
import com.evernote.shared.network.http.api.ApiFactory
import com.evernote.shared.network.http.api.ApiFactoryFactory
import com.evernote.shared.network.http.session.SessionProvider
import com.evernote.shared.network.http.session.SessionProviderFactory
import com.evernote.shared.pinlock.fingerprint.FingerprintSubjectHolder
import com.evernote.storage.Storage
import com.evernote.storage.StorageFactory
import com.evernote.sync.SyncEngine
import com.evernote.sync.SyncEngineFactory
import com.evernote.ui.HomeActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.NoteListFragmentInjector
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.landing.LandingActivityInjector
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.notebook.NotebookFragmentInjector
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockActivity_FingerprintFragment_MembersInjector
import com.evernote.ui.pinlock.PinLockActivity_MembersInjector
import com.evernote.ui.pinlock.biometrics.BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory
import com.evernote.ui.securitypreference.SecurityPreferenceFragment
import com.evernote.ui.templates.gallery.TemplateAnalytics
import com.evernote.ui.templates.gallery.TemplateApplier
import com.evernote.ui.templates.gallery.TemplateGalleryAnalytics
import com.evernote.ui.templates.gallery.TemplateGalleryFragment
import com.evernote.ui.templates.gallery.TemplateGalleryRepository
import com.evernote.ui.templates.gallery.TemplateGalleryState
import com.evernote.ui.templates.gallery.TemplateGalleryStateFactory
import com.evernote.ui.templates.gallery.TemplateGallerySubcomponent
import com.evernote.ui.templates.gallery.TemplateGalleryViewModel
import com.evernote.ui.templates.gallery.TemplateGalleryViewModelFactory
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModelFactory
import com.evernote.ui.workspace.detail.FragmentStateHelper
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailManager
import com.evernote.ui.workspace.detail.WorkspaceDetailManagerFactory
import com.evernote.ui.workspace.detail.WorkspaceDetailSubcomponent
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModelFactory
import com.evernote.util.AccountSourceFactory
import com.evernote.util.BackgroundDispatcherFactory
import com.evernote.util.DefaultCacheFactory
import com.evernote.util.DeviceInfo
import com.evernote.util.DeviceInfoFactory
import com.evernote.util.FeatureFlags
import com.evernote.util.NotificationHelper
import com.evernote.util.NotificationUtils
import com.evernote.util.NotificationUtilsFactory
import com.evernote.util.StorageUtilFactory
import com.evernote.util.SyncJobHelper
import com.evernote.util.SyncJobHelperInjector
import com.evernote.util.ThreadUtil
import com.evernote.util.ThreadUtilFactory
import com.evernote.util.crash.CrashReportSender
import com.evernote.util.crash.CrashReportSenderInjector
import com.google.common.collect.ImmutableMap
import com.squareup.moshi.t
import app.inject.DoubleCheck
import app.inject.InstanceFactory
import java.io.File
import javax.inject.Provider

/**
 * The constructor is private, so in this file only AppComponentBuilder.build() creates an
 * instance, and it does so after checking that an Application was set. All wiring happens in init,
 * and each method afterwards only reads the fields assigned there.
 */
class AppComponentImpl private constructor(builder: AppComponentBuilder) : AppComponent {

    /**
     * Wraps the Application given to the builder. AppContextModule, PluralsManager, AppSettings,
     * the log directory map, the web-view classes, RxBinder and others take it as their first
     * input.
     */
    private val applicationProvider: Provider<Application>

    /**
     * Used only to build the AppConfig factory.
     */
    private val appContextModule: AppContextModule

    private val appConfigProvider: Provider<AppConfig>

    /**
     * Held as a plain object rather than a provider. AppStartInitializerFactory and LoggerFactory
     * both receive this same instance, and AppStartManager.provideAppStartState is reached through
     * its class in getAppStartState.
     */
    private val appStartManager: AppStartManager

    private val appStartInitializerProvider: Provider<AppStartInitializer>

    /**
     * Read by getPluralsManager and by the LandingActivity, PinLockActivity, NotebookFragment and
     * NoteListFragment injections.
     */
    private val pluralsManagerProvider: Provider<PluralsManager>

    /**
     * AccountInfoFactory, AppSettingsFactory and AccountSessionFactory all take this provider, and
     * getAccountManager returns its value.
     */
    private val accountManagerProvider: Provider<AccountManager>

    private val accountInfoProvider: Provider<AccountInfo>

    private val appSettingsProvider: Provider<AppSettings>

    /**
     * Keyed by AppStartState. LoggerFactory and LogManagerFactory receive this same provider, so
     * both resolve directories through one source.
     */
    private val directoryMapProvider: Provider<Map<AppStartState, @JvmSuppressWildcards File>>

    private val loggerProvider: Provider<Logger>

    private val logManagerProvider: Provider<LogManager>

    private val messagingServiceProvider: Provider<MessagingService>

    /**
     * The same Application object that applicationProvider wraps. It is kept directly because
     * createBiometricAuthenticator and createEditorComponent pass the instance itself, not a
     * provider.
     */
    private val application: Application

    /**
     * Uses the android.hardware.biometrics CryptoObject and android.os.CancellationSignal types.
     * It goes into BiometricsModule and is also read directly by createBiometricAuthenticator.
     */
    private val biometricAuthenticatorProvider: Provider<PlatformAuthenticator<BiometricPrompt.CryptoObject, CancellationSignal>>

    /**
     * The FingerprintManagerCompat counterpart of the provider above, typed with androidx
     * CancellationSignal. It is used in the same two places.
     */
    private val fingerprintAuthenticatorProvider: Provider<PlatformAuthenticator<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>

    private val pinLockFingerprintEnabledProvider: Provider<PinLockFingerprintEnabled>

    /**
     * One instance shared by FingerprintSubjectHolderFactory and NotificationUtilsFactory.
     */
    private val biometricsModule: BiometricsModule

    private val fingerprintSubjectHolderProvider: Provider<FingerprintSubjectHolder>

    private val storageProvider: Provider<Storage>

    private val notificationManagerProvider: Provider<NotificationManager>

    private val deviceInfoProvider: Provider<DeviceInfo>

    private val threadUtilProvider: Provider<ThreadUtil>

    /**
     * Supplies the AccountSession under this field name. SharingManagerFactory and
     * WorkspaceDetailManagerFactory take it, and getAccountSession returns its value.
     */
    private val userStoreProvider: Provider<AccountSession>

    private val sharingManagerProvider: Provider<SharingManager>

    private val serviceConfigProvider: Provider<ServiceConfig>

    private val webViewFactoryProvider: Provider<CeWebViewFactory>

    /**
     * The pool returned by getCeWebViewPool and injected into CeWebView. It is also passed to
     * EditorDataSource and to every EditorComponent that createEditorComponent builds.
     */
    private val ceWebViewPoolProvider: Provider<CeWebViewPool>

    /**
     * Built by MoshiFactory. CeJavascriptEventParserFactory reads it, and so does the
     * TemplateGalleryRepository inside each template gallery subcomponent.
     */
    private val moshiProvider: Provider<t>

    private val backgroundDispatcherProvider: Provider<BackgroundDispatcher>

    private val dispatcherResolverProvider: Provider<DispatcherResolver>

    /**
     * Holds a NotificationUtils. getNotificationHelper returns it as a NotificationHelper,
     * WorkspaceDetailManagerFactory takes it, and template gallery injection calls get() on it.
     */
    private val appUtilsProvider: Provider<NotificationUtils>

    private val workspaceDetailManagerProvider: Provider<WorkspaceDetailManager>

    private val sharingComponentProvider: Provider<SharingComponent>

    /**
     * Supplies a UserSessionManager, which getUserSession returns as the UserSession. The
     * interstitial, shared-with-me and carousel factories inside the account subcomponent also
     * take it.
     */
    private val currentAccountProvider: Provider<UserSessionManager>

    private val accountInfoResolverProvider: Provider<AccountInfoResolver>

    private val rxBindingProvider: Provider<RxBinder>

    private val gcmProvider: Provider<EvernoteGCM>

    /**
     * Shared by CeJsBridgeFactory, the rich text composer injection and the template gallery
     * fragment injection.
     */
    private val javascriptEventParserProvider: Provider<CeJavascriptEventParser>

    private val networkInfoProvider: Provider<NetworkInfo>

    /**
     * A plain object. ApiModule and TemplateGalleryStoreFactory receive this same instance.
     */
    private val networkModule: NetworkModule

    /**
     * Built by CookieJarFactory and used here only as an input to ApiModule.
     */
    private val cookieJarProvider: Provider<o.h0.a.h_2>

    private val sessionProvider: Provider<SessionProvider>

    private val apiFactory: Provider<ApiFactory>

    private val apiModule: ApiModule

    /**
     * A plain object wrapping apiModule. TemplateGalleryStoreFactory is its only user in this
     * class.
     */
    private val apiServiceProvider: ApiServiceProvider

    /**
     * Shared by each TemplateGalleryViewModelFactory and each CeJsBridgeAdapterFactory built in
     * the nested subcomponents.
     */
    private val templateGalleryStoreProvider: Provider<TemplateGalleryStore>

    /**
     * Read only by TemplateGalleryViewModelFactory.
     */
    private val templateGalleryStateProvider: Provider<TemplateGalleryState>

    /**
     * One instance for the whole graph, passed to every template gallery view-model factory and
     * bridge adapter factory. createEditorComponent does the opposite and builds a new
     * EditorComponent on each call.
     */
    private val editorDataSource: EditorDataSource

    /**
     * Read only by SharedWithMeViewModelFactory inside the account subcomponent.
     */
    private val sharedWithMeRepositoryProvider: Provider<SharedWithMeRepository>

    init {
        // The !! throws NullPointerException on a null application, but
        // AppComponentBuilder.build() rejects that case first with IllegalStateException. Each val
        // below is assigned after every val it reads. Kotlin refuses to compile a read of an
        // unassigned val in init, so a new provider must go after its inputs.
        applicationProvider = InstanceFactory.create(builder.application!!)
        appContextModule = AppContextModule(applicationProvider)

        // Needs appContextModule, so it follows the module's creation; appStartManager in turn
        // needs this provider.
        appConfigProvider = DoubleCheck.provider(AppConfigFactory(appContextModule))

        appStartManager = AppStartManager(appConfigProvider)

        // Takes both the Application provider and the already built appStartManager.
        appStartInitializerProvider = DoubleCheck.provider(AppStartInitializerFactory(applicationProvider, appStartManager))
        pluralsManagerProvider = DoubleCheck.provider(PluralsManagerFactory(applicationProvider))
        accountManagerProvider = DoubleCheck.provider(AccountManagerFactory.create())
        accountInfoProvider = DoubleCheck.provider(AccountInfoFactory(accountManagerProvider))
        appSettingsProvider = DoubleCheck.provider(AppSettingsFactory(applicationProvider, accountManagerProvider))

        // Log manager
        directoryMapProvider = DoubleCheck.provider(DirectoryMapFactory(applicationProvider))
        // Needs appStartManager and directoryMapProvider, so both are created before it.
        loggerProvider = DoubleCheck.provider(LoggerFactory(appStartManager, directoryMapProvider))
        // These two locals serve only the log manager. Later users call ReleaseTypeModule.create()
        // and IoSchedulerFactory.create() again instead of reusing them.
        val releaseTypeFactory = ReleaseTypeModule.create()
        val ioSchedulerFactory = IoSchedulerFactory.create()
        logManagerProvider = DoubleCheck.provider(LogManagerFactory(applicationProvider, loggerProvider, releaseTypeFactory, directoryMapProvider, ioSchedulerFactory))
        messagingServiceProvider = DoubleCheck.provider(MessagingServiceFactory(applicationProvider))

        application = builder.application!!
        // These three providers are inputs to BiometricsModule and are read again by
        // createBiometricAuthenticator.
        biometricAuthenticatorProvider = DoubleCheck.provider(BiometricPromptAuthenticatorFactory.create())
        fingerprintAuthenticatorProvider = DoubleCheck.provider(FingerprintManagerAuthenticatorFactory.create())
        pinLockFingerprintEnabledProvider = DoubleCheck.provider(BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory.create())

        // Receives the three providers themselves, not values, so no get() happens while the graph
        // is wired.
        biometricsModule = BiometricsModule(applicationProvider,
                biometricAuthenticatorProvider,
                fingerprintAuthenticatorProvider,
                pinLockFingerprintEnabledProvider)
        fingerprintSubjectHolderProvider = DoubleCheck.provider(FingerprintSubjectHolderFactory(biometricsModule))

        storageProvider = DoubleCheck.provider(StorageFactory.create())
        notificationManagerProvider = DoubleCheck.provider(NotificationManagerFactory.create())
        deviceInfoProvider = DoubleCheck.provider(DeviceInfoFactory.create())
        threadUtilProvider = DoubleCheck.provider(ThreadUtilFactory.create())
        // AccountSession takes seven inputs: messaging, storage, account manager, notifications,
        // device info, thread util and the Application. This is why those providers are built
        // first. SharingManagerFactory then depends on it.
        userStoreProvider = DoubleCheck.provider(AccountSessionFactory(applicationProvider,
                messagingServiceProvider,
                storageProvider,
                accountManagerProvider,
                notificationManagerProvider,
                deviceInfoProvider,
                threadUtilProvider))
        sharingManagerProvider = DoubleCheck.provider(SharingManagerFactory(userStoreProvider))

        serviceConfigProvider = DoubleCheck.provider(ServiceConfigFactory(applicationProvider))
        // ComputationSchedulerFactory.create() is called separately for the web-view factory and
        // for the pool, so each gets its own factory object.
        webViewFactoryProvider = DoubleCheck.provider(CeWebViewFactoryFactory(applicationProvider,
                ComputationSchedulerFactory.create()))
        // The pool takes webViewFactoryProvider, which must already be assigned.
        ceWebViewPoolProvider = DoubleCheck.provider(CeWebViewPoolFactory(applicationProvider,
                webViewFactoryProvider,
                ComputationSchedulerFactory.create()))
        moshiProvider = DoubleCheck.provider(MoshiFactory.create())

        backgroundDispatcherProvider = DoubleCheck.provider(BackgroundDispatcherFactory(applicationProvider))
        // NotificationUtilsFactory below takes this resolver and biometricsModule, so both exist
        // before it.
        dispatcherResolverProvider = DoubleCheck.provider(DispatcherResolverFactory(DispatcherMapFactory.create()))
        appUtilsProvider = DoubleCheck.provider(NotificationUtilsFactory(applicationProvider, dispatcherResolverProvider, biometricsModule))
        // WorkspaceDetailManager needs appUtilsProvider, the NotificationUtils built just above,
        // together with separate background and main scheduler factories.
        workspaceDetailManagerProvider = DoubleCheck.provider(WorkspaceDetailManagerFactory(userStoreProvider,
                threadUtilProvider,
                BackgroundSchedulerFactory.create(),
                MainSchedulerFactory.create(),
                appUtilsProvider))
        // Uses main and disk schedulers plus sharingManagerProvider, which itself depends on
        // userStoreProvider. The sharing chain therefore follows AccountSession.
        sharingComponentProvider = DoubleCheck.provider(SharingComponentFactory(applicationProvider,
                MainSchedulerFactory.create(),
                DiskSchedulerFactory.create(),
                sharingManagerProvider))

        // UserSessionManager gets an account source and a background scheduler, and does not take
        // the AccountSession built above.
        currentAccountProvider = DoubleCheck.provider(UserSessionManagerFactory(AccountSourceFactory.create(), BackgroundSchedulerFactory.create()))

        accountInfoResolverProvider = DoubleCheck.provider(AccountInfoResolverFactory.create())
        rxBindingProvider = DoubleCheck.provider(RxBinderFactory(applicationProvider))

        gcmProvider = DoubleCheck.provider(EvernoteGCMFactory.create())

        javascriptEventParserProvider = DoubleCheck.provider(CeJavascriptEventParserFactory(moshiProvider))

        networkInfoProvider = DoubleCheck.provider(NetworkInfoFactory.create())

        // Network chain, in order: NetworkInfo, then NetworkModule, then ApiModule (adding cookie
        // jar, session and API factory), then ApiServiceProvider, then TemplateGalleryStore. Each
        // step must follow the one it reads.
        networkModule = NetworkModule(networkInfoProvider)
        cookieJarProvider = DoubleCheck.provider(CookieJarFactory.create())
        sessionProvider = DoubleCheck.provider(SessionProviderFactory.create())
        apiFactory = DoubleCheck.provider(ApiFactoryFactory(applicationProvider))

        apiModule = ApiModule(networkModule, cookieJarProvider, sessionProvider, apiFactory)
        apiServiceProvider = ApiServiceProvider(apiModule)
        templateGalleryStoreProvider = DoubleCheck.provider(TemplateGalleryStoreFactory(apiServiceProvider, networkModule))
        templateGalleryStateProvider = DoubleCheck.provider(TemplateGalleryStateFactory.create())
        // EditorDataSource gets its settings from EditorSettingsFactory.create(), while
        // createEditorComponent constructs EditorSettings() directly.
        editorDataSource = EditorDataSource(applicationProvider, ceWebViewPoolProvider, ReleaseTypeModule.create(), EditorSettingsFactory.create())
        sharedWithMeRepositoryProvider = DoubleCheck.provider(SharedWithMeRepositoryFactory.create())

    }

    /**
     * Reads the current values of the three authenticator providers and the stored Application on
     * every call, then passes them to BiometricsModule.provideBiometricAuthenticator. Nothing here
     * keeps the result, so PinLockActivity and SecurityPreferenceFragment each get whatever their
     * own call returns.
     */
    private fun createBiometricAuthenticator(): BiometricAuthenticator {
        return BiometricsModule.provideBiometricAuthenticator(application,
                biometricAuthenticatorProvider.get(),
                fingerprintAuthenticatorProvider.get(),
                pinLockFingerprintEnabledProvider.get())
    }

    override fun getCeWebViewPool(): CeWebViewPool {
        return ceWebViewPoolProvider.get()
    }

    /**
     * Returns the DefaultSchedulerProvider singleton. If INSTANCE were null, dagger's
     * Preconditions.checkNotNull throws NullPointerException with the given message instead of
     * returning null through a non-null type.
     */
    override fun getSchedulerProvider(): SchedulerProvider {
        val schedulerProvider = DefaultSchedulerProvider.INSTANCE
        dagger.internal.Preconditions.checkNotNull(schedulerProvider, "Cannot return null from a non-@Nullable @Provides method")
        return schedulerProvider
    }

    override fun getLogManager(): LogManager {
        return logManagerProvider.get()
    }

    /**
     * The plurals manager comes from the shared provider. The release type comes from
     * ReleaseTypeModule.provideReleaseType() on each call.
     */
    override fun injectLandingActivity(landingActivity: LandingActivity) {
        LandingActivityInjector.injectPluralsManager(landingActivity, pluralsManagerProvider.get())
        LandingActivityInjector.injectReleaseType(landingActivity, ReleaseTypeModule.provideReleaseType())
    }

    override fun getRxBinder(): RxBinder {
        return rxBindingProvider.get()
    }

    /**
     * Both values are fetched at injection time through get(), not deferred until the sender uses
     * them.
     */
    override fun injectCrashReporter(crashReportSender: CrashReportSender) {
        CrashReportSenderInjector.injectAppSettings(crashReportSender, appSettingsProvider.get())
        CrashReportSenderInjector.injectLogManager(crashReportSender, logManagerProvider.get())
    }

    /**
     * Assigns lazies rather than values, so the disk scheduler and sharing manager are requested
     * only when the content provider reads them. New lazy wrappers are made on every injection.
     */
    override fun injectSharingContentProvider(sharingContentProvider: SharingContentProvider) {
        sharingContentProvider.mBackgroundScheduler = DoubleCheck.lazy(DiskSchedulerFactory.create())
        sharingContentProvider.mSharingManager = DoubleCheck.lazy(sharingManagerProvider)
    }

    override fun injectNotebookFragment(notebookFragment: NotebookFragment) {
        NotebookFragmentInjector.injectPluralsManager(notebookFragment, pluralsManagerProvider.get())
    }

    override fun getWorkspaceDetailManager(): WorkspaceDetailManager {
        return workspaceDetailManagerProvider.get()
    }

    override fun getAccountSession(): AccountSession {
        return userStoreProvider.get()
    }

    override fun getUserSession(): UserSession {
        return currentAccountProvider.get()
    }

    /**
     * Wraps appConfigProvider in a new lazy on every call and hands it to
     * AppStartManager.provideAppStartState. That method decides whether the AppConfig is actually
     * fetched.
     */
    override fun getAppStartState(): AppStartState {
        return AppStartManager.provideAppStartState(DoubleCheck.lazy(appConfigProvider))
    }

    override fun getBackgroundDispatcher(): BackgroundDispatcher {
        return backgroundDispatcherProvider.get()
    }

    /**
     * The FeatureFlags returned is the DeviceInfo from deviceInfoProvider, the same provider that
     * AccountSessionFactory and AccountSyncSettings receive.
     */
    override fun getFeatureFlags(): FeatureFlags {
        return deviceInfoProvider.get()
    }

    /**
     * The same resolver provider feeds WorkspaceDetailViewModelFactory in the account
     * subcomponent.
     */
    override fun getAccountResolver(): AccountResolver {
        return accountInfoResolverProvider.get()
    }

    /**
     * Uses LandingActivityInjector, so PinLockActivity receives the same plurals manager and
     * release type setup as LandingActivity. It then gets a biometric authenticator from
     * createBiometricAuthenticator. None of the three calls feeds another, so their order does not
     * matter.
     */
    override fun inject(pinLockActivity: PinLockActivity) {
        LandingActivityInjector.injectPluralsManager(pinLockActivity, pluralsManagerProvider.get())
        LandingActivityInjector.injectReleaseType(pinLockActivity, ReleaseTypeModule.provideReleaseType())
        PinLockActivity_MembersInjector.injectMBiometricsAuthenticator(pinLockActivity, createBiometricAuthenticator())
    }

    override fun injectClaimContactUriBrokerActivity(claimContactUriBrokerActivity: ClaimContactUriBrokerActivity) {
        ClaimContactUriBrokerActivityInjector.injectMessagingService(claimContactUriBrokerActivity, messagingServiceProvider.get())
    }

    /**
     * Returns the NotificationUtils held by appUtilsProvider as a NotificationHelper.
     */
    override fun getNotificationHelper(): NotificationHelper {
        return appUtilsProvider.get()
    }

    override fun getAppStartInitializer(): AppStartInitializer {
        return appStartInitializerProvider.get()
    }

    /**
     * Sets the receiver's field directly rather than through an injector helper.
     */
    override fun injectAccountAppStartedReceiver(accountAppStartedReceiver: AccountAppStartedReceiver) {
        accountAppStartedReceiver.accountInfo = accountInfoProvider.get()
    }

    override fun getAccountManager(): AccountManager {
        return accountManagerProvider.get()
    }

    override fun getSharingComponent(): SharingComponent {
        return sharingComponentProvider.get()
    }

    override fun getGcm(): EvernoteGCM {
        return gcmProvider.get()
    }

    override fun injectHomeActivity(homeActivity: HomeActivity) {
    }

    /**
     * Each call returns a new MagicCameraSubcomponentImpl. It holds no state of its own and reads
     * this component's fields.
     */
    override fun plusMagicCameraActivityComponent(): MagicCameraActivityComponent {
        return MagicCameraSubcomponentImpl()
    }

    override fun injectSplitTestPreferenceActivity(splitTestPreferenceActivity: SplitTestPreferenceActivity) {
    }

    /**
     * Sets two fields directly on the passed object, fetching both values when this method runs.
     */
    override fun injectEvernote(evernote: Evernote) {
        evernote.notificationManager = notificationManagerProvider.get()
        evernote.workspaceDetailManager = workspaceDetailManagerProvider.get()
    }

    override fun getThreadUtil(): ThreadUtil {
        return threadUtilProvider.get()
    }

    /**
     * Gets the shared background dispatcher and a release type from
     * ReleaseTypeModule.provideReleaseType() at each call.
     */
    override fun injectSyncJobHelper(syncJobHelper: SyncJobHelper) {
        SyncJobHelperInjector.injectBackgroundDispatcher(syncJobHelper, backgroundDispatcherProvider.get())
        SyncJobHelperInjector.injectReleaseType(syncJobHelper, ReleaseTypeModule.provideReleaseType())
    }

    /**
     * The CeWebView here is the richtext script class imported at the top, not
     * com.evernote.android.ce.webview.CeWebView, which the editor bridge uses under its full name.
     * It receives ServiceConfig and the shared pool.
     */
    override fun injectCeWebView(ceWebView: CeWebView) {
        CeWebViewInjector.injectServiceConfig(ceWebView, serviceConfigProvider.get())
        CeWebViewInjector.injectWebViewPool(ceWebView, ceWebViewPoolProvider.get())
    }

    /**
     * Each injection calls createBiometricAuthenticator afresh, as PinLockActivity injection does.
     */
    override fun injectSecurityPreferenceFragment(securityPreferenceFragment: SecurityPreferenceFragment) {
        securityPreferenceFragment.mBiometricAuthenticator = createBiometricAuthenticator()
    }

    override fun getPluralsManager(): PluralsManager {
        return pluralsManagerProvider.get()
    }

    /**
     * Returns a new builder per call, so each account subcomponent is independent and needs its
     * own setAccount before build().
     */
    override fun newAccountSubcomponentBuilder(): AccountSubcomponent.Builder {
        return AccountSubcomponentBuilder()
    }

    override fun injectNoteListFragment(noteListFragment: NoteListFragment) {
        NoteListFragmentInjector.injectPluralsManager(noteListFragment, pluralsManagerProvider.get())
    }

    override
    /**
     * Builds a new EditorComponent on every call from the stored Application, the shared pool, the
     * release type and a newly constructed EditorSettings. Callers such as
     * injectRichTextComposerCe therefore never share one EditorComponent.
     */
    fun createEditorComponent(): EditorComponent {
        val application = this.application
        val webViewPool = ceWebViewPoolProvider.get()
        val releaseType = ReleaseTypeModule.provideReleaseType()
        val editorSettings = EditorSettings()
        dagger.internal.Preconditions.checkNotNull(editorSettings, "Cannot return null from a non-@Nullable @Provides method")
        return EditorComponent(application,
                webViewPool,
                releaseType,
                editorSettings)
    }

    /**
     * The holder comes from FingerprintSubjectHolderFactory, built on biometricsModule.
     */
    override fun inject(fingerprintFragment: PinLockActivity.FingerprintFragment) {
        PinLockActivity_FingerprintFragment_MembersInjector.injectMFingerprintSubjectHolder(fingerprintFragment, fingerprintSubjectHolderProvider.get())
    }

    /**
     * An account-scoped graph. Being an inner class, it reaches outer fields such as
     * deviceInfoProvider, applicationProvider and javascriptEventParserProvider through
     * this@AppComponentImpl. Its own inner subcomponents see both its fields and the outer ones.
     */
    private inner class AccountSubcomponentImpl(builder: AccountSubcomponentBuilder) : AccountSubcomponent {
        private val accountProvider: Provider<Account>

        /**
         * The same object wrapped by accountProvider. It is used for its databaseHelper and for
         * the template analytics objects.
         */
        private val account: Account

        /**
         * A separate object from account.databaseHelper. It is built from accountProvider and
         * handed out lazily to ThirdPartyIntegrationProvider.
         */
        private val accountDatabaseHelper: AccountDatabaseHelper

        private val accountInfoStoreProvider: Provider<AccountInfoStore>

        /**
         * Combines this account with the outer device info provider and is the first input of
         * SyncEngineFactory.
         */
        private val syncSettings: AccountSyncSettings

        private val syncEngineProvider: Provider<SyncEngine>

        private val userStoreHelper: AccountSessionHelper

        private val cookieStoreProvider: Provider<CookieStore>

        /**
         * One instance per account subcomponent, shared by SharedWithMeSessionFactory and by every
         * SharedWithMeFilterViewModelFactory built inside it.
         */
        private val sessionStoreHelper: SessionStoreHelper

        private val sharedWithMeSessionProvider: Provider<SharedWithMeSession>

        init {
            // The !! cannot throw when this object comes from AccountSubcomponentBuilder.build(),
            // which rejects a missing account with IllegalStateException first.
            accountProvider = InstanceFactory.create(builder.account!!)
            val accountUtilFactory = AccountUtilFactory.create()
            // The provider built here is not kept.
            DoubleCheck.provider(DefaultCacheFactory(accountProvider, accountUtilFactory))
            account = builder.account!!
            accountDatabaseHelper = AccountDatabaseHelper(accountProvider)
            accountInfoStoreProvider = DoubleCheck.provider(AccountInfoStoreFactory(accountProvider))
            // Must be assigned before syncEngineProvider, which reads it.
            syncSettings = AccountSyncSettings(accountProvider, this@AppComponentImpl.deviceInfoProvider)
            syncEngineProvider = DoubleCheck.provider(SyncEngineFactory(syncSettings, accountProvider, IoSchedulerFactory.create()))
            userStoreHelper = AccountSessionHelper(accountProvider)
            cookieStoreProvider = DoubleCheck.provider(CookieStoreFactory(accountProvider))
            sessionStoreHelper = SessionStoreHelper(accountProvider)
            sharedWithMeSessionProvider = DoubleCheck.provider(SharedWithMeSessionFactory(this@AppComponentImpl.applicationProvider, sessionStoreHelper))
        }

        /**
         * Returns the engine built from syncSettings, the account and an IO scheduler factory.
         */
        override fun getSyncEngine(): SyncEngine {
            return syncEngineProvider.get()
        }

        /**
         * Each newXxx method returns a new builder or subcomponent. What they build are inner
         * classes of this account subcomponent, so they all share its account, helpers and stores.
         */
        override fun newInterstitialBuilder(): InterstitialSubcomponent.Builder {
            return InterstitialSubcomponentBuilder()
        }

        override fun newHvaCarouselComponent(): HvaCarouselSubcomponent {
            return HvaCarouselSubcomponentImpl()
        }

        override fun newFormDialogRequestBuilder(): FormDialogRequestSubcomponent.Builder {
            return FormDialogRequestSubcomponentBuilder()
        }

        override fun newWorkspaceDetailBuilder(): WorkspaceDetailSubcomponent.Builder {

            return WorkspaceDetailSubcomponentBuilder()
        }

        override fun newSharedWithMeBuilder(): SharedWithMeSubcomponent.Builder {

            return SharedWithMeSubcomponentBuilder()
        }

        /**
         * Opens the writable database of account.databaseHelper at injection time.
         * SQLiteOpenHelper.getWritableDatabase may create or upgrade the database and throws
         * SQLiteException if it cannot open it, so this injection can fail. The lazy wraps the
         * separate accountDatabaseHelper field.
         */
        override fun injectThirdPartyIntegrationProvider(provider: ThirdPartyIntegrationProvider) {
            val account = this.account
            val helper: SQLiteOpenHelper = account.databaseHelper
            val writableDatabase: SQLiteDatabase = helper.writableDatabase
            dagger.internal.Preconditions.checkNotNull(writableDatabase, "Cannot return null from a non-@Nullable @Provides method")
            provider.mDatabase = writableDatabase
            provider.mAccountDatabaseHelper = DoubleCheck.lazy(accountDatabaseHelper)
        }

        override
        fun newTemplateGalleryBuilder(): TemplateGallerySubcomponent.Builder {
            return TemplateGallerySubcomponentBuilder()
        }

        /**
         * The account info store is account-scoped and the event parser comes from the outer
         * graph. The EditorComponent is a new one from createEditorComponent on each injection.
         */
        override fun injectRichTextComposerCe(richTextComposerCe: RichTextComposerCe) {
            RichTextComposerCeInjector.injectAccountInfoStore(richTextComposerCe, accountInfoStoreProvider.get())
            RichTextComposerCeInjector.injectEventParser(richTextComposerCe, this@AppComponentImpl.javascriptEventParserProvider.get())
            RichTextComposerCeInjector.injectEditorComponent(richTextComposerCe, this@AppComponentImpl.createEditorComponent())
        }

        override fun newSharedWithMeFilterBuilder(): SharedWithMeFilterSubcomponent.Builder {

            return SharedWithMeFilterSubcomponentBuilder()
        }

        /**
         * Built from SharedWithMeSubcomponentBuilder.build(). Its view model mixes the
         * account-scoped session, the outer UserSessionManager, the outer repository and an IO
         * scheduler factory.
         */
        private inner class SharedWithMeSubcomponentImpl(builder: SharedWithMeSubcomponentBuilder) : SharedWithMeSubcomponent {

            private val sharedWithMeViewModelProvider: Provider<SharedWithMeViewModel>

            init {
                sharedWithMeViewModelProvider = DoubleCheck.provider(SharedWithMeViewModelFactory(sharedWithMeSessionProvider, this@AppComponentImpl.currentAccountProvider, this@AppComponentImpl.sharedWithMeRepositoryProvider, IoSchedulerFactory.create()))
            }

            override fun injectSharedWithMeFragment(fragment: SharedWithMeFragment) {

                // Guava ImmutableMap.of with one entry maps the view-model class to its provider.
                // The UI scheduler comes from MainThreadSchedulerModule.provideScheduler() on each
                // injection.
                fragment.viewModelFactory = ViewModelFactory(ImmutableMap.of(
                        SharedWithMeViewModel::class.java, sharedWithMeViewModelProvider))
                fragment.uiScheduler = MainThreadSchedulerModule.provideScheduler()


            }
        }

        private inner class SharedWithMeSubcomponentBuilder : SharedWithMeSubcomponent.Builder {
            var fragment: SharedWithMeFragment? = null


            override fun setFragment(fragment: SharedWithMeFragment): SharedWithMeSubcomponent.Builder {

                this.fragment = fragment
                return this
            }

            /**
             * Throws IllegalStateException whose message is the fragment class's canonical name
             * followed by " must be set" when setFragment was never called.
             */
            override fun build(): SharedWithMeSubcomponent {

                if (fragment == null) {
                    throw IllegalStateException(SharedWithMeFragment::class.java.canonicalName + " must be set")
                }
                return SharedWithMeSubcomponentImpl(this)
            }
        }

        /**
         * A filter view model whose only input is sessionStoreHelper, the same instance
         * SharedWithMeSessionFactory received.
         */
        private inner class SharedWithMeFilterSubcomponentImpl(builder: SharedWithMeFilterSubcomponentBuilder) : SharedWithMeFilterSubcomponent {

            private val sharedWithMeFilterViewModelProvider: Provider<SharedWithMeFilterViewModel>

            init {

                sharedWithMeFilterViewModelProvider = DoubleCheck.provider(SharedWithMeFilterViewModelFactory(sessionStoreHelper))
            }

            override fun injectSharedWithMeFilterFragment(fragment: SharedWithMeFilterFragment) {

                // Same pattern as the shared-with-me fragment: a one-entry map keyed by the
                // view-model class, plus a main-thread scheduler.
                fragment.viewModelFactory = ViewModelFactory(ImmutableMap.of(
                        SharedWithMeFilterViewModel::class.java, sharedWithMeFilterViewModelProvider))
                fragment.uiScheduler = MainThreadSchedulerModule.provideScheduler()
            }
        }

        private inner class SharedWithMeFilterSubcomponentBuilder : SharedWithMeFilterSubcomponent.Builder {

            var fragment: SharedWithMeFilterFragment? = null


            override fun setFragment(fragment: SharedWithMeFilterFragment): SharedWithMeFilterSubcomponent.Builder {

                this.fragment = fragment
                return this
            }

            /**
             * Fails with IllegalStateException naming SharedWithMeFilterFragment if no fragment
             * was set.
             */
            override fun build(): SharedWithMeFilterSubcomponent {

                if (fragment == null) {
                    throw IllegalStateException(SharedWithMeFilterFragment::class.java.canonicalName + " must be set")
                }
                return SharedWithMeFilterSubcomponentImpl(this)
            }
        }

        /**
         * Wires the interstitial graph around the activity given to its builder. The message
         * handler factory is built from that activity, and the no-tier view-model factory takes
         * that handler factory plus the outer UserSessionManager.
         */
        private inner class InterstitialSubcomponentImpl(builder: InterstitialSubcomponentBuilder) : InterstitialSubcomponent {

            private val activityProvider: Provider<InterstitialActivity>

            private val interstitialMessageHandler: InterstitialMessageHandlerFactory

            private val noTierViewModelFactory: NoTierInterstitialViewModelFactory

            private val freeTrialViewModelFactory: FreeTrialInterstitialViewModelFactory

            private val activity: InterstitialActivity

            init {
                // The provider and the activity field hold the same builder activity. build() has
                // already ensured it is non-null.
                activityProvider = InstanceFactory.create(builder.activity!!)
                interstitialMessageHandler = InterstitialMessageHandlerFactory(activityProvider)
                noTierViewModelFactory = NoTierInterstitialViewModelFactory(this@AppComponentImpl.currentAccountProvider, interstitialMessageHandler)
                freeTrialViewModelFactory = FreeTrialInterstitialViewModelFactory(this@AppComponentImpl.currentAccountProvider)
                activity = builder.activity!!
            }

            override fun injectInterstitialActivity(interstitialActivity: InterstitialActivity) {

                // A two-entry map. Guava's ImmutableMap.of throws IllegalArgumentException on
                // duplicate keys, so each view-model class may appear once. The message handler is
                // made from the builder's activity, not from the interstitialActivity argument, so
                // both must be the same object for the handler to target this activity.
                interstitialActivity.viewModelFactory = ViewModelFactory(ImmutableMap.of(
                        NoTierInterstitialViewModel::class.java, noTierViewModelFactory, FreeTrialInterstitialViewModel::class.java, freeTrialViewModelFactory))
                interstitialActivity.messageHandler = InterstitialMessageHandlerFactory.provideMessageHandler(activity)
            }
        }

        private inner class InterstitialSubcomponentBuilder : InterstitialSubcomponent.Builder {
            var activity: InterstitialActivity? = null


            override fun setActivity(activity: InterstitialActivity): InterstitialSubcomponent.Builder {

                this.activity = activity
                return this
            }

            /**
             * Throws IllegalStateException naming InterstitialActivity if setActivity was not
             * called.
             */
            override fun build(): InterstitialSubcomponent {

                if (activity == null) {
                    throw IllegalStateException(InterstitialActivity::class.java.canonicalName + " must be set")
                }
                return InterstitialSubcomponentImpl(this)
            }
        }

        /**
         * The form dialog graph: the command handler factory wraps the builder's activity, and the
         * view-model factory takes that handler factory.
         */
        private inner class FormDialogRequestSubcomponentImpl(builder: FormDialogRequestSubcomponentBuilder) : FormDialogRequestSubcomponent {

            private val activityProvider: Provider<FormDialogRequestActivity>

            private val formDialogRequestHandler: FormDialogCommandHandlerFactory

            private val formDialogRequestViewModelFactory: FormDialogRequestViewModelFactory

            private val activity: FormDialogRequestActivity

            init {
                activityProvider = InstanceFactory.create(builder.activity!!)
                formDialogRequestHandler = FormDialogCommandHandlerFactory(activityProvider)
                formDialogRequestViewModelFactory = FormDialogRequestViewModelFactory(formDialogRequestHandler)
                activity = builder.activity!!
            }

            override fun injectFormDialogRequestActivity(formDialogRequestActivity: FormDialogRequestActivity) {

                formDialogRequestActivity.viewModelFactory = ViewModelFactory(ImmutableMap.of(
                        FormDialogRequestViewModel::class.java, formDialogRequestViewModelFactory))
                // The command handler is built from the builder's activity rather than the
                // argument, as in the interstitial case.
                formDialogRequestActivity.commandHandler = FormDialogCommandHandlerFactory.provideCommandHandler(activity)
                val activityFinisher = ActivityFinisher.INSTANCE
                // ActivityFinisher.INSTANCE is checked non-null with dagger's Preconditions, which
                // throws NullPointerException with this message otherwise.
                dagger.internal.Preconditions.checkNotNull(activityFinisher, "Cannot return null from a non-@Nullable @Provides method")
                formDialogRequestActivity.activityFinisher = activityFinisher
            }
        }

        private inner class FormDialogRequestSubcomponentBuilder : FormDialogRequestSubcomponent.Builder {
            var activity: FormDialogRequestActivity? = null


            override fun setActivity(activity: FormDialogRequestActivity): FormDialogRequestSubcomponent.Builder {

                this.activity = activity
                return this
            }

            /**
             * Throws IllegalStateException naming FormDialogRequestActivity if no activity was
             * set.
             */
            override fun build(): FormDialogRequestSubcomponent {

                if (activity == null) {
                    throw IllegalStateException(FormDialogRequestActivity::class.java.canonicalName + " must be set")
                }
                return FormDialogRequestSubcomponentImpl(this)
            }
        }

        /**
         * Created by TemplateGallerySubcomponentBuilder.build() after both the fragment and the
         * NoteData are checked.
         */
        private inner class TemplateGallerySubcomponentImpl(builder: TemplateGallerySubcomponentBuilder) : TemplateGallerySubcomponent {

            private val templateGalleryRepository: TemplateGalleryRepository

            private val noteDataProvider: Provider<NoteData>

            private val templateGalleryViewModelFactory: TemplateGalleryViewModelFactory

            init {
                // The repository is new per subcomponent but reads the outer moshi provider. The
                // view-model factory draws on three levels: the outer store, state and
                // EditorDataSource; the account's info store and account; and this subcomponent's
                // NoteData.
                templateGalleryRepository = TemplateGalleryRepository(this@AppComponentImpl.moshiProvider)
                noteDataProvider = InstanceFactory.create(builder.noteData!!)
                templateGalleryViewModelFactory = TemplateGalleryViewModelFactory(templateGalleryRepository, ReleaseTypeModule.create(), this@AppComponentImpl.templateGalleryStoreProvider, this@AppComponentImpl.templateGalleryStateProvider, this@AppComponentImpl.editorDataSource, accountInfoStoreProvider, accountProvider, noteDataProvider)
            }

            override fun injectTemplateGalleryFragment(templateGalleryFragment: TemplateGalleryFragment) {
                // Each injection builds a new ViewModelFactory over the one template gallery
                // view-model factory held here.
                templateGalleryFragment.viewModelFactory = ViewModelFactory(ImmutableMap.of(
                        TemplateGalleryViewModel::class.java, templateGalleryViewModelFactory))

                // Only forces creation; the value is not used.
                this@AppComponentImpl.appUtilsProvider.get()
                templateGalleryFragment.eventParser = this@AppComponentImpl.javascriptEventParserProvider.get()


                // Both analytics objects are built new per injection from the same account.
                templateGalleryFragment.templateAnalytics = TemplateAnalytics(this@AccountSubcomponentImpl.account)

                val templateGalleryAnalytics = TemplateGalleryAnalytics(this@AccountSubcomponentImpl.account)
                // The applier is set before the analytics object is handed to the fragment, so the
                // fragment never receives it without one.
                templateGalleryAnalytics.mTemplateApplier = TemplateApplier(this@AccountSubcomponentImpl.account)

                templateGalleryFragment.templateGalleryAnalytics = templateGalleryAnalytics
            }

            override
            /**
             * Returns a new builder per call. Its subcomponent is an inner class and so sees this
             * template gallery graph.
             */
            fun newEditorBridgeBuilder(): EditorBridgeSubcomponent.Builder {
                return EditorBridgeSubcomponentBuilder()
            }

            private inner class EditorBridgeSubcomponentImpl(builder: EditorBridgeSubcomponentBuilder) : EditorBridgeSubcomponent {

                private val editorSetupProvider: Provider<CommonEditorSetup>

                private val bridgeProvider: Provider<CeJsBridgeHandler>

                private val jsInitializerProvider: Provider<TemplateGalleryJsInitializer>

                private val webViewProvider: Provider<com.evernote.android.ce.webview.CeWebView>

                private val bridgeModule: CeJsBridgeModule

                private val jsBridgeProvider: Provider<CeJsBridge>

                private val jsBridgeAdapterProvider: Provider<CeJsBridgeAdapter>

                /**
                 * Each builder value is wrapped before the factories that read it. The JS
                 * initializer needs editorSetup and bridge, CeJsBridgeModule needs webView, and
                 * CeJsBridge needs the initializer, webView, bridge, module and outer parser. The
                 * adapter then needs CeJsBridge, so the assignments cannot be reordered.
                 */
                init {
                    editorSetupProvider = InstanceFactory.create(builder.editorSetup!!)
                    bridgeProvider = InstanceFactory.create(builder.bridge!!)
                    jsInitializerProvider = DoubleCheck.provider(TemplateGalleryJsInitializer_Factory.create(this@AppComponentImpl.applicationProvider, editorSetupProvider, MainThreadSchedulerFactory.create(), bridgeProvider))
                    webViewProvider = InstanceFactory.create(builder.webView!!)
                    bridgeModule = CeJsBridgeModule(webViewProvider)
                    jsBridgeProvider = DoubleCheck.provider(CeJsBridgeFactory(jsInitializerProvider, webViewProvider, bridgeProvider, bridgeModule, MainThreadSchedulerFactory.create(), this@AppComponentImpl.javascriptEventParserProvider))
                    jsBridgeAdapterProvider = DoubleCheck.provider(CeJsBridgeAdapterFactory(jsBridgeProvider, MainThreadSchedulerFactory.create(), this@AppComponentImpl.templateGalleryStoreProvider, this@AppComponentImpl.editorDataSource, bridgeProvider, ReleaseTypeModule.create(), webViewProvider))
                }

                /**
                 * The only output of this subcomponent. It is the adapter built over CeJsBridge,
                 * the shared template store and EditorDataSource.
                 */
                override fun getBridgeAdapter(): CeJsBridgeAdapter {
                    return jsBridgeAdapterProvider.get()
                }
            }

            private inner class EditorBridgeSubcomponentBuilder : EditorBridgeSubcomponent.Builder {
                var bridge: CeJsBridgeHandler? = null
                var editorSetup: CommonEditorSetup? = null
                var webView: com.evernote.android.ce.webview.CeWebView? = null


                /**
                 * Checks bridge, then editorSetup, then webView, and the first missing value
                 * decides the message. For example, with both bridge and webView unset, the
                 * exception names CeJsBridgeHandler.
                 */
                override fun build(): EditorBridgeSubcomponent {
                    if (bridge == null) {
                        throw IllegalStateException(CeJsBridgeHandler::class.java.canonicalName + " must be set")
                    }
                    if (editorSetup == null) {
                        throw IllegalStateException(CommonEditorSetup::class.java.canonicalName + " must be set")
                    }
                    if (webView == null) {
                        throw IllegalStateException(com.evernote.android.ce.webview.CeWebView::class.java.canonicalName + " must be set")
                    }
                    return EditorBridgeSubcomponentImpl(this)
                }

                override fun setBridgeHandler(bridge: CeJsBridgeHandler): EditorBridgeSubcomponent.Builder {
                    this.bridge = bridge
                    return this
                }

                override fun setWebView(webView: com.evernote.android.ce.webview.CeWebView): EditorBridgeSubcomponent.Builder {
                    this.webView = webView
                    return this
                }

                override fun setEditorSetup(editorSetup: CommonEditorSetup): EditorBridgeSubcomponent.Builder {
                    this.editorSetup = editorSetup
                    return this
                }
            }
        }

        private inner class TemplateGallerySubcomponentBuilder : TemplateGallerySubcomponent.Builder {
            var fragment: TemplateGalleryFragment? = null
            var noteData: NoteData? = null

            override fun setFragment(fragment: TemplateGalleryFragment): TemplateGallerySubcomponent.Builder {
                this.fragment = fragment
                return this
            }

            override fun setNoteData(noteData: NoteData): TemplateGallerySubcomponent.Builder {
                this.noteData = noteData
                return this
            }

            /**
             * Checks the fragment first, then the NoteData. With neither set, the message names
             * TemplateGalleryFragment.
             */
            override fun build(): TemplateGallerySubcomponent {
                if (fragment == null) {
                    throw IllegalStateException(TemplateGalleryFragment::class.java.canonicalName + " must be set")
                }
                if (noteData == null) {
                    throw IllegalStateException(NoteData::class.java.canonicalName + " must be set")
                }
                return TemplateGallerySubcomponentImpl(this)
            }
        }

        /**
         * The workspace detail graph. FragmentStateHelper wraps the builder's fragment, and the
         * view model takes the account session helper, account, outer resolver, that helper and
         * the cookie store.
         */
        private inner class WorkspaceDetailSubcomponentImpl(builder: WorkspaceDetailSubcomponentBuilder) : WorkspaceDetailSubcomponent {

            private val fragmentProvider: Provider<WorkspaceDetailFragment>

            private val fragmentStateHelper: FragmentStateHelper

            private val workspaceDetailViewModelProvider: Provider<WorkspaceDetailViewModel>

            init {
                fragmentProvider = InstanceFactory.create(builder.fragment!!)
                fragmentStateHelper = FragmentStateHelper(fragmentProvider)
                workspaceDetailViewModelProvider = DoubleCheck.provider(WorkspaceDetailViewModelFactory(userStoreHelper, accountProvider, this@AppComponentImpl.accountInfoResolverProvider, fragmentStateHelper, cookieStoreProvider))
            }

            /**
             * A one-entry map from WorkspaceDetailViewModel to its provider, rebuilt on each
             * injection.
             */
            override fun injectWorkspaceDetailFragment(workspaceDetailFragment: WorkspaceDetailFragment) {
                workspaceDetailFragment.viewModelFactory = ViewModelFactory(ImmutableMap.of(
                        WorkspaceDetailViewModel::class.java, workspaceDetailViewModelProvider))
            }
        }

        private inner class WorkspaceDetailSubcomponentBuilder : WorkspaceDetailSubcomponent.Builder {
            var fragment: WorkspaceDetailFragment? = null


            override fun setFragment(fragment: WorkspaceDetailFragment): WorkspaceDetailSubcomponent.Builder {

                this.fragment = fragment
                return this
            }

            /**
             * Throws IllegalStateException naming WorkspaceDetailFragment if setFragment was not
             * called.
             */
            override fun build(): WorkspaceDetailSubcomponent {

                if (fragment == null) {
                    throw IllegalStateException(WorkspaceDetailFragment::class.java.canonicalName + " must be set")
                }
                return WorkspaceDetailSubcomponentImpl(this)
            }
        }

        /**
         * Has no builder and needs no input. newHvaCarouselComponent constructs it directly.
         */
        private inner class HvaCarouselSubcomponentImpl : HvaCarouselSubcomponent {

            private val hvaCarouselPresenterFactory: HvaCarouselPresenterFactory

            init {

                // The presenter factory takes this account, a storage util factory, an analytics
                // factory and the outer UserSessionManager.
                hvaCarouselPresenterFactory = HvaCarouselPresenterFactory(accountProvider, StorageUtilFactory.create(), AnalyticsFactory.create(), this@AppComponentImpl.currentAccountProvider)
            }

            override fun injectHvaCarouselPageFragment(carouselPageFragment: HvaCarouselPageFragment) {

                // Assigns a new lazy over the presenter factory on each injection, so the
                // presenter is requested only when the fragment reads it.
                carouselPageFragment.presenter = DoubleCheck.lazy(hvaCarouselPresenterFactory)
            }
        }
    }

    private inner class AccountSubcomponentBuilder : AccountSubcomponent.Builder {
        var account: Account? = null

        override fun setAccount(account: Account): AccountSubcomponent.Builder {
            this.account = account
            return this
        }

        /**
         * Throws IllegalStateException naming Account if setAccount was not called. Otherwise it
         * returns a new AccountSubcomponentImpl each time.
         */
        override fun build(): AccountSubcomponent {

            if (account == null) {
                throw IllegalStateException(Account::class.java.canonicalName + " must be set")
            }
            return AccountSubcomponentImpl(this)
        }
    }

    private inner class MagicCameraSubcomponentImpl : MagicCameraActivityComponent {


        /**
         * The release type is read per call. The sharing component comes from the outer provider
         * that MagicCameraSubcomponentImpl reaches as an inner class.
         */
        override fun inject(magicGalleryActivity: MagicGalleryActivity) {

            MagicGalleryActivity_MembersInjector.injectMReleaseType(magicGalleryActivity, ReleaseTypeModule.provideReleaseType())
            MagicGalleryActivity_MembersInjector.injectMFileSharing(magicGalleryActivity, sharingComponentProvider.get())
        }
    }

    /**
     * The entry point for the graph. setApplication must be called before build().
     */
    internal class AppComponentBuilder : AppComponent.Builder {
        var application: Application? = null


        override fun setApplication(application: Application): AppComponent.Builder {
            this.application = application
            return this
        }

        /**
         * With no Application set, it throws IllegalStateException("android.app.Application must
         * be set"). Otherwise each call builds a complete new AppComponentImpl.
         */
        override fun build(): AppComponent {
            if (application == null) {
                throw IllegalStateException(Application::class.java.canonicalName + " must be set")
            }
            return AppComponentImpl(this)
        }
    }


}
