/*
 * Shows one workspace's dashboard page in the shared dashboard web view, or shows an offline
 * placeholder instead. The GUID from the arguments goes to the presenter. Between onStart and
 * onStop the fragment follows the presenter's states on the main thread and saves the URL they
 * carry. applyOnlineState then switches between the web view and the placeholder. The fragment
 * borrows the web view in onViewCreated, and the web view unhooks itself when this fragment's view
 * is destroyed.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.market.CursorUtils
import app.rx.RxExtensions
import com.evernote.AppComponent
import com.evernote.android.component.ComponentResolver
import com.evernote.client.SyncService
import com.evernote.ui.ObservableFragment
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import logging.core.Logger
import app.util.resolveResourceId

internal class WorkspaceDashboardFragment : ObservableFragment<
        WorkspaceDashboardState,
        Any,
        WorkspaceDashboardPresenter,
        WorkspaceDashboardView>(), WorkspaceDashboardView {
    /**
     * createPresenter reads this field, so it must be set before the presenter is built.
     */
    private lateinit var workspaceGuid: String
    private lateinit var webView: WorkspaceDashboardWebView
    private lateinit var offlineView: View
    /**
     * Holds the last URL from the presenter; it lives on the fragment, so a recreated view reloads
     * it in onViewCreated.
     */
    private var url: String? = null
    /**
     * Rebuilt on each start and disposed on each stop, so state subscriptions last only while the
     * fragment is started.
     */
    private lateinit var startDisposable: CompositeDisposable
    override fun getDialogId(): Int = 5625
    override fun getFragmentName(): String = "WorkspaceDashboardFragment"
    override fun createPresenter(): WorkspaceDashboardPresenter =
        WorkspaceDashboardPresenter(
            requireContext().applicationContext,
            AppLocator.syncEventSender(), AppLocator.dashboardLoader(),
            account, requireContext().applicationContext
                .let { ComponentResolver.instance.find(it, AppComponent::class.java).rxBindingComponent },
            workspaceGuid)

    override fun observeUiEvents(): Observable<Any> = Observable.empty()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so it is already set if the presenter is built during
        // that call; a missing GUID throws IllegalArgumentException.
        workspaceGuid =
            arguments!!.getString("EXTRA_WORKSPACE_GUID")
                ?: throw IllegalArgumentException("Missing workspace GUID")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.workspace_dashboard_fragment, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onDestroyView() {
        // The web view outlives this fragment, so no listener tied to this fragment may stay on
        // the shared instance.
        webView.setOnTouchListener(null)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        startDisposable = CompositeDisposable()
        val stateObservable = presenter
            .states()
            .observeOn(AndroidSchedulers.mainThread())
            .let(RxExtensions::transform)
        CursorUtils.addDisposable(startDisposable, stateObservable
            .subscribe(Consumer<WorkspaceDashboardState> {
                if (!it.online) {
                    applyOnlineState(false)
                } else if (it.url == null) {
                    val error = it.error
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(5, null, error, "Couldn't load dashboard url for " + it.guid)
                    }
                    applyOnlineState(false)
                    SyncService.requestSync(
                        SyncService.SyncOptions(true, SyncService.SyncType.MANUAL),
                        "WorkspaceDashboardFragment"
                    )
                } else {
                    url = it.url
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "DASHBOARD URL LOADED : url= $url")
                    }
                    // Device connectivity still decides here, so a URL that arrives while the
                    // device is offline is only stored; a later call with online true loads it.
                    applyOnlineState(!DeviceHelper.isOffline(hostActivity))
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))

    }

    override fun onPlaceholder() {
    }

    override fun onStop() {
        startDisposable.dispose()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shared instance; attaching it needs this fragment's inflated view, which exists at this
        // point.
        webView = WorkspaceDashboardWebView.getInstance(context!!)
        // A link whose scheme starts with evernote is opened through an ACTION_VIEW Intent and
        // returns true, so the web view skips it; any other link returns false and loads in place.
        webView.attachToFragment(this) { uri ->
            if (uri.scheme?.startsWith("evernote") == true) {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                true
            } else {
                false
            }
        }
        offlineView = view.findViewById<View>(R.id.offline_view)!!
        // On a first view url is still null, so nothing loads until the presenter supplies a URL.
        applyOnlineState(!DeviceHelper.isOffline(hostActivity))
    }
    /**
     * When online, applies the bgSecondary theme colour as the page background and loads url if it
     * is known. The web view's container stays hidden until its client reports a finished page.
     */
    private fun applyOnlineState(online: Boolean) {
        if (online) {
            offlineView.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.setBackgroundColor(
                ContextCompat.getColor(
                    mActivity,
                    mActivity.resolveResourceId(R.attr.bgSecondary)
                )
            )
            url?.let {
                webView.loadUrl(it)
            }
        } else {
            offlineView.visibility = View.VISIBLE
            webView.visibility = View.GONE
        }
    }
}
