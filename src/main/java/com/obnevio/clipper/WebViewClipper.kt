package com.obnevio.clipper

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import android.util.Log
import com.evernote.ui.util.EnWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import org.json.JSONTokener
import java.util.concurrent.TimeUnit
import logging.core.Logger

/**
 * Clips one web page at a time: loads it in a web view on the main thread, waits until the page's
 * DOM stops changing, then collects the body HTML (image sources made absolute), the title and the
 * image URLs, and saves them as the clip's intermediates for the image download step.
 */
class WebViewClipper(private val context: Context) {

    /**
     * Runs decode() when the page takes too long to settle; disposing it makes a later run a no-op.
     */
    inner class DecodeRunnable : Runnable, Disposable {
        @Volatile
        private var disposed = false

        override fun run() {
            if (!disposed) {
                decode()
            }
        }

        override fun dispose() {
            disposed = true
        }

        override fun isDisposed(): Boolean = disposed
    }

    /** The page's last DOM change time (ms since navigation start) seen at the previous tick. */
    var mLatestOnMutationMillis = 0L
    val mUiHandler = Handler(Looper.getMainLooper())
    var mDecodeRunnable: DecodeRunnable? = null
    var webView: EnWebView? = null
        private set

    private var mTicks: Disposable? = null
    private var mDraft: ClipDraftManager? = null
    private var mCallback: ((Boolean) -> Unit)? = null

    /**
     * Starts clipping the draft's source URL; the callback gets true once the intermediates are
     * saved, false if the page gave nothing or saving failed. Main thread only.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun clip(draft: ClipDraftManager, callback: (Boolean) -> Unit) {
        val view = webView ?: EnWebView(context).also {
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true
            webView = it
        }
        stopTicks()
        mDecodeRunnable?.let {
            mUiHandler.removeCallbacks(it)
            it.dispose()
        }
        mCallback?.let {
            mCallback = null
            it(false)
        }
        mDraft = draft
        mCallback = callback
        mLatestOnMutationMillis = 0L
        val timeout = DecodeRunnable()
        mDecodeRunnable = timeout
        mUiHandler.postDelayed(timeout, MAX_LOAD_MILLIS)
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.evaluateJavascript(OBSERVE_MUTATIONS_JS, null)
                if (mTicks == null && mCallback != null) {
                    mTicks = Observable.interval(TICK_MILLIS, TimeUnit.MILLISECONDS).timeInterval()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ClipStartConsumer(this@WebViewClipper), ErrorLogConsumer)
                }
            }
        }
        view.loadUrl(draft.clipInfo.sourceUrl)
    }

    /** Asks the page for its last DOM change time; DomSettleCallback decodes once it stops moving. */
    fun onTick() {
        webView?.evaluateJavascript(LAST_MUTATION_JS) { DomSettleCallback(this).invoke(it) }
    }

    /** Collects the page and saves it; runs once per clip. */
    fun decode() {
        val callback = mCallback ?: return
        val draft = mDraft ?: return
        mCallback = null
        mDraft = null
        stopTicks()
        mDecodeRunnable?.let { mUiHandler.removeCallbacks(it) }
        val view = webView
        if (view == null) {
            callback(false)
            return
        }
        view.evaluateJavascript(EXTRACT_JS) { result ->
            try {
                val json = JSONObject(JSONTokener(result).nextValue() as String)
                val html = json.optString("html")
                if (html.isBlank()) {
                    callback(false)
                    return@evaluateJavascript
                }
                val images = json.optJSONArray("images")
                val imageUrls = ArrayList<String>()
                for (i in 0 until (images?.length() ?: 0)) {
                    imageUrls.add(images!!.getString(i))
                }
                draft.saveIntermediates(html, json.optString("title"), imageUrls, false, callback)
            } catch (e: Exception) {
                Logger.logThrowable(Log.ERROR, null, e, null)
                callback(false)
            }
        }
    }

    fun dispose() {
        stopTicks()
        mDecodeRunnable?.let {
            mUiHandler.removeCallbacks(it)
            it.dispose()
        }
        mDecodeRunnable = null
        mCallback = null
        mDraft = null
        webView?.let {
            it.stopLoading()
            it.destroy()
        }
        webView = null
    }

    private fun stopTicks() {
        mTicks?.dispose()
        mTicks = null
    }

    companion object {
        private const val TICK_MILLIS = 1000L
        private const val MAX_LOAD_MILLIS = 30000L

        private const val OBSERVE_MUTATIONS_JS = "(function(){if(window.__clipObserver)return;" +
                "window.__clipLastMutation=performance.now();" +
                "window.__clipObserver=new MutationObserver(function(){window.__clipLastMutation=performance.now();});" +
                "window.__clipObserver.observe(document,{childList:true,subtree:true,attributes:true});})()"

        private const val LAST_MUTATION_JS = "(window.__clipLastMutation||0)"

        // Lazy-loaded images keep their real address in data-src; every src is made absolute.
        private const val EXTRACT_JS = "(function(){var imgs=[];var list=document.getElementsByTagName('img');" +
                "for(var i=0;i<list.length;i++){var e=list[i];" +
                "var s=e.getAttribute('data-src')||e.getAttribute('data-lazy-src')||e.getAttribute('src');" +
                "if(!s)continue;var a=document.createElement('a');a.href=s;s=a.href;" +
                "e.setAttribute('src',s);if(imgs.indexOf(s)<0)imgs.push(s);}" +
                "return JSON.stringify({title:document.title,html:document.body?document.body.innerHTML:'',images:imgs});})()"
    }
}
