package com.evernote.ui.note.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evernote.account.ServiceLevel;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.TierCarouselActivity;
import com.obnevio.voicenote.R;

/**
 * Tells a user whose plan keeps no note history that the note's earlier versions come with an
 * upgrade, and opens the plans (Pro highlighted) when they accept.
 */
public class UpgradePaywallDialog extends AlertDialog {

    public UpgradePaywallDialog(final Context context, final String noteGuid, final AbstractAccount account) {
        super(context);
        setTitle(R.string.note_history);
        setMessage(context.getString(R.string.note_history_premium));
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTracker2.trackEvent("RTE", "click_upgrade_noteversion", "note_id=" + noteGuid);
                context.startActivity(TierCarouselActivity.buildCarouselIntent(account, context, true,
                        ServiceLevel.PRO, "note_history"));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
