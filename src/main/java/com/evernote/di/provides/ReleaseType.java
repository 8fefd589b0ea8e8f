package com.evernote.di.provides;

/**
 * The kind of build: development builds are internal; CURRENT is this build's kind.
 */
public enum ReleaseType {
    DEV,
    BETA,
    PUBLIC;

    public static final ReleaseType CURRENT = PUBLIC;

    public boolean isInternalBuild() {
        return this == DEV;
    }
}
