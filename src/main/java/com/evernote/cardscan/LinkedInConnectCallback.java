/*
 * Reports the outcome of a LinkedIn connect request with a toast and runs an optional action on
 * success.
 */
package com.evernote.cardscan;

import com.evernote.cardscan.linkedin.ConnectResult;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class LinkedInConnectCallback implements SocialSearchManager.Callback {
    final Runnable successAction;

    LinkedInConnectCallback(final ContactFieldsHelper contactFieldsHelper, Runnable successAction) {
        this.successAction = successAction;
    }

    @Override
    public void onResult(boolean success, ConnectResult result) {

        // A null result together with success means the connect request was sent
        if (result == null && success) {
            ToastUtils.show(R.string.linkedin_connect_sent, 0, 0);

            // successAction may be null, in which case only the toast appears.
            if (successAction != null) {
                successAction.run();
            }
        } else {
            // Any other combination, including success with a non-null result, is reported as a
            // failure.
            ToastUtils.show(R.string.linkedin_connect_failed, 0, 0);
        }
    }
}
