package com.evernote.messages;

import dagger.internal.Factory;

public final class EvernoteGCMFactory implements Factory {

    private static final EvernoteGCMFactory INSTANCE = new EvernoteGCMFactory();

    public static EvernoteGCMFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new EvernoteGCM();
    }
}
