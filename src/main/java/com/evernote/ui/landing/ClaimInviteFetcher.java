/*
 * Background thread that fetches invite info for an invite code using the current account's auth
 * token. It stores the result in the activity's inviteInfo field and hands it to the callback on
 * this same thread. It must be started with start(), because calling run() directly would block
 * the caller on the network call. Failures are logged, counted through logEvent and reported with
 * a toast. How far the error UI goes depends on the exception type and on a test preference.
 */
package com.evernote.ui.landing;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.ToastUtils;
import com.evernote.edam.error.EdamNotFoundException;
import com.obnevio.voicenote.R;

class ClaimInviteFetcher extends Thread {
    final ClaimContactActivity activity;
    final String inviteCode;
    final ClaimContactActivity.InviteCallback callback;

    ClaimInviteFetcher(ClaimContactActivity activity, String inviteCode, ClaimContactActivity.InviteCallback callback) {
        this.activity = activity;
        this.inviteCode = inviteCode;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String authToken = activity.getAccount().getSessionInfo().getAuthToken();
            activity.inviteInfo = RegistrationUtil.fetchInviteInfo(authToken, inviteCode);
            callback.onResult(activity.inviteInfo);
        } catch (EdamNotFoundException e) {
            ClaimContactActivity.log.error("fetchMessageInviteInfoAsync", e);
            activity.logEvent(0, 3);
            ToastUtils.showToast(R.string.already_linked, 0, 0);
            if (!AppPrefs.TestPrefs.useMessageLandingActivity.isEnabled()) {
                activity.showError();
            }
        } catch (TException e) {
            ClaimContactActivity.log.error("fetchMessageInviteInfoAsync", e);
            // Only this branch posts to the activity's handler. There it finishes the activity
            // when the device is offline, and otherwise shows the generic error screen.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (DeviceHelper.isOffline(Evernote.getAppContext())) {
                        ToastUtils.showToast(R.string.error_network_claim_contact, 0, 0);
                        activity.logEvent(0, 2);
                        activity.finish();
                        return;
                    }
                    ToastUtils.showToast(R.string.something_went_wrong, 0, 0);
                    activity.logEvent(0, 4);
                    activity.showError();
                }
            });
        } catch (Exception e) {
            ClaimContactActivity.log.error("fetchMessageInviteInfoAsync", e);
            ToastUtils.showToast(R.string.something_went_wrong, 0, 0);
            activity.logEvent(0, 4);
            if (!AppPrefs.TestPrefs.useMessageLandingActivity.isEnabled()) {
                activity.showError();
            }
        }
    }
}
