/*
 * Immutable pair of an ErrorCode and the exception behind it, if any, with toString printing both
 * on one line.
 */
package com.evernote.cardscan;

/**
 * Stores an error code and an optional exception.
 */
public class CardscanManagerError {

    private final ErrorCode errorCode;
    private final Exception exception;

    public CardscanManagerError(ErrorCode errorCode) {
        this.errorCode = errorCode;
        this.exception = null;
    }

    /**
     * e may be null, which gives the same result as the one-argument constructor.
     */
    public CardscanManagerError(ErrorCode errorCode, Exception e) {
        this.errorCode = errorCode;
        this.exception = e;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CardscanManagerError{ ");
        // errorCode.name() throws NullPointerException if the instance was built with a null code.
        sb.append("mErrorCode:").append(errorCode.name());
        sb.append(", mException:");

        if (exception == null) {
            sb.append("null");
        } else {
            // The exception text is wrapped in quotes, so a missing exception (bare null) and one
            // whose text reads null stay distinguishable.
            sb.append('"').append(exception.toString()).append('"');
        }

        sb.append(" }");
        return sb.toString();
    }

    public enum ErrorCode {
        ERROR_CODE_UNKNOWN,
        ERROR_CODE_CARDAGAIN_SERVER_ERROR,
        ERROR_CODE_LINKEDIN_DISABLED,
        ERROR_CODE_LINKEDIN_LOGIN_ERROR,
        ERROR_CODE_LINKEDIN_LOGIN_CANCELLED,
        LINKED_IN_LIMIT_REACHED,
        LINKED_IN_PAGE_NOT_FOUND,
        LINKED_IN_INVALID_TOKEN,
        LINKED_IN_NETWORK
        ;
    }
}
