package com.evernote.cardscan.linkedin;

/** A failed LinkedIn request, with the kind of failure when LinkedIn told it. */
public class LinkedInException extends Exception {

    public enum LinkedInErrorCode {
        INVALID_TOKEN,
        PAGE_NOT_FOUND,
        NETWORK,
        LIMIT_REACHED,
        UNKNOWN
    }

    /** Null when the failure has no LinkedIn code. */
    public final LinkedInErrorCode linkedInErrorCode;

    public LinkedInException(String message, LinkedInErrorCode linkedInErrorCode) {
        super(message);
        this.linkedInErrorCode = linkedInErrorCode;
    }
}
