/*
 * A Drive action that clears stored auth tokens for the request's connection and then resets its
 * account name, always returning 0 and never asking for auth.
 */
package com.evernote.note.composer;

import android.content.Context;

final class ClearAuthTokensAction extends GoogleDriveHelper.ContextDriveAction {

    final Context appContext;

    final GoogleDriveHelper.DriveConnection request;

    ClearAuthTokensAction(final Context context, final GoogleDriveHelper.ActionCallback subClassCallback, final Context appContext,
                       final GoogleDriveHelper.DriveConnection request) {
        super(context, null);

        this.appContext = appContext;
        this.request = request;
    }

    @Override
    public int takeAction(final com.google.android.gms.common.api.GoogleApiClient googleApiClient) {
        try {
            GoogleDriveHelper.clearAuthTokens(appContext, request);
        } finally {
            request.resetAccountName();
        }

        return 0;
    }

    @Override
    public boolean shouldRequestAuth() {
        return false;
    }
}
