package com.evernote.cardscan.linkedin;

/**
 * A failed LinkedIn call; the error code says why when LinkedIn told (null otherwise).
 */
public class LinkedInException extends Exception {

    /** The reasons a LinkedIn call fails that the card scan tells apart. */
    public enum LinkedInErrorCode {
        INVALID_TOKEN,
        PAGE_NOT_FOUND,
        NETWORK,
        LIMIT_REACHED
    }

    public final LinkedInErrorCode linkedInErrorCode;

    public LinkedInException(String message, LinkedInErrorCode linkedInErrorCode, Throwable cause) {
        super(message, cause);
        this.linkedInErrorCode = linkedInErrorCode;
    }
}
