/*
 * Starts a sync for the logged-in account, then calls the activity's onWebPurchaseComplete on the
 * UI thread. If the account is logged out, or any exception is thrown, it only logs, and the
 * completion callback is not called.
 */
package com.evernote.ui;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;

class UpgradeSuccessRunnable implements Runnable {
    final WebActivity activity;

    UpgradeSuccessRunnable(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override
    public void run() {
        try {
            if (this.activity.getAccount().isLoggedIn()) {
                AppAccountInfo sessionInfo = this.activity.getAccount().getSessionInfo();
                SyncService.startSync(EvernoteService.getSession2(this.activity, sessionInfo));
                // runOnUiThread keeps the completion callback on the main thread, whichever thread
                // runs this.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeSuccessRunnable.this.activity.onWebPurchaseComplete();
                    }
                });
                return;
            }
            WebActivity.log.error("upgradeSuccessCallback - account is not logged in", null);
        } catch (Exception e) {
            WebActivity.log.error("upgradeSuccessCallback - exception thrown: ", e);
        }
    }
}
