/*
 * Supplies StorageManager objects through the injection Factory, and each call to get returns a
 * new one.
 */
package com.evernote.storage;

import app.inject.Factory;

public final class StorageManagerFactory implements Factory {

    private static final StorageManagerFactory INSTANCE = new StorageManagerFactory();

    public static StorageManagerFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public StorageManager get() {
        return new StorageManager();
    }

}
