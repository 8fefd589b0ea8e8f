package com.evernote.config;

import i.a.k0.f_2;

/**
 * Error handler of the fetch stream; the manager argument is not kept.
 */
class ConfigErrorHandler implements f_2 {
    final ConfigManager.FetchCallback callback;

    ConfigErrorHandler(ConfigManager manager, ConfigManager.FetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object o) throws Exception {
        // Any error in the fetch stream loads the namespace from its saved file.
        this.callback.loadFromCache();
    }
}
