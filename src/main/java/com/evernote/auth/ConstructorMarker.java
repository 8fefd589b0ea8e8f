package com.evernote.auth;

/* Marker parameter type for the result constructors. */
class ConstructorMarker {
    /**
     * Only exists so the result constructors need an explicit argument.
     */
    ConstructorMarker() {
    }
}
