package com.evernote.sharing.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Keep;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.share.channel.ShareType;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.profile.bean.GetPublicLink;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.voicenote.R;

/**
 * Shares one note as a public link to a chosen channel. The presenter asks the server for the
 * note's link, which comes back on the bus as GetPublicLink, and hands it to the channel's share
 * handler; a channel that reports success (QQ, Weibo) calls onShareSuccess and the screen closes.
 */
public class ProfileSharingActivity extends EvernoteActivity implements ProfileProgressHost {

    public static final String EXTRA_NOTE_GUID = "EXTRA_NOTE_GUID";
    public static final String EXTRA_NOTE_TITLE = "EXTRA_NOTE_TITLE";

    private ProfileSharingPresenter presenter;
    private String title;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_sharing_activity);
        setTitle(R.string.profile_sharing_title);
        String guid = getIntent().getStringExtra(EXTRA_NOTE_GUID);
        title = getIntent().getStringExtra(EXTRA_NOTE_TITLE);
        if (guid == null) {
            finish();
            return;
        }
        if (title == null) {
            title = "";
        }
        presenter = new ProfileSharingPresenter(this, getAccount(), guid, title);
        progress = findViewById(R.id.profile_sharing_progress);
        bindChannel(R.id.profile_share_wechat, ShareType.WECHAT);
        bindChannel(R.id.profile_share_moments, ShareType.MOMENTS);
        bindChannel(R.id.profile_share_qq, ShareType.QQ);
        bindChannel(R.id.profile_share_qzone, ShareType.QZONE);
        bindChannel(R.id.profile_share_weibo, ShareType.WEIBO);
        bindChannel(R.id.profile_share_copy_link, ShareType.CopyLink);
        RxBus.getDefault().register(this);
    }

    private void bindChannel(int viewId, final ShareType type) {
        findViewById(viewId).setOnClickListener(v -> {
            progress.setVisibility(View.VISIBLE);
            presenter.shareNote(type, "0", "0");
        });
    }

    /** The server's answer to the link request: a link is shared to the chosen channel. */
    @Keep
    @RxBusSubscribe
    public void onPublicLink(GetPublicLink link) {
        if (link.httpCode == 200 && link.publicLink != null) {
            presenter.shareLink(link, title);
        } else {
            hideProgress();
            ToastUtils.showText(getString(R.string.share_failed), 1);
        }
    }

    /** A channel reported that the share went through. */
    public void onShareSuccess(ShareType type) {
        EventTracker2.track("SHARING_NOTE", "share_page", "share_success_" + type.name().toLowerCase(), null);
        hideProgress();
        finish();
    }

    @Override
    public void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
