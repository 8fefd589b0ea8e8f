package com.evernote.cardscan.socialsearch;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.evernote.cardscan.CardScanAccount;
import com.evernote.cardscan.SharedCredential;
import com.evernote.cardscan.SharedCredentialManager;
import com.evernote.cardscan.linkedin.LinkedInAuthResult;
import com.evernote.cardscan.linkedin.LinkedInException;
import com.evernote.cardscan.socialsearch.SocialProfile.SocialProfileField;
import com.evernote.cardscan.socialsearch.SocialProfile.SocialProfileSource;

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
        this.context = context;
        this.credentialManager = new SharedCredentialManager(context, preferences, accountHolder);
    }

    /** LinkedIn's people search is not available (outside service). */
    public boolean isLinkedInEnabled() {
        return false;
    }

    /**
     * Finds the person with this email address: in the address book when searchAddressBook is set
     * (the caller holds READ_CONTACTS). LinkedIn's search is not available, so no LinkedIn error
     * comes back. The profile is null when nobody is found.
     */
    public Pair<SocialProfile, LinkedInException> findProfile(String email, boolean searchAddressBook) {
        SocialProfile profile = searchAddressBook ? findInAddressBook(email) : null;
        return new Pair<>(profile, null);
    }

    private SocialProfile findInAddressBook(String email) {
        ContentResolver resolver = context.getContentResolver();
        Uri lookup = Uri.withAppendedPath(CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));
        long contactId;
        try (Cursor cursor = resolver.query(lookup, new String[]{CommonDataKinds.Email.CONTACT_ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            contactId = cursor.getLong(0);
        }
        SocialProfile profile = new SocialProfile();
        String[] projection = {ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA4,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.PHOTO_URI};
        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String mimeType = cursor.getString(0);
                String value = cursor.getString(1);
                if (profile.name == null && !TextUtils.isEmpty(cursor.getString(3))) {
                    profile.name = cursor.getString(3);
                    profile.setField(SocialProfileField.FORMATTED_NAME, SocialProfileSource.ADDRESS_BOOK);
                }
                if (profile.urls.isEmpty() && cursor.getString(4) != null) {
                    profile.urls.add(Uri.parse(cursor.getString(4)));
                }
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    profile.emails.add(new SocialEmail(value, SocialProfileSource.ADDRESS_BOOK));
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    profile.phones.add(new SocialPhone(value, SocialProfileSource.ADDRESS_BOOK));
                } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // DATA1 is the company, DATA4 the job title
                    profile.company = value;
                    profile.setField(SocialProfileField.COMPANY, SocialProfileSource.ADDRESS_BOOK);
                    if (!TextUtils.isEmpty(cursor.getString(2))) {
                        profile.jobTitle = cursor.getString(2);
                        profile.setField(SocialProfileField.JOB_TITLE, SocialProfileSource.ADDRESS_BOOK);
                    }
                }
            }
        }
        return profile;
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
