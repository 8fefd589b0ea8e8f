/*
 * Handles a tap on a participant's block icon by asking for confirmation in an alert dialog titled
 * with the participant's name. Confirming clears the block flag through the messaging provider and
 * starts the message sync service with the send-blocked-updates action. It then invalidates the
 * adapter so the rows rebind with fresh block state. Cancelling only dismisses the dialog.
 */
package com.evernote.messaging;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.MessageSyncService;
import com.obnevio.voicenote.R;

class UnblockClickListener implements View.OnClickListener {

    final ThreadInfoAdapter adapter;
    final ContactIdentity participant;

    UnblockClickListener(ThreadInfoAdapter adapter, ContactIdentity participant) {
        this.adapter = adapter;
        this.participant = participant;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        // The name is escaped because the title is parsed as HTML
        String name = participant.contact.getName();
        builder.setTitle(Html.fromHtml(
                adapter.context.getString(R.string.unblock_contact_confirm,
                name != null ? TextUtils.htmlEncode(name) : null)));
        builder.setPositiveButton(R.string.unblock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.account.getMessagingProvider().setBlocked(participant.userId, false);
                MessageSyncService.startWithAction(adapter.account,
                        "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
                // Invalidating makes the list rebuild its rows, so getView reads isBlocked again
                // for each participant's icon.
                adapter.notifyDataSetInvalidated();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
