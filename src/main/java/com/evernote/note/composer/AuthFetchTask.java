package com.evernote.note.composer;

import android.app.Activity;

import com.evernote.client.AbstractAccount;

/**
 * Fetches a service's token from the server off the main thread, keeps it in the manager's cache
 * when there is one, and hands the result to the callback on the activity's main thread.
 */
class AuthFetchTask extends Thread {
    private final ServiceAuthManager manager;
    private final AuthService service;
    private final AbstractAccount account;
    private final AuthCallback callback;
    private final Activity activity;
    private final boolean refresh;
    private final boolean askUserForPermission;

    AuthFetchTask(ServiceAuthManager manager, AuthService service, AbstractAccount account, AuthCallback callback,
                  Activity activity, boolean refresh, boolean askUserForPermission) {
        this.manager = manager;
        this.service = service;
        this.account = account;
        this.callback = callback;
        this.activity = activity;
        this.refresh = refresh;
        this.askUserForPermission = askUserForPermission;
    }

    @Override
    public void run() {
        ServiceAuthManager.AuthInfo fetched = manager.getAuthFromThrift(service, account);
        final ServiceAuthManager.AuthInfo result = fetched.getToken() != null
                ? manager.cacheAuthInfo(service, fetched.getToken(), null, null)
                : fetched;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.returnAuthInfo(result, callback);
            }
        });
    }
}
