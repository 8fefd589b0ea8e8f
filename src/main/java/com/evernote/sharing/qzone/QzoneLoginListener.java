/*
 * Handles the result of a QQ login. On success it logs, tracks an analytics event, copies the
 * access token and openid from the returned JSON into the presenter and saves both to preferences.
 * It then shares the presenter's URL, or starts login again if stored credentials are still
 * missing. The error, cancel and warning callbacks do nothing.
 */
package com.evernote.sharing.qzone;

import com.evernote.Prefs;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.util.AppLocator;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class QzoneLoginListener implements IUiListener {
    final QzonePresenter presenter;

    QzoneLoginListener(QzonePresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onComplete(Object o) {
        QzonePresenter.LOG.info("qqLogin: complete", null);
        if (AppLocator.features().isDebugLoggingEnabled())
            QzonePresenter.LOG.info("qqLogin: complete", null);
        EventTracker2.trackEvent("share",
                "authorized_qq_success",
                "share_qzone",
                1L);
        // The cast assumes the SDK passes a JSONObject; any other type throws ClassCastException.
        JSONObject json = (JSONObject) o;
        try {
            presenter.accessToken = json.getString("access_token");
            json.optLong("expires_in");
            // openid is assigned to the presenter inside the write call. If a getString throws,
            // the remaining steps are skipped, although accessToken may already be set.
            Prefs.writeString("QZONE_OPENID_KEY", presenter.openId = json.getString("openid"));
            Prefs.writeString("QZONE_OPENKEY_KEY", presenter.accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSON failure this check decides between retrying login and sharing.
        if (!QzonePresenter.hasStoredCredentials(presenter))
            QzonePresenter.startLogin(presenter);
        else
            presenter.doShare(presenter.shareUrl);
    }


    @Override
    public void onError(UiError error) {
        // Login errors are not reported.
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWarning(int code) {
    }
}
