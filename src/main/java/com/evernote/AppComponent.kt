/*
 * Declares one interface for the application-wide object graph. By extending the listed component,
 * creator, provider and listener interfaces, a single AppComponent instance exposes all of their
 * members together. On top of those it adds two entry points that receive existing objects, the
 * Evernote instance and the DefaultServiceLocator, and a set of read-only accessors. Instances
 * come from the nested Builder, which takes the Application and then produces the component.
 */
package com.evernote

import android.app.Application
import com.evernote.android.account.AccountComponentCreator
import com.evernote.android.arch.appstart.AppStartComponent
import com.evernote.android.arch.common.clock.Clock
import com.evernote.android.arch.common.component.CommonComponentProvider
import com.evernote.android.arch.rx.binding.ConnectivityObservable
import com.evernote.android.ce.webview.WebViewVersionChecker
import com.evernote.android.permission.sharing.ProviderInjector
import com.evernote.android.permission.sharing.SharingUriResolver
import com.evernote.client.AccountComponentProvider
import com.evernote.client.AccountManager
import com.evernote.client.SyncEventManager
import com.evernote.client.analytics.EventTracker
import com.evernote.di.factory.EditorManager
import com.evernote.messages.EvernoteGCM
import com.evernote.messaging.MessagingComponent
import com.evernote.ui.HomeActivityListener
import com.evernote.ui.NoteListListener
import com.evernote.ui.NotebookListener
import com.evernote.ui.SplitTestListener
import com.evernote.ui.landing.LandingActivityListener
import com.evernote.ui.pinlock.FingerprintFragmentComponent
import com.evernote.ui.pinlock.PinLockComponent
import com.evernote.ui.securitypreference.SecurityPreferenceComponent
import com.evernote.ui.workspace.detail.DashboardLoader
import com.evernote.util.AuthCookieManager
import com.evernote.util.DefaultServiceLocator
import com.evernote.util.Features
import com.evernote.util.StoragePaths
import com.evernote.util.crash.CrashHandlerAttachable
import com.evernote.note.composer.richtext.script.WebViewAttachable
import com.evernote.android.plurals.PluralsProvider
import com.evernote.android.log.LogComponent
import com.evernote.android.multishotcamera.magic.MagicCameraComponentCreator

/**
 * Every supertype listed here becomes part of this contract, so an implementation must satisfy all
 * of them at once.
 */
interface AppComponent :
        MagicCameraComponentCreator,
        AppStartComponent,
        PluralsProvider, // plurals
        AccountComponentCreator,
        AccountComponentProvider,
        CrashHandlerAttachable,
        MessagingComponent,
        PinLockComponent,
        FingerprintFragmentComponent,
        SecurityPreferenceComponent, //securityPreference
        ProviderInjector,
        WebViewAttachable,
        LogComponent,
        HomeActivityListener,
        LandingActivityListener,
        NotebookListener,
        NoteListListener,
        SplitTestListener,
        CommonComponentProvider {

    /**
     * Both methods take an object created elsewhere and return nothing, so any effect lands on the
     * argument or on state held by the implementation.
     */
    fun inject(evernote: Evernote)
    fun register(serviceLocator: DefaultServiceLocator)


    /**
     * Each accessor's declared type, not its property name, is what a caller gets; for example,
     * commonComponent yields a Clock and storeComponent an EditorManager.
     */
    val features: Features
    val gcm: EvernoteGCM
    val file: StoragePaths
    val util: AuthCookieManager
    val session: SyncEventManager
    val clientComponent: AccountManager
    val commonComponent: Clock
    val rxBindingComponent: ConnectivityObservable
    val workspaceDetailComponent: DashboardLoader
    val syncComponent : EventTracker
    val webViewComponent : WebViewVersionChecker
    val sharingComponent : SharingUriResolver
    val storeComponent : EditorManager

    /**
     * Builds the component for the Application.
     */
    interface Builder {
        /**
         * Returns the builder so the call chains into build(); the Application is the only input
         * the builder declares.
         */
        fun setApplication(application: Application): Builder
        fun build(): AppComponent
    }

    interface Marker
}
