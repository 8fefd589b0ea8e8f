package com.evernote.cardscan.linkedin;

import android.app.Activity;
import android.app.Fragment;

/**
 * Stand-in for LinkedIn's sign-in page (an outside sign-in service this build has no access to):
 * once shown, it tells its host that the sign-in failed, so the host closes as cancelled.
 */
public class LinkedInAuthFragment extends Fragment {

    /** The host of the sign-in page. */
    public interface AuthListener {
        /** The sign-in page failed; callbackUrl is the page's URL at that point, or empty. */
        void onAuthFailed(String callbackUrl);

        /** The sign-in page redirected to the callback URL (null or empty when cancelled). */
        void onCallbackUrl(String callbackUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof AuthListener && !activity.isFinishing()) {
            ((AuthListener) activity).onAuthFailed("");
        }
    }
}
