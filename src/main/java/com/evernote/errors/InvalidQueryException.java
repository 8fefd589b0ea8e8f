package com.evernote.errors;

/** A query was built without the parts it needs (a table, the arguments of its selection). */
public class InvalidQueryException extends Exception {
    public InvalidQueryException() {
        super();
    }
}
