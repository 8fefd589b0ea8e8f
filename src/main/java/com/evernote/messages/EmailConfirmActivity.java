package com.evernote.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.EmailConfirmationUtil;
import com.evernote.weburl.WebUrls;

/**
 * Carries out the email notification's actions for the account in the intent, then closes: "confirm"
 * tells the service the address is still right, "verify" (also a plain tap) sends the verification
 * email again, "update" opens the service's page to change the address.
 */
public class EmailConfirmActivity extends BetterFragmentActivity {
    protected static final TaggedLogger logger = TaggedLogger.forClass(EmailConfirmActivity.class);

    static final String EXTRA_SOURCE = "EXTRA_SOURCE";

    /** Intent that sends the verification email; {@code source} tells which screen asked. */
    public static Intent createVerifyIntent(int source) {
        return new Intent(Evernote.getAppContext(), EmailConfirmActivity.class)
                .setData(EmailConfirmationUtil.URI_VERIFY)
                .putExtra(EXTRA_SOURCE, source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri action = getIntent().getData();
        if (savedInstanceState == null && getAccount() != null) {
            if (EmailConfirmationUtil.URI_CONFIRM.equals(action)) {
                new ConfirmEmailThread(this).start();
            } else if (EmailConfirmationUtil.URI_UPDATE.equals(action)) {
                String url = WebUrls.getChangeEmailUrl(getAccount().getSessionInfo().getServiceUrl());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EvernoteService.getSession2(Evernote.getAppContext(), getAccount().getSessionInfo())
                                    .sendVerificationEmail();
                        } catch (Exception e) {
                            logger.error("error sending the verification email", e);
                        }
                    }
                }).start();
            }
        }
        finish();
    }
}
