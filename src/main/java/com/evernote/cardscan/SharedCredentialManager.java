/*
 * Keeps one OAuth credential per social service in SharedPreferences as JSON, keyed by the
 * service's name, and keeps it in step with the server through the account's session.
 * saveCredential writes a local copy at once and starts a thread that uploads it with
 * CredentialUploadTask, which swaps in the server's copy on success. getValidCredential reads the
 * copy back unless it is marked revoked. refreshLinkedInCredential fetches from the server when
 * the stored LinkedIn copy is stale, and uploads a local copy when the server has none or an older
 * one. Server calls run on the calling thread except in saveCredential.
 */
package com.evernote.cardscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.messages2.OAuthCredential;
import com.evernote.edam.error.EdamNotFoundException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SharedCredentialManager {
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, String> SERVICE_NAMES = new HashMap<>();
    /**
     * Package-visible so that CredentialUploadTask can send its broadcast through it.
     */
    Context context;
    private SharedPreferences preferences;
    private CardScanAccount accountProvider;

    public interface CredentialCallback {
        void onCredential(SharedCredential credential);
    }

    static {
        SERVICE_NAMES.put(Integer.valueOf(3), "Facebook");
        SERVICE_NAMES.put(Integer.valueOf(4), "LinkedIn");
    }

    public SharedCredentialManager(Context context, SharedPreferences preferences, CardScanAccount accountProvider) {
        this.context = context;
        this.preferences = preferences;
        this.accountProvider = accountProvider;
    }

    private SharedCredential fetchOAuthCredential(short serviceId) throws Exception {
        // accountProvider must be a CardscanManagerHelper.CardScanAccountHolder; any other
        // implementation fails this cast.
        CardscanManagerHelper.CardScanAccountHolder accountHolder = (CardscanManagerHelper.CardScanAccountHolder) accountProvider;
        OAuthCredential oAuthCredential;
        // A closed account, a missing credential and any other server error all end as null rather
        // than an exception.
        if (!accountHolder.account.isOpen()) {
            CardscanManagerHelper.logger.error("accountInfo not logged in", null);
            oAuthCredential = null;
        } else {
            try {
                BaseSession sessionForAccount = EvernoteService.getSessionForAccount(accountHolder.account);
                try {
                    oAuthCredential = sessionForAccount.getOAuthCredential(serviceId);
                } catch (EdamNotFoundException e) {
                    CardscanManagerHelper.logger.warn("OAuth credential for service " + serviceId + " does not exist", null);
                    oAuthCredential = null;
                }
            } catch (Exception e) {
                CardscanManagerHelper.logger.error("cannot get OAuth credential", e);
                oAuthCredential = null;
            }
        }
        // Server copies are tagged ServerOrigin, which refreshLinkedInCredential later relies on
        // when deciding whether to delete the stored copy.
        return oAuthCredential != null
                ? new SharedCredential(oAuthCredential.getAccessToken(), new Date(oAuthCredential.getExpires()), new Date(oAuthCredential.getRefreshAfter()), oAuthCredential.getOAuthVersion(), oAuthCredential.getScope(), SharedCredential.CredentialOrigin.ServerOrigin)
                : null;
    }

    private SharedCredential loadStoredCredential(short serviceId) {
        String serialized = preferences.getString((String) SERVICE_NAMES.get((int) serviceId), null);
        if (serialized == null) {
            return null;
        }
        SharedCredential ret = new SharedCredential();
        try {
            ret.fromJson(new JSONObject(serialized));
        } catch (Exception e) {
            CardscanManagerHelper.logger.debug("Could not parse JSON String", e);
            ret = null;
        }
        return ret;
    }

    final void storeCredential(short serviceId, SharedCredential sharedCredential) {
        SharedPreferences.Editor editor = preferences.edit();
        String prefKey = (String) SERVICE_NAMES.get((int) serviceId);
        // Null deletes the entry. If toJson fails, the editor is applied with no change and the
        // old value stays.
        if (sharedCredential == null) {
            editor.remove(prefKey);
        } else {
            try {
                editor.putString(prefKey, sharedCredential.toJson().toString());
            } catch (Exception el) {
                CardscanManagerHelper.logger.debug("Could not create JSONObject", el);
            }
        }
        editor.apply();
    }

    final SharedCredential uploadCredential(short serviceId, SharedCredential cred) {
        OAuthCredential oAuthCredential = null;
        try {
            OAuthCredential payloadOAuthCredential = new OAuthCredential();
            payloadOAuthCredential.setServiceId(serviceId);
            // Always declares OAuth version 2, whatever cred.oAuthVersion holds.
            payloadOAuthCredential.setOAuthVersion((short) 2);
            payloadOAuthCredential.setScope(cred.scope);
            payloadOAuthCredential.setAccessToken(cred.token);
            // A null expirationDate throws here and is caught by the outer handler, so the method
            // returns null.
            payloadOAuthCredential.setExpires(cred.expirationDate.getTime());
            if (!((CardscanManagerHelper.CardScanAccountHolder) accountProvider).account.isOpen()) {
                CardscanManagerHelper.logger.error("account not logged in", null);
            } else {
                try {
                    oAuthCredential = EvernoteService.getSessionForAccount(((CardscanManagerHelper.CardScanAccountHolder) accountProvider).account).setOAuthCredential(payloadOAuthCredential);
                } catch (Exception e) {
                    CardscanManagerHelper.logger.error("cannot set OAuth credential", e);
                }
            }
        } catch (Exception t) {
            CardscanManagerHelper.logger.debug("setOAuthCredential throws ", t);
        }

        // Returns the server's copy tagged ServerOrigin, or null on any failure; nothing is
        // written to preferences here.
        return (oAuthCredential != null) ? new SharedCredential(oAuthCredential.getAccessToken(), new Date(oAuthCredential.getExpires()), new Date(oAuthCredential.getRefreshAfter()), oAuthCredential.getOAuthVersion(), oAuthCredential.getScope(), SharedCredential.CredentialOrigin.ServerOrigin) : null;
    }

    public SharedCredential getValidCredential(short serviceId) {
        SharedCredential storedCredential = loadStoredCredential(serviceId);
        // Expiry is not checked; only the revoked flag hides a stored copy.
        if (storedCredential == null || !storedCredential.hasRevoked) {
            return storedCredential;
        }
        return null;
    }

    public void saveCredential(short serviceId, SharedCredential credential) {
        if (credential == null) {
            storeCredential(serviceId, null);
            return;
        }

        // A revoked credential is stored as it is and never uploaded.
        if (credential.hasRevoked) {
            storeCredential(serviceId, credential);
            return;
        }

        // store a temporary credential first
        SharedCredential tmpCredential = new SharedCredential(credential.token, credential.expirationDate, new Date(System.currentTimeMillis() + 3600000), credential.oAuthVersion, credential.scope, SharedCredential.CredentialOrigin.LocalOrigin);
        storeCredential(serviceId, tmpCredential);

        // uploading the credential into server
        Thread credentialUploadThread = new Thread(new CredentialUploadTask(this, serviceId, credential, null, tmpCredential));
        credentialUploadThread.start();
    }

    // syncs the stored LinkedIn credential with the one on the server
    public void refreshLinkedInCredential() {
        short LINKEDIN_ID = 4;
        boolean foundServerCred = false;
        SharedCredential storedCredential = loadStoredCredential((short)LINKEDIN_ID);
        SharedCredential serverCredential = null;
        Date now = new Date();
        // Fetches from the server only when the stored copy is missing, has no refresh time or one
        // already past, is local, has expired or is revoked. A fresh server-origin copy skips
        // every branch below. The stored expirationDate must be non-null for its check here.
        if (storedCredential == null || storedCredential.refreshAfterDate == null || storedCredential.refreshAfterDate.before(now) || storedCredential.origin == SharedCredential.CredentialOrigin.LocalOrigin || storedCredential.expirationDate.before(now) || storedCredential.hasRevoked) {
            try {
                serverCredential = fetchOAuthCredential((short) LINKEDIN_ID);
                foundServerCred = true;
            } catch (EdamNotFoundException e) {
                CardscanManagerHelper.logger.error("no shared LinkedIn token exist in the server");
                foundServerCred = true;
                serverCredential = null;
            } catch (Exception t) {
                CardscanManagerHelper.logger.debug("getOAuthCredential throws", t);
                foundServerCred = false;
                serverCredential = null;
            }
        }
        // Case 1: a local copy is uploaded when the server has none, or when the server's copy
        // expires earlier than the local one. The server's answer replaces the local copy only if
        // the upload succeeds.
        if (storedCredential != null && storedCredential.origin == SharedCredential.CredentialOrigin.LocalOrigin && (serverCredential == null || serverCredential.expirationDate.before(storedCredential.expirationDate))) {
            SharedCredential uploadedCredential = uploadCredential((short) LINKEDIN_ID, storedCredential);
            if (uploadedCredential != null) {
                storeCredential((short) LINKEDIN_ID, uploadedCredential);
            }
        } else if (serverCredential != null) {
            // Case 2: an expired server copy clears the stored one. Otherwise the server copy is
            // stored, unless the stored one is revoked with the same token and expiry, which keeps
            // the revoked mark.
            if (serverCredential.expirationDate.before(now)) {
                storeCredential((short) LINKEDIN_ID, null);
            } else if (storedCredential == null || !storedCredential.hasRevoked || !storedCredential.token.equals(serverCredential.token) || !storedCredential.expirationDate.equals(serverCredential.expirationDate)) {
                storeCredential((short) LINKEDIN_ID, serverCredential);
            }
        } else if (foundServerCred && serverCredential == null && storedCredential != null && storedCredential.origin == SharedCredential.CredentialOrigin.ServerOrigin) {
            storeCredential((short) LINKEDIN_ID, null);
        }
    }

}
