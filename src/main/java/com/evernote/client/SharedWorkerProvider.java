package com.evernote.client;

public final class SharedWorkerProvider implements f.c.b {
    private static final SharedWorkerProvider INSTANCE = new SharedWorkerProvider();

    public static SharedWorkerProvider getInstance(){
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new SyncEventManagerImpl();
    }
}
