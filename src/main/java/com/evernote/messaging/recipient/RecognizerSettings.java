package com.evernote.messaging.recipient;

/**
 * Told the profile that UserProfileSuggester.loadProfile found for a user id.
 */
public interface RecognizerSettings {
    void onProfile(RecipientItem item, boolean sameBusiness);
}
