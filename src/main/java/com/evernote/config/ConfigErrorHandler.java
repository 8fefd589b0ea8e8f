/*
 * Error consumer for a namespace fetch: on any error signal it falls back, through the callback,
 * to reparsing that namespace's saved file.
 */
package com.evernote.config;

import io.reactivex.functions.Consumer;

class ConfigErrorHandler implements Consumer {
    final ConfigManager.FetchCallback callback;

    ConfigErrorHandler(ConfigManager manager, ConfigManager.FetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object o) throws Exception {
        this.callback.loadFromCache();
    }
}
