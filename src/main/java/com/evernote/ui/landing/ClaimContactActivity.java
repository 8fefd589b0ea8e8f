package com.evernote.ui.landing;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages2.MessagingInvitation;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.voicenote.R;

/**
 * The screen that a message invitation opens: it fetches the invitation of the invite code in
 * EXTRA_INVITE_CODE (ClaimInviteFetcher) under a cancelable progress dialog, then shows who sent
 * it, or the error view when the fetch fails. TabletClaimContactActivity adds a fixed drawer.
 */
public class ClaimContactActivity extends EvernoteFragmentActivity {
    static final TaggedLogger log = TaggedLogger.forClass(ClaimContactActivity.class);

    public static final String EXTRA_INVITE_CODE = "EXTRA_INVITE_CODE";

    /** Gets the fetched invitation, on the fetching thread. */
    interface InviteCallback {
        void onResult(MessagingInvitation inviteInfo);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    volatile MessagingInvitation inviteInfo;
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return getContentLayoutId();
    }

    protected int getContentLayoutId() {
        return R.layout.claim_contact;
    }

    /** The phone layout has no drawer. */
    protected void setUpDrawers() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpDrawers();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setOnCancelListener(new ClaimCancelListener(this));
        progressDialog.show();
        new ClaimInviteFetcher(this, getIntent().getStringExtra(EXTRA_INVITE_CODE), new InviteCallback() {
            @Override
            public void onResult(final MessagingInvitation info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showInvite(info);
                    }
                });
            }
        }).start();
    }

    private void showInvite(MessagingInvitation info) {
        dismissProgress();
        ((TextView) findViewById(R.id.claim_sender)).setText(info.getSenderFullName());
        logEvent(0, 1);
    }

    /** Shows the error view in place of the invitation; any thread may call it. */
    void showError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                findViewById(R.id.claim_sender).setVisibility(View.GONE);
                findViewById(R.id.claim_error).setVisibility(View.VISIBLE);
            }
        });
    }

    /** Reports how a step of the claim ended (step 0 is the fetch; result 1 is success). */
    void logEvent(int step, int result) {
        EventTracker2.trackEvent("claim_contact", "step_" + step, "result_" + result);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }
}
