/*
 * Keeps one process-wide WebView, built from the application context, that dashboard fragments
 * take turns hosting. attachToFragment places it in the fragment's web_view_container, hides that
 * container and listens to the fragment manager. When that fragment's view is destroyed, detach
 * removes the web view and drops every fragment reference. The web view client shows the container
 * after a page finishes without a main-frame error, hides it on such an error, and logs load
 * timings.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evernote.android.views.NestedWebView
import com.evernote.util.ViewUtils
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import java.util.concurrent.TimeUnit
import logging.core.Logger

@SuppressLint("SetJavaScriptEnabled")
internal class WorkspaceDashboardWebView private constructor(context: Context) :
    NestedWebView(context) {

    /**
     * Set by attachToFragment and cleared by detach; while it is null, every link loads inside the
     * web view.
     */
    private var urlHandler: ((Uri) -> Boolean)? = null
    private var fragment: Fragment? = null
    /**
     * Written only by the web view client: true after a main-frame load error, false after a page
     * finishes cleanly.
     */
    var isHidden: Boolean = false
        private set
    private var container: ViewGroup? = null
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            // Compared by identity, so destroying the view of any other fragment in the same
            // manager is ignored.
            if (f === fragment) {
                detach(f)
            }
        }
    }

    private fun detach(fragment: Fragment) {
        // Unregisters the callbacks and removes the view from its parent, so the next
        // attachToFragment starts fresh; a View can have only one parent.
        fragment.fragmentManager!!.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
        container?.removeView(this)
        urlHandler = null
        container = null
        this.fragment = null
        setOnTouchListener(null)
    }

    fun attachToFragment(fragment: Fragment, urlHandler: (Uri) -> Boolean) {
        this.fragment = fragment
        this.urlHandler = urlHandler
        // The fragment's view must already exist and must contain web_view_container, so call this
        // from onViewCreated or later.
        container = fragment.view!!.findViewById(R.id.web_view_container)
        ViewUtils.attachViewToGroupAt(container!!, this, -1, -1)
        // Stays hidden until DashboardWebViewClient.onPageFinished shows it, so a half-loaded or
        // failed page is never visible.
        container!!.visibility = View.INVISIBLE
        // Registered non-recursively, so only fragments managed directly by this manager trigger
        // detach.
        fragment.fragmentManager!!.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
    }

    /**
     * Times one page load, with each figure measured in milliseconds from markStart. For example,
     * a start at 1000, a visible commit at 1400 and a finish at 1800 logs 800ms for the page and
     * 400ms for resources.
     */
    private class PageLoadTimer internal constructor(private val url: String) {
        private var startTime: Long = 0L
        private var resourcesLoadedTime: Long = 0L
        private var pageLoadedTime: Long = 0L

        fun markStart() {
            startTime = System.currentTimeMillis()
        }

        fun markResourcesLoaded() {
            resourcesLoadedTime = System.currentTimeMillis()
        }

        fun logPageLoaded() {
            // Only the first call after the load time has been set logs
            if (pageLoadedTime > 0) {
                return
            }
            pageLoadedTime = System.currentTimeMillis()
            // Log after a short delay
            Observable.timer(3L, TimeUnit.SECONDS)
                .subscribe(
                    Consumer<Long> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "Page loaded " + (pageLoadedTime - startTime)
                                        + "ms, resources loaded " + (resourcesLoadedTime - startTime)
                                        + "ms, url " + url
                            )
                        }
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }
    }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // The client is set once here, so it stays in place across every attach and detach.
        webViewClient = DashboardWebViewClient(this)
    }

    /**
     * Shows the page once it has loaded and hides it after a failed load, times the load, and
     * hands links to the fragment's handler.
     */
    private class DashboardWebViewClient(private val view: WorkspaceDashboardWebView) : WebViewClient() {
        private var timer: PageLoadTimer? = null
        /**
         * Reset on each page start and set only by main-frame errors, so a failing image or script
         * does not hide the page.
         */
        private var failed = false

        override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean =
            view.urlHandler?.invoke(request.url) ?: false

        override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
            failed = false
            // Creates a new timer for each page start, so each navigation logs its timings once.
            timer = PageLoadTimer(url).apply { markStart() }
        }

        override fun onPageCommitVisible(webView: WebView, url: String) {
            timer?.markResourcesLoaded()
        }

        override fun onReceivedError(webView: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                failed = true
                view.isHidden = true
                view.container?.visibility = View.INVISIBLE
            }
        }

        override fun onPageFinished(webView: WebView, url: String) {
            timer?.logPageLoaded()
            // onPageFinished still arrives after a failed load, so this flag keeps the container
            // hidden in that case.
            if (!failed) {
                view.isHidden = false
                view.container?.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var sInstance: WorkspaceDashboardWebView? = null

        @MainThread
        fun getInstance(context: Context): WorkspaceDashboardWebView {
            // Double-checked creation: later calls return the same view whatever context they
            // pass, because only the application context is kept.
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = WorkspaceDashboardWebView(context.applicationContext)
                    }
                }
            }
            return sInstance!!
        }
    }
}
