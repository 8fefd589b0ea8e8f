/*
 * Dagger factory singleton whose get returns a new SyncEventManagerImpl on each call.
 */
package com.evernote.client;

public final class SharedWorkerProvider implements dagger.internal.Factory {
    private static final SharedWorkerProvider INSTANCE = new SharedWorkerProvider();

    public static SharedWorkerProvider getInstance(){
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new SyncEventManagerImpl();
    }
}
