package com.evernote.sharing.qzone;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares the note of the note screen to Qzone: the note's public link is fetched, the share dialog
 * asks who may see the post, the QQ login runs when no stored credentials exist (QzoneLoginListener
 * keeps them in Prefs), and the post goes out through the QQ client.
 */
public class QzonePresenter {

    static final TaggedLogger LOG = TaggedLogger.forClass(QzonePresenter.class);

    /** Same app id as the QQ share channel (QqShare). */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    final CeNoteFragment fragment;
    private final Tencent tencent;

    String accessToken;
    String openId;
    /** The note's public link that the post carries. */
    String shareUrl;
    /** The user closed the dialog with Cancel. */
    boolean cancelled;
    Dialog dialog;
    /** Who may see the post, as picked in the dialog (YXQzoneDialogBuilder). */
    int permission = 1;

    public QzonePresenter(CeNoteFragment fragment) {
        this.fragment = fragment;
        tencent = Tencent.createInstance(QQ_APP_ID, Evernote.getAppContext(), "com.obnevio.voicenote");
        openId = Prefs.getString("QZONE_OPENID_KEY", null);
        accessToken = Prefs.getString("QZONE_OPENKEY_KEY", null);
    }

    static boolean hasStoredCredentials(QzonePresenter presenter) {
        return !TextUtils.isEmpty(presenter.accessToken) && !TextUtils.isEmpty(presenter.openId);
    }

    static void startLogin(QzonePresenter presenter) {
        Activity activity = presenter.fragment.getActivity();
        if (activity != null) {
            LOG.info("qqLogin: start", null);
            presenter.tencent.login(activity, "all", new QzoneLoginListener(presenter));
        }
    }

    /** Fetches the note's public link in the background, then shows the share dialog. */
    public void shareNow() {
        cancelled = false;
        final AbstractAccount account = fragment.getAccount();
        final String guid = fragment.getGuid();
        new Thread(() -> {
            String url = null;
            try {
                PublicNoteUrl publicUrl = account.getSyncHelper().getPublicNoteUrl(guid);
                url = publicUrl == null ? null : publicUrl.getUri().toString();
            } catch (Exception e) {
                LOG.error("shareNow(): no public link for the note", e);
            }
            final String link = url;
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (link == null) {
                    ToastUtils.show(R.string.share_failed);
                    return;
                }
                shareUrl = link;
                if (activity instanceof BetterFragmentActivity) {
                    ((BetterFragmentActivity) activity).betterShowDialog(CeNoteFragment.QZONE_DIALOG);
                }
            });
        }, "QzoneShareLink").start();
    }

    /** The share dialog (the note screen builds it under QZONE_DIALOG). */
    public Dialog createDialog() {
        dialog = new YXQzoneDialogBuilder(fragment.getActivity(), this).create(fragment.noteTitle());
        return dialog;
    }

    /** Share tapped in the dialog: posts now, or after the QQ login. */
    void onShareClicked(int permission) {
        this.permission = permission;
        dialog.dismiss();
        if (hasStoredCredentials(this)) {
            doShare(shareUrl);
        } else {
            startLogin(this);
        }
    }

    void doShare(String url) {
        Activity activity = fragment.getActivity();
        if (cancelled || activity == null || url == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", fragment.noteTitle());
        params.putString("targetUrl", url);
        params.putInt("cflag", 1);
        params.putInt("permission", permission);
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                fragment.saveQzoneShareDraft("qzone");
                ToastUtils.show(R.string.share_success);
            }

            @Override
            public void onError(UiError error) {
                LOG.warn("qzone share failed: " + error.errorMessage, null);
                ToastUtils.show(R.string.share_failed);
            }

            @Override
            public void onCancel() {
                ToastUtils.show(R.string.share_cancel);
            }

            @Override
            public void onWarning(int code) {
            }
        });
    }
}
