/*
 * Hosts a LinkedIn authorization flow in a fragment and turns its outcome into an activity result.
 * The fragment reports either a failure or a callback URL. A non-empty URL is handed to
 * CardscanManagerHelper with this activity as the completion listener. A failure or an empty URL
 * ends the activity with RESULT_CANCELED.
 */
package com.evernote.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.cardscan.linkedin.LinkedInAuthFragment;
import com.evernote.cardscan.linkedin.LinkedInAuthResult;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class LinkedInAuthActivity extends BetterFragmentActivity implements LinkedInAuthFragment.AuthListener, SocialSearchManager.AuthCompletionListener {

    protected static final TaggedLogger logger = TextHelpers.createWithMarker("LinkedInAuthActivity", "tag", "LinkedInAuthActivity", null);

    public static Intent createIntent(AbstractAccount account) {
        // The account is attached as an intent extra, so the target account travels with the
        // intent.
        return AppLocator.accountManager().putAccountExtra(new Intent(Evernote.getAppContext(), LinkedInAuthActivity.class), account);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkedin_auth);

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.linkedinAuthFragmentContainer);
        // After recreation the fragment manager already holds the restored fragment, so a new one
        // is added only when the container is empty; otherwise two auth fragments would be
        // stacked.
        if (fragment == null) {
            fragment = new LinkedInAuthFragment();
            fragmentManager.beginTransaction()
                .add(R.id.linkedinAuthFragmentContainer, fragment)
                .commit();
        }
    }

    @Override
    public void finishWithResult(boolean isSuccess, LinkedInAuthResult result) {

        // Only the success flag reaches the caller; the result object is not put into any returned
        // intent.
        if (isSuccess) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public String getGAName() {
        return "LinkedInAuthActivity";
    }

    @Override
    public void onAuthFailed(@NonNull String callbackUrl) {

        ToastUtils.showToast(R.string.authorize_failure_linked_in, Toast.LENGTH_SHORT, 0);
        // Logged after the toast; the activity then finishes as canceled with no result object.
        TextHelpers.logConcatenated("Authentication failed, callback URL is ", callbackUrl, logger, null);

        finishWithResult(false, null);
    }

    @Override
    public void onCallbackUrl(@Nullable String callbackUrl) {

        // A null URL and an empty URL both take the failure branch without reaching the handler.
        if (!TextUtils.isEmpty(callbackUrl)) {
            CardscanManagerHelper.handleLinkedInCallback(this, getAccount(), callbackUrl, this);
        } else {
            finishWithResult(false, null);
        }
    }
}
