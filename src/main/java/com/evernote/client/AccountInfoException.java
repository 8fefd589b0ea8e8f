package com.evernote.client;

/** The account's info that a URL or request is built from is not available. */
public class AccountInfoException extends Exception {
}
