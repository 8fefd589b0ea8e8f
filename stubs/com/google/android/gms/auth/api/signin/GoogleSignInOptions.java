// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for. */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    /** Adds to the options what the sign-in should ask for. */
    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
