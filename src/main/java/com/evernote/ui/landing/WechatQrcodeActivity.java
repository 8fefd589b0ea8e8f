/*
 * Shows a WeChat QR code page in a WebView for login or account binding, and acts as the
 * ProgressHost for WechatLoginManager. onCreate links a manager to this activity, picks the login
 * or bind strings from the intent, and loads the url extra. The web clients and the close and back
 * listeners all receive this activity. onQrcodeExpired shows the failure layout through
 * setFailLayoutVisible.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ToolbarUtils;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.HostProvider;
import com.obnevio.voicenote.wxapi.ProgressHost;
import com.obnevio.voicenote.wxapi.WechatLoginManager;
import com.obnevio.voicenote.wxapi.WxApiHolder;

public class WechatQrcodeActivity extends BetterFragmentActivity implements ProgressHost{

    private String url;
    private WebView webView;
    private Toolbar toolbar;

    /**
     * Created in onCreate with a null argument, then linked to this activity through
     * setQrcodeActivity.
     */
    WechatLoginManager wechatHelper;
    View failLayout;

    /**
     * failLayout is assigned in onCreate, so calls must come after that.
     */
    static void setFailLayoutVisible(WechatQrcodeActivity activity, boolean visible) {
        activity.failLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The QR code has run out: the failure layout shows, and a tap on it goes back. */
    public void onQrcodeExpired() {
        setFailLayoutVisible(this, true);
    }

    /**
     * Starts WeChat login with this activity as the host that shows progress.
     */
    public void setViewProvider() {
        wechatHelper.launchWechatLogin(new HostProvider() {
            @Override
            public ProgressHost getHost() {
                return WechatQrcodeActivity.this;
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_qrcode_activity);
        wechatHelper = new WechatLoginManager(null);
        wechatHelper.setQrcodeActivity(this);
        url = getIntent().getStringExtra("url");
        toolbar = findViewById(R.id.toolbar);
        failLayout = findViewById(R.id.qrcode_fail_layout);
        // Uses the login strings when the extra is absent; false selects the bind title and
        // description.
        boolean isFromLanding = (getIntent().getBooleanExtra("isFromLanding", true));
        int title = isFromLanding ? R.string.wechat_scan_qrcode_to_login_title : R.string.wechat_scan_qrcode_to_bind_title;
        int des = isFromLanding ? R.string.wechat_scan_qrcode_to_login : R.string.wechat_scan_qrcode_to_bind;
        ToolbarUtils.setupToolbarTitle(this, toolbar, title,
                new WechatCloseClickListener(this));
        ((TextView)findViewById(R.id.wechat_bind_qrcode_description)).setText(des);
        failLayout.setOnClickListener(new WechatBackClickListener(this));
        webView = findViewById(R.id.wechat_qrcode_webview);
        // JavaScript is enabled for the page, and wide viewport with overview mode and a
        // single-column layout fit the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WechatWebViewClient(this));
        webView.setWebChromeClient(new WechatWebChromeClient(this));
        webView.loadUrl(url);
        WxApiHolder.getWxApi();
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public Context getContext() {
        // The activity itself is the context handed to ProgressHost users.
        return this;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Callback shape for login results: an auth token on success and no value on failure.
     */
    public interface WechatQrcodeCallback {
        void onLoginSuccess(String authToken);
        void onLoginFailure();
    }
}
