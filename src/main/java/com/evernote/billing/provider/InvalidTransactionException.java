package com.evernote.billing.provider;

/**
 * A stored transaction that lacks what is needed to send it again; such a transaction is dropped
 * rather than retried.
 */
public class InvalidTransactionException extends Exception {
    public InvalidTransactionException(String message) {
        super(message);
    }
}
