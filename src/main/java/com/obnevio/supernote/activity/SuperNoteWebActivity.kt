/*
 * Shows a web page in a WebView under a toolbar whose back arrow triggers the normal back action.
 * onCreate inflates the layout, sets up the toolbar, reads the URL from the launching intent,
 * configures the WebView and loads the URL. SuperNoteWebChromeClient then copies each received
 * page title into titleView. SuperNoteWebViewClient keeps link taps inside the same WebView.
 */
package com.obnevio.supernote.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.condition.UserAgentInterceptor
import com.obnevio.voicenote.R

class SuperNoteWebActivity : EvernoteFragmentActivity() {
    private var url: String? = null
    /**
     * These are internal so the two client classes can reach the views. They are lazy, so the
     * first access must come after setContentView, or findViewById returns null and the !! throws.
     */
    internal val titleView by lazy { findViewById<TextView>(R.id.super_note_web_title)!! }
    internal val webView by lazy { findViewById<WebView>(R.id.super_note_web_webview)!! }

    override fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.super_note_web_toolbar)!!

        val backDrawable = resources.getDrawable(R.drawable.ic_back_green)
        toolbar.navigationIcon = backDrawable
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supernote_web)
        initToolbar()

        // If the extra is missing, url stays null and no page is loaded.
        url = intent.getStringExtra(EXTRA_URL)

        webView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            settings.userAgentString = UserAgentInterceptor.createDefaultUserAgent()
            // The qualified this selects the activity's url rather than any url in the WebView's
            // own scope.
            this@SuperNoteWebActivity.url?.let { loadUrl(it) }
        }

        webView.webViewClient = SuperNoteWebViewClient(this)
        webView.webChromeClient = SuperNoteWebChromeClient(this)
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
    }
}
