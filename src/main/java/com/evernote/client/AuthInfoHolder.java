package com.evernote.client;

import app.text.TextHelpers;

/**
 * Process-wide holder of auth and user fields; lazy getInstance is not synchronized, so first
 * calls from two threads can create two instances.
 */
public class AuthInfoHolder {
    protected static AuthInfoHolder instance = null;

    static {
        String simpleName = AuthInfoHolder.class.getSimpleName();
        TextHelpers.newCheckedInstance(simpleName, "tag", simpleName, null);
    }

    private String authToken;
    private String noteStoreUrl;
    private String userStoreUrl;
    private String webPrefixUrl;
    private String userId;
    private String userName;
    private String sessionKey;
    private String shardId;
    private String userEmail;
    /**
     * Starts at 0; meaning of other values is set by callers.
     */
    private int expirationFlag = 0;

    public static AuthInfoHolder getInstance() {
        if (instance == null) {
            instance = new AuthInfoHolder();
        }
        return instance;
    }

    /**
     * @return the authToken
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * @param authToken the authToken to set
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * @return the noteStoreUrl
     */
    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    /**
     * @param value the webPrefixUrl to set
     */
    public void setWebPrefixUrl(String value) {
        webPrefixUrl = value;

    }

    /**
     * @param noteStoreUrl the noteStoreUrl to set
     */
    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }
    

    /**
     * @param mStoreUrl the userStoreUrl to set
     */
    public void setUserStoreUrl(String mStoreUrl) {
        this.userStoreUrl = mStoreUrl;
    }

   /**
     * @return the UserName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * @param shardId the shardId to set
     */
    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    /**
     * @param sessionKey the sessionKey to set
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setExpirationFlag(int expFlag) {
        this.expirationFlag = expFlag;
    }

    /**
     * @return the expirationFlag
     */
    public int getExpirationFlag() {
        return expirationFlag;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * @return the userEmail
     */
    public String getUserEmail() {
        return userEmail;
    }

}
