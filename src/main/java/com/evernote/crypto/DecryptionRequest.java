package com.evernote.crypto;

/**
 * An encrypted block of a note that the user asked to show: whose key it is under, the hint the
 * owner left for the passphrase, and the resource (block) to decrypt.
 */
public class DecryptionRequest {
    public final String ownerId;
    public final String hint;
    public final String resourceGuid;

    public DecryptionRequest(String ownerId, String hint, String resourceGuid) {
        this.ownerId = ownerId;
        this.hint = hint;
        this.resourceGuid = resourceGuid;
    }
}
