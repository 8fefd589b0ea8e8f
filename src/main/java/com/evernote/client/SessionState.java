/*
 * Lazily created singleton holding a session's web API prefix, note store URL, auth token and user
 * store URL, plus a debug flag.
 */
package com.evernote.client;

import app.text.TextHelpers;

public class SessionState {
    protected static SessionState instance = null;

    static {
        String simpleName = SessionState.class.getSimpleName();
        TextHelpers.newCheckedInstance(simpleName, "tag", simpleName, null);
    }

    /**
     * debugEnabled is static, so setDebugEnabled changes the value for every SessionState object,
     * not only the shared instance.
     */
    protected static boolean debugEnabled = false;
    protected String webApiUrl; // web prefix
    protected String noteStoreUrl; // note store URL
    protected String authToken; // auth token
    protected String userStoreUrl;

    /**
     * Returns the stored instance, creating it on the first call. instance is protected static, so
     * code in this package or a subclass can replace it.
     */
    public static SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public String getUserStoreUrl() {
        return userStoreUrl;
    }

    public void setUserStoreUrl(String mUserStoreUrl) {
        this.userStoreUrl = mUserStoreUrl;
    }

    public void setDebugEnabled(boolean debug) {
        debugEnabled = debug;
    }

    /**
     * @return the webApiUrl
     */
    public String getWebApiUrl() {
        return webApiUrl;
    }

    /**
     * @param webApiUrl the webApiUrl to set
     */
    public void setWebApiUrl(String webApiUrl) {
        this.webApiUrl = webApiUrl;
    }
    /**
     * @param value the noteStoreUrl to set
     */
    public void setNoteStoreUrl(String value) {
        this.noteStoreUrl = value;
    }

    /**
     * @param authToken the authToken to set
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

}
