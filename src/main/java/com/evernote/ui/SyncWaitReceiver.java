/*
 * Broadcast receiver that counts down a shared latch when a sync-done or metadata-done action
 * arrives, so whatever awaits the latch can continue.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

class SyncWaitReceiver extends BroadcastReceiver {
    final ContractNoUiActivity activity;
    final CountDownLatch latch;

    SyncWaitReceiver(ContractNoUiActivity activity, CountDownLatch latch) {
        this.activity = activity;
        this.latch = latch;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each matching broadcast counts down once, and any other action is ignored. For example,
        // with a latch count of 1, whichever of the two actions arrives first releases the waiter.
        switch (intent.getAction()) {
            case "com.obnevio.voicenote.action.SYNC_DONE":
            case "com.obnevio.voicenote.action.METADATA_DONE":
                latch.countDown();
                ContractNoUiActivity.logger.debug("ContractNoUiActivity: delayedNoteAction sync wait ended for action: " + intent.getAction(), null);
                return;
            default:
                return;
        }
    }
}
