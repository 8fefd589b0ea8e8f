package com.evernote.note.composer;

/**
 * Receives the auth token, or the error in its place, that ServiceAuthManager got for a third-party
 * service.
 */
public interface AuthCallback {
    void onAuthInfo(ServiceAuthManager.AuthInfo authInfo);
}
