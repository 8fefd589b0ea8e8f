package com.evernote.note.composer;

import android.app.Activity;

import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.messages2.OAuthCredential;
import com.evernote.util.JsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide cache of third-party auth tokens, one entry per AuthService. The HashMap has no
 * locking.
 */
public enum ServiceAuthManager {
    INSTANCE;
    
    protected static final TaggedLogger LOGGER;
    private Map<AuthService, AuthInfo2> mAuthTokenCache = new HashMap();

    static {
        String simpleName = ServiceAuthManager.class.getSimpleName();
        LOGGER = new TaggedLogger(simpleName, null);
    }

    enum AuthError {
        /**
         * These codes go into the errorCode field of toJson.
         */
        NO_AUTH(2001),
        INVALID_AUTH(2002),
        NETWORK_ERROR(2003),
        UNKNOWN(2004);
        
        private int code;

        AuthError(int i) {
            this.code = i;
        }

        public int getCode() {
            return this.code;
        }
    }

    public static class AuthInfo2 {
        private AuthError errorCode;
        private String errorMessage;
        private long lastRefreshed;
        private AuthService service;
        private String token;

        public AuthInfo2(AuthService authService) {
            this.service = authService;
        }

        public String getToken() {
            return this.token;
        }

        public void setToken(String str) {
            this.token = str;
            this.errorCode = null;
            this.errorMessage = null;
            this.lastRefreshed = System.currentTimeMillis();
        }

        public void setError(AuthError authError, String str) {
            this.errorCode = authError;
            this.errorMessage = str;
            this.token = null;
            this.lastRefreshed = System.currentTimeMillis();
        }

        public JSONObject toJson() {
            JsonBuilder create = JsonBuilder.create();
            create.put("service", this.service.toString());
            create.put("lastRefreshed", this.lastRefreshed);
            String str = this.token;
            if (str != null) {
                create.put("token", str);
            } else {
                // When no token is set, errorCode must be non-null or this throws; setToken and
                // setError keep one of the two set.
                create.put("errorCode", this.errorCode.getCode());
                create.put("errorMessage", this.errorMessage);
            }
            return create.getJson();
        }
    }

    protected AuthInfo2 cacheAuthInfo(AuthService authService, String str, AuthError authError, String str2) {
        AuthInfo2 authInfo2 = this.mAuthTokenCache.get(authService);
        if (authInfo2 == null) {
            authInfo2 = new AuthInfo2(authService);
            this.mAuthTokenCache.put(authService, authInfo2);
        }
        // A non-null token always wins; otherwise the error is stored and any earlier token is
        // dropped.
        if (str != null) {
            authInfo2.setToken(str);
        } else {
            authInfo2.setError(authError, str2);
        }
        return authInfo2;
    }

    AuthInfo2 getAuthFromThrift(AuthService authService, AbstractAccount abstractAccount) {
        LOGGER.info("getAuthFromThrift()", null);
        // Builds a fresh entry that is not cached here; the caller decides whether to store it.
        AuthInfo2 authInfo2 = new AuthInfo2(authService);
        try {
            BaseSession sessionForAccount = EvernoteService.getSessionForAccount(abstractAccount);
            // Only the service at ordinal 1 is fetched from the server; the others leave the entry
            // with neither token nor error.
            if (authService.ordinal() != 1) {
                LOGGER.debug("Service not supported", null);
            } else {
                OAuthCredential scopedGoogleOAuthCredential = sessionForAccount.getScopedGoogleOAuthCredential("/auth/drive");
                if (scopedGoogleOAuthCredential.isSetAccessToken()) {
                    authInfo2.setToken(scopedGoogleOAuthCredential.getAccessToken());
                } else {
                    authInfo2.setError(AuthError.NO_AUTH, null);
                }
            }
        } catch (EdamNotFoundException e) {
            LOGGER.warn("No auth token for the third party service available from server", e);
            authInfo2.setError(AuthError.NO_AUTH, null);
        } catch (Exception e2) {
            LOGGER.warn("Couldn't retrieve auth token fom Evernote service", e2);
            authInfo2.setError(AuthError.UNKNOWN, e2.toString());
        }
        return authInfo2;
    }

    public void getAuthToken(Activity activity, AbstractAccount abstractAccount, String str, boolean z, boolean z2, AuthCallback authCallback) {
        if (activity == null || str == null) {
            LOGGER.warn("getAuthToken - activity or serviceName are null; aborting", null);
            return;
        }
        AuthService fromString = AuthService.fromString(str);
        if (fromString == null) {
            LOGGER.warn("getAuthToken - Service is null; aborting", null);
            return;
        }
        AuthInfo2 authInfo2 = null;
        // Either flag forces a refresh by dropping the cached entry; a cached entry with only an
        // error is also fetched again.
        if (z || z2) {
            this.mAuthTokenCache.remove(fromString);
        } else if (this.mAuthTokenCache.containsKey(fromString)) {
            authInfo2 = this.mAuthTokenCache.get(fromString);
            if (authInfo2.getToken() != null) {
                LOGGER.debug("Found cached auth token", null);
                returnAuthInfo(authInfo2, authCallback);
                return;
            }
        }
        int ordinal = fromString.ordinal();
        // Ordinal 0 takes the account's own session token without any network call; ordinal 1
        // fetches on a background task. Other services get no callback.
        if (ordinal == 0) {
            String token = abstractAccount.getSessionInfo().getToken();
            returnAuthInfo(cacheAuthInfo(fromString, token, token == null ? AuthError.NO_AUTH : null, null), authCallback);
        } else if (ordinal == 1) {
            new AuthFetchTask(this, fromString, abstractAccount, authCallback, activity, z, z2).start();
        }
    }

    protected void returnAuthInfo(AuthInfo2 authInfo2, AuthCallback authCallback) {
        if (authInfo2.getToken() == null) {
            LOGGER.debug("Failed to get auth token for service", null);
        } else {
            LOGGER.debug("Got auth token for service", null);
        }
        authCallback.onAuthInfo(authInfo2);
    }
}
