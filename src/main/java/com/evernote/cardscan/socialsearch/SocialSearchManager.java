package com.evernote.cardscan.socialsearch;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.cardscan.CardScanAccount;
import com.evernote.cardscan.SharedCredential;
import com.evernote.cardscan.SharedCredentialManager;
import com.evernote.cardscan.linkedin.LinkedInAuthResult;
import com.evernote.cardscan.linkedin.LinkedInException;

import androidx.core.util.Pair;

import java.util.Date;

/**
 * Keeps an account's LinkedIn state for card scans: the LinkedIn credential (shared with the
 * service through SharedCredentialManager), sign-in and sign-out.
 *
 * LinkedIn itself (its people search and its token exchange) is an outside service this build has
 * no access to: the search is off, and a sign-in is finished only from a callback URL that carries
 * the access token itself.
 */
public class SocialSearchManager {

    /** The service id of LinkedIn among the shared OAuth credentials. */
    static final short LINKEDIN_SERVICE_ID = 4;

    /** How long a LinkedIn token lives when the callback does not say (LinkedIn's 60 days). */
    static final long DEFAULT_TOKEN_LIFETIME_SECONDS = 60L * 24 * 3600;

    /** Told the outcome of a LinkedIn sign-in; result is null on failure. */
    public interface AuthCompletionListener {
        void finishWithResult(boolean isSuccess, LinkedInAuthResult result);
    }

    /** Events of a social search run along a card scan. */
    public interface SocialSearchListener {
    }

    private final SharedCredentialManager credentialManager;
    private final Context context;

    public SocialSearchManager(Context context, SharedPreferences preferences, CardScanAccount accountHolder) {
        this.credentialManager = new SharedCredentialManager(context, preferences, accountHolder);
        this.context = context;
    }

    /**
     * Looks the card's email address up in the address book, when it may be read: the contact's
     * name and phone numbers. LinkedIn's people search is not available, so no LinkedIn error comes
     * back; (null, null) when nothing is found.
     */
    public Pair<SocialProfile, LinkedInException> findProfile(String email, boolean canReadContacts) {
        if (!canReadContacts || TextUtils.isEmpty(email)) {
            return new Pair<>(null, null);
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME},
                ContactsContract.CommonDataKinds.Email.ADDRESS + "=?", new String[]{email}, null)) {
            if (c == null || !c.moveToFirst()) {
                return new Pair<>(null, null);
            }
            SocialProfile profile = new SocialProfile();
            profile.name = c.getString(1);
            profile.setField(SocialProfile.SocialProfileField.FORMATTED_NAME, SocialProfile.SocialProfileSource.ADDRESS_BOOK);
            profile.emails.add(new SocialEmail(email, SocialProfile.SocialProfileSource.ADDRESS_BOOK));
            try (Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{c.getString(0)}, null)) {
                while (phones != null && phones.moveToNext()) {
                    profile.phones.add(new SocialPhone(phones.getString(0), SocialProfile.SocialProfileSource.ADDRESS_BOOK));
                }
            }
            return new Pair<>(profile, null);
        }
    }

    /** LinkedIn's people search is not available (outside service). */
    public boolean isLinkedInEnabled() {
        return false;
    }

    /** Signed in while a LinkedIn credential is stored, not revoked and not expired. */
    public boolean isLinkedInSignedIn() {
        SharedCredential credential = credentialManager.getValidCredential(LINKEDIN_SERVICE_ID);
        return credential != null && !TextUtils.isEmpty(credential.token)
                && credential.expirationDate != null && credential.expirationDate.after(new Date());
    }

    /** No LinkedIn trial is offered. */
    public boolean isLinkedInTrialActive() {
        return false;
    }

    /** Brings the stored LinkedIn credential in line with the one kept on the service. */
    public void sync() {
        credentialManager.refreshLinkedInCredential();
    }

    /** Forgets the LinkedIn credential. */
    public void logout() {
        credentialManager.saveCredential(LINKEDIN_SERVICE_ID, null);
    }

    /**
     * Finishes a sign-in from the URL the sign-in page redirected to. The token may stand in the
     * query or in the fragment ("access_token", "expires_in" seconds, "scope"); an "error" or a URL
     * without a token (a code that only LinkedIn could exchange) fails.
     */
    public void handleAuthCallback(String callbackUrl, AuthCompletionListener listener) {
        Uri uri = Uri.parse(callbackUrl);
        if (!TextUtils.isEmpty(uri.getEncodedFragment())) {
            // parameters in the fragment: read them as a query
            uri = uri.buildUpon().encodedQuery(uri.getEncodedFragment()).fragment(null).build();
        }
        String token = uri.getQueryParameter("access_token");
        if (uri.getQueryParameter("error") != null || TextUtils.isEmpty(token)) {
            listener.finishWithResult(false, null);
            return;
        }
        long lifetime = DEFAULT_TOKEN_LIFETIME_SECONDS;
        String expiresIn = uri.getQueryParameter("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                lifetime = Long.parseLong(expiresIn);
            } catch (NumberFormatException e) {
                listener.finishWithResult(false, null);
                return;
            }
        }
        Date expiration = new Date(System.currentTimeMillis() + lifetime * 1000);
        String scope = uri.getQueryParameter("scope");
        credentialManager.saveCredential(LINKEDIN_SERVICE_ID,
                new SharedCredential(token, expiration, null, (short) 2, scope, SharedCredential.CredentialOrigin.LocalOrigin));
        listener.finishWithResult(true, new LinkedInAuthResult(token, expiration, scope));
    }
}
