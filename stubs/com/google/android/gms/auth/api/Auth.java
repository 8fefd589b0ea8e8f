// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** The sign-in and credential APIs. */
public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final Api<CredentialsOptions> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API");

    /** No sign-in activity exists here: the intent names one, and its result is a failure. */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(com.google.android.gms.common.api.GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null, new Status(Status.API_NOT_CONNECTED, "Google Play services are missing"));
        }

        @Override
        public PendingResult<Status> signOut(com.google.android.gms.common.api.GoogleApiClient client) {
            return new PendingResult<>(new Status(Status.API_NOT_CONNECTED, "Google Play services are missing"));
        }
    };

    /** Nothing is saved: the status says the API is not connected. */
    public static final CredentialsApi CredentialsApi = (client, credential) ->
            new PendingResult<>(new Status(Status.API_NOT_CONNECTED, "Google Play services are missing"));

    private Auth() {
    }
}
