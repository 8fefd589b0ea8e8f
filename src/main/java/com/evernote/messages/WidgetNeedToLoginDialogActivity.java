/*
 * Dialog that tells the user a widget needs a signed-in account, with a title, a message, a
 * rounded white background and one button that closes the activity.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

public class WidgetNeedToLoginDialogActivity extends MaterialLargeDialogActivity {

    static {
        TaggedLogger.forClass(WidgetNeedToLoginDialogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the dialog's title and message
        setDialogTitle(R.string.evernote_widget_must_be_signed_in_title);
        setMessage(R.string.evernote_widget_must_be_signed_in_body);

        setSpacing(12);
        ViewUtils.setRoundedBackground(contentView, getResources().getColor(R.color.white));

        setPositiveButton(R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the only action offered.
                finish();
            }
        });
    }

    @Override
    protected boolean isLoginRequired() {
        // Reports that no login is needed to show this dialog, since it is meant for users who are
        // not signed in.
        return false;
    }

    @Override
    public MessageCard.CardKey getCardKey() {
        return null;
    }
}
