/*
 * Captures an activity, account and container so SnackbarHelper.showContextSnackbar can run later
 * from a Handler; the arguments are stored as given and checked only when it runs.
 */
package com.evernote.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.evernote.client.AbstractAccount;

final class ContextSnackbarRunnable implements Runnable {
    final Activity activity;
    final AbstractAccount account;
    final ViewGroup group;

    ContextSnackbarRunnable(Activity activity, AbstractAccount user, ViewGroup group) {
        this.activity = activity;
        this.account = user;
        this.group = group;
    }

    public void run() {
        SnackbarHelper.showContextSnackbar(this.activity, this.account, this.group);
    }
}
