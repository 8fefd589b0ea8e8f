package com.evernote.util.media;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Holds the pending account authenticator response so results can be passed back to it.
 */
public class AuthResponseHolder {

    /**
     * Null until setResponse is called and again after clearResponse; every send method is a no-op
     * while it is null.
     */
    private AccountAuthenticatorResponse response = null;

    private static AuthResponseHolder instance = null;

    /**
     * Lazily creates one shared holder; synchronized so concurrent first calls cannot create two.
     */
    public synchronized static AuthResponseHolder getInstance() {
        if (instance == null) {
            instance = new AuthResponseHolder();
        }
        return instance;
    }

    public void setResponse(Parcelable rsp) {
        // The cast throws ClassCastException if the parcelable is not an
        // AccountAuthenticatorResponse; null is accepted and behaves like clearResponse.
        this.response = (AccountAuthenticatorResponse) rsp;
    }

    public void clearResponse() {
        this.response = null;
    }

    public boolean hasResponse() {
        return response != null;
    }

    /**
     * send the error to the held response
     * <p>
     * this is just a proxy
     *
     * @see android.accounts.AccountAuthenticatorResponse#onError(int, String)
     */
    public void sendError(int errorCode, @Nullable String errorMessage) {
        // Without a held response the error is silently dropped.
        if (response != null) {
            response.onError(errorCode, errorMessage);
        }
    }

    /**
     * @see android.accounts.AccountAuthenticatorResponse#onRequestContinued()
     */
    public void sendRequestContinued() {
        if (response != null) {
            response.onRequestContinued();
        }
    }

    /**
     * send the result to the held response
     * this is just a proxy
     *
     * @see android.accounts.AccountAuthenticatorResponse#onResult(Bundle)
     */
    public void sendResult(@Nullable Bundle result) {
        // Without a held response the result is silently dropped.
        if (response != null) {
            response.onResult(result);
        }
    }
}
