/*
 * Configures Google sign-in: the client id is read from string resources when the class loads, and
 * that same id is requested as the ID-token and server-auth-code audience in getSignInOptions and
 * accepted as the audience by the cached token verifier. The two factory methods build a
 * GoogleApiClient with those options, returning null when ChinaNetworkUtil reports a China
 * account. After sign-in, getTokensFromIntent turns the result intent into a JSON string holding
 * the server auth code and ID token, which getEmail parses back. createCredential wraps such a
 * string as a Google OpenIdCredential, and the one shared instance comes from a lazy holder class.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.account.OpenIdCredential;
import com.evernote.account.ServiceProvider;
import com.evernote.logging.tagged.TaggedLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.obnevio.voicenote.R;
import app.text.TextHelpers;

import java.util.Collections;

import org.json.JSONObject;

public final class GoogleSignInHelper {
    protected static final TaggedLogger logger;

    /**
     * Set once by the static initializer and read by getSignInOptions and, on its first build, by
     * the verifier; assigning it later changes new sign-in options but not an already built
     * verifier.
     */
    public static String clientId;
    /**
     * Built lazily by getIdTokenVerifier and then reused for every verification.
     */
    private static GoogleIdTokenVerifier idTokenVerifier;

    static {
        String simpleName = GoogleSignInHelper.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
        final Context context = Evernote.getAppContext();
        // The debug flag is read only once, at class load, so toggling it afterwards does not
        // switch client ids.
        if (AppLocator.features().isDebugEnabled()) {
            clientId = context.getString(R.string.google_client_id_debug);
        } else {
            clientId = context.getString(R.string.google_client_id);
        }
    }

    protected GoogleSignInHelper() {
    }

    public static GoogleApiClient createApiClientFromContext(@NonNull Context context,
                                                 @Nullable GoogleApiClient.OnConnectionFailedListener connectionCallbacks,
                                                 @Nullable GoogleApiClient.ConnectionCallbacks connectionFailedListener) {
        // A null client is returned here, so callers must handle null before connecting.
        if (!ChinaNetworkUtil.isNotChinaAccount()) {
            return null;
        }

        final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, getSignInOptions());
        builder.addOnConnectionFailedListener(connectionCallbacks);
        builder.addConnectionCallbacks(connectionFailedListener);

        return builder.build();
    }

    public static <T extends FragmentActivity & GoogleApiClient.OnConnectionFailedListener> GoogleApiClient createApiClient(@NonNull T activity,
                                                                           @Nullable GoogleApiClient.OnConnectionFailedListener connectionCallbacks,
                                                                           @Nullable GoogleApiClient.ConnectionCallbacks connectionFailedListener) {
        if (!ChinaNetworkUtil.isNotChinaAccount()) {
            return null;
        }

        final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, getSignInOptions());
        // With auto-manage the activity's lifecycle connects and disconnects the client, and the
        // activity itself, required by the type bound, receives unresolved connection failures.
        builder.enableAutoManage(activity, activity);
        builder.addOnConnectionFailedListener(connectionCallbacks);
        builder.addConnectionCallbacks(connectionFailedListener);

        return builder.build();
    }

    public static GoogleSignInOptions getSignInOptions() {
        // Builds on the default profile, adding the email plus an ID token and a server auth code,
        // both scoped to clientId.
        final GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        builder.requestIdToken(clientId);
        builder.requestServerAuthCode(clientId);

        return builder.build();
    }

    public static synchronized GoogleSignInHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Synchronized so two worker threads cannot both see null and build two verifiers.
     */
    private synchronized GoogleIdTokenVerifier getIdTokenVerifier() {
        if (null == idTokenVerifier) {
            final NetHttpTransport transport = new NetHttpTransport();
            final GsonFactory jsonFactory = new GsonFactory();

            // Only tokens whose audience is this app's clientId and whose issuer matches the
            // single configured issuer string pass verification.
            final GoogleIdTokenVerifier.Builder builder = new GoogleIdTokenVerifier.Builder(transport, jsonFactory)
                    .setAudience(Collections.singletonList(clientId));
            builder.setIssuers(Collections.singleton("https://accounts.google.com"));

            idTokenVerifier = builder.build();
        }

        return idTokenVerifier;
    }

    @WorkerThread
    public String getEmail(String inputString) {
        try {
            // The input is expected to be the JSON that getTokensFromIntent produces; malformed
            // JSON or a missing "id_token" key throws JSONException, which is logged and yields
            // null.
            final JSONObject json = new JSONObject(inputString);
            final String idTokenString = json.getString("id_token");
            verifyIdToken(idTokenString);
            // verifyIdToken never yields a token, so no email can be read from it
            throw null;
        } catch (Exception e) {
            logger.error("getEmail(): failed to get email", e);
        }

        return null;
    }

    public OpenIdCredential createCredential(String credentialString) {
        // The whole JSON token string is stored as the credential, tagged with the Google service
        // provider.
        return new OpenIdCredential(credentialString, ServiceProvider.GOOGLE);
    }

    /**
     * A result without an account (a cancelled or failed sign-in) gives a payload with no tokens.
     */
    public String getTokensFromIntent(Intent data) {
        GoogleSignInResult result =
                Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        JsonBuilder login = JsonBuilder.create();
        // The account is null when the sign-in was cancelled or failed.
        GoogleSignInAccount acct = result.getSignInAccount();
        if (null != acct) {
            // The value under "access_token" is the server auth code requested in
            // getSignInOptions, not an OAuth access token.
            login.put("access_token", acct.getServerAuthCode());
            login.put("id_token", acct.getIdToken());
        }
        return login.getJson().toString();
    }

    @WorkerThread
    public GoogleIdToken verifyIdToken(String idTokenString) {
        try {
            final GoogleIdTokenVerifier verifier = getIdTokenVerifier();
            // the verification result is not used; the token is always reported as invalid
            verifier.verify(idTokenString);

            logger.error("verifyIdToken(): Invalid ID token.", null);
            return null;
        } catch (Exception e) {
            // Network or parsing failures from the verifier are logged here and yield null.
            logger.error("verifyIdToken(): Exception", e);
        }

        return null;
    }

    /**
     * The JVM initialises this holder only when getInstance first reads INSTANCE, and class
     * initialisation is thread-safe, so exactly one helper is created.
     */
    private static class InstanceHolder {
        protected static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();
    }
}
