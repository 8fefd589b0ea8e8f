package com.evernote.note.composer;

/**
 * A service the note editor asks a token for (ServiceAuthManager.getAuthToken): the signed-in
 * account itself, or Google Drive through the account's scoped credential.
 */
public enum AuthService {
    ACCOUNT("account"),
    GOOGLE_DRIVE("googledrive");

    private final String name;

    AuthService(String name) {
        this.name = name;
    }

    /** The service with this name (either form, any case), or null when there is none. */
    public static AuthService fromString(String value) {
        if (value == null) {
            return null;
        }
        for (AuthService service : values()) {
            if (service.name.equalsIgnoreCase(value) || service.name().equalsIgnoreCase(value)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
