/*
 * Broadcast receiver tied to a note list fragment. On any broadcast it asks the fragment's account
 * whether the free-trials card should be hidden, and if so hides that card for the account.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.messages.InspirationalCards;

class FreeTrialsCardReceiver extends BroadcastReceiver {

    final NoteListFragment fragment ;

    FreeTrialsCardReceiver(NoteListFragment fragment) {
        this.fragment = fragment ;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getAccount().info().shouldHideFreeTrialsCard()) {
            InspirationalCards.hideFreeTrialsCard(fragment.getAccount());
        }
    }
}
