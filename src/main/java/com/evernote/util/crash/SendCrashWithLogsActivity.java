/*
 * Dialog that asks whether to send logs along with the stored crash reports. Its message is either
 * the legal-copy extra or a default string, with the privacy URL for the account's service filled
 * into the format and rendered as HTML. Send either opens the start-activity intent that was
 * passed in, or sends the crashes with logs; Cancel sends the crashes alone.
 */
package com.evernote.util.crash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.evernote.messages.MessageCard;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ToastUtils;
import com.evernote.weburl.WebUrls;
import com.obnevio.voicenote.R;

public class SendCrashWithLogsActivity extends MaterialDialogActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogTitle(R.string.crash_dialog_send_logs_title);

        final String privacyUrl = WebUrls.getVoiceNotePrivacyUrl(getAccount().getSessionInfo().getServiceUrl());
        // String.format puts privacyUrl into the first %s of whichever text is chosen, so a
        // supplied legal copy that has no placeholder shows no link.
        setDialogMessage(Html.fromHtml(String.format(getIntent().hasExtra("EXTRA_CRASH_LEGAL_COPY") ? getIntent().getStringExtra("EXTRA_CRASH_LEGAL_COPY") : getString(R.string.crash_dialog_send_logs_content), privacyUrl)), true);

        final Intent startIntent = (Intent) getIntent().getParcelableExtra("EXTRA_START_ACTIVITY");

        setPositiveButton(R.string.crash_dialog_send_logs_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a start intent is present, only that activity is launched; nothing is sent
                // here and the dialog stays open.
                if (startIntent != null) {
                    startActivity(startIntent);
                } else {
                    // Send crash data and logs
                    ErrorReporter.sendPreviousCrashes(true);
                    dismissDialog();
                    ToastUtils.show(R.string.logs_sent_successfully);
                }
            }
        });
        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send crash data only
                ErrorReporter.sendPreviousCrashes(false);
                dismissDialog();
            }
        });
    }

    @Override
    public MessageCard.CardKey getCardKey() {
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
