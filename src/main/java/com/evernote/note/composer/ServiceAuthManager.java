/*
 * Process-wide singleton that supplies auth tokens for third-party services and caches one
 * AuthInfo per AuthService. getAuthToken drops the cache entry when a refresh or a permission
 * prompt is asked for, and otherwise answers from a cached token. Failing that, it fetches by
 * service ordinal: ordinal 0 is answered directly from the account's session token and ordinal 1
 * is handed to an AuthFetchTask. getAuthFromThrift builds an AuthInfo from the server's scoped
 * Google OAuth credential, and cacheAuthInfo records a token or an error in the map. Results reach
 * the caller through returnAuthInfo, which calls the callback whether or not a token was obtained.
 */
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

public enum ServiceAuthManager {
    INSTANCE;
    
    protected static final TaggedLogger LOGGER;
    /**
     * Keyed by service; entries holding an error are kept but are never served from cache.
     */
    private Map<AuthService, AuthInfo> mAuthTokenCache = new HashMap();

    static {
        String simpleName = ServiceAuthManager.class.getSimpleName();
        LOGGER = new TaggedLogger(simpleName, null);
    }

    /**
     * The code is what toJson writes as errorCode; for example, NO_AUTH serializes as 2001.
     */
    enum AuthError {
        NO_AUTH(2001),
        INVALID_AUTH(2002),
        NETWORK_ERROR(2003),
        UNKNOWN(2004);
        
        private int code;

        AuthError(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Holds either a token or an error: setToken clears the error, setError clears the token, and
     * both stamp lastRefreshed with the current time.
     */
    public static class AuthInfo {
        private AuthError errorCode;
        private String errorMessage;
        private long lastRefreshed;
        private AuthService service;
        private String token;

        public AuthInfo(AuthService authService) {
            this.service = authService;
        }

        public String getToken() {
            return this.token;
        }

        public void setToken(String token) {
            this.token = token;
            this.errorCode = null;
            this.errorMessage = null;
            this.lastRefreshed = System.currentTimeMillis();
        }

        public void setError(AuthError authError, String message) {
            this.errorCode = authError;
            this.errorMessage = message;
            this.token = null;
            this.lastRefreshed = System.currentTimeMillis();
        }

        /**
         * Writes the token when present and otherwise the error code and message, so the output
         * carries one or the other.
         */
        public JSONObject toJson() {
            JsonBuilder create = JsonBuilder.create();
            create.put("service", this.service.toString());
            create.put("lastRefreshed", this.lastRefreshed);
            String token = this.token;
            if (token != null) {
                create.put("token", token);
            } else {
                create.put("errorCode", this.errorCode.getCode());
                create.put("errorMessage", this.errorMessage);
            }
            return create.getJson();
        }
    }

    /**
     * Reuses the service's existing entry, so callers holding it see the update; a non-null token
     * wins, otherwise authError and errorMessage are stored.
     */
    protected AuthInfo cacheAuthInfo(AuthService authService, String token, AuthError authError, String errorMessage) {
        AuthInfo authInfo = this.mAuthTokenCache.get(authService);
        if (authInfo == null) {
            authInfo = new AuthInfo(authService);
            this.mAuthTokenCache.put(authService, authInfo);
        }
        if (token != null) {
            authInfo.setToken(token);
        } else {
            authInfo.setError(authError, errorMessage);
        }
        return authInfo;
    }

    /**
     * Returns a fresh AuthInfo without touching the cache. Only ordinal 1 is fetched, using the
     * "/auth/drive" scope; other services get an AuthInfo with neither a token nor an error set.
     */
    AuthInfo getAuthFromThrift(AuthService authService, AbstractAccount abstractAccount) {
        LOGGER.info("getAuthFromThrift()", null);
        AuthInfo authInfo = new AuthInfo(authService);
        try {
            BaseSession sessionForAccount = EvernoteService.getSessionForAccount(abstractAccount);
            if (authService.ordinal() != 1) {
                LOGGER.debug("Service not supported", null);
            } else {
                OAuthCredential scopedGoogleOAuthCredential = sessionForAccount.getScopedGoogleOAuthCredential("/auth/drive");
                if (scopedGoogleOAuthCredential.isSetAccessToken()) {
                    authInfo.setToken(scopedGoogleOAuthCredential.getAccessToken());
                } else {
                    authInfo.setError(AuthError.NO_AUTH, null);
                }
            }
        } catch (EdamNotFoundException e) {
            // A not-found from the server is reported as NO_AUTH, while any other failure becomes
            // UNKNOWN carrying the exception text.
            LOGGER.warn("No auth token for the third party service available from server", e);
            authInfo.setError(AuthError.NO_AUTH, null);
        } catch (Exception e) {
            LOGGER.warn("Couldn't retrieve auth token fom Evernote service", e);
            authInfo.setError(AuthError.UNKNOWN, e.toString());
        }
        return authInfo;
    }

    public void getAuthToken(Activity activity, AbstractAccount abstractAccount, String serviceName, boolean refresh, boolean askUserForPermission, AuthCallback authCallback) {
        // A null activity or service name, or an unrecognised service name, returns without
        // calling the callback.
        if (activity == null || serviceName == null) {
            LOGGER.warn("getAuthToken - activity or serviceName are null; aborting", null);
            return;
        }
        AuthService service = AuthService.fromString(serviceName);
        if (service == null) {
            LOGGER.warn("getAuthToken - Service is null; aborting", null);
            return;
        }
        AuthInfo authInfo = null;
        // refresh or askUserForPermission forces a fetch by dropping the cached entry; otherwise a
        // cached error entry is passed over and fetched again.
        if (refresh || askUserForPermission) {
            this.mAuthTokenCache.remove(service);
        } else if (this.mAuthTokenCache.containsKey(service)) {
            authInfo = this.mAuthTokenCache.get(service);
            if (authInfo.getToken() != null) {
                LOGGER.debug("Found cached auth token", null);
                returnAuthInfo(authInfo, authCallback);
                return;
            }
        }
        int ordinal = service.ordinal();
        // Ordinal 0 uses the account's own session token, and a null token is cached as NO_AUTH.
        // Ordinals other than 0 and 1 get no callback.
        if (ordinal == 0) {
            String token = abstractAccount.getSessionInfo().getToken();
            returnAuthInfo(cacheAuthInfo(service, token, token == null ? AuthError.NO_AUTH : null, null), authCallback);
        } else if (ordinal == 1) {
            // Passes this manager, the callback and both flags to the task; the callback is not
            // called here.
            new AuthFetchTask(this, service, abstractAccount, authCallback, activity, refresh, askUserForPermission).start();
        }
    }

    /**
     * Callers must check getToken, since failures reach the same callback.
     */
    protected void returnAuthInfo(AuthInfo authInfo, AuthCallback authCallback) {
        if (authInfo.getToken() == null) {
            LOGGER.debug("Failed to get auth token for service", null);
        } else {
            LOGGER.debug("Got auth token for service", null);
        }
        authCallback.onAuthInfo(authInfo);
    }
}
