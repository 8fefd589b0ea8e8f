/*
 * Success consumer for a namespace fetch. A non-null JSON body is merged into the in-memory
 * config, then written to the file named after the namespace, which is the file later cache
 * fallbacks read. A null body falls back to that saved file instead.
 */
package com.evernote.config;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

class ConfigLoadHandler implements Consumer {
    final com.evernote.config.ConfigManager manager;
    final ConfigManager.FetchCallback callback;
    final String namespace;

    ConfigLoadHandler(ConfigManager manager, ConfigManager.FetchCallback callback, String namespace) {
        this.manager = manager;
        this.callback = callback;
        this.namespace = namespace;
    }

    @Override
    public void accept(Object o) throws Exception {
        JSONObject jsonObject = (JSONObject) o;
        ConfigManager.FetchCallback callback1 = this.callback;
        if (jsonObject == null) {
            callback1.loadFromCache();
        } else {
            ConfigManager.applyConfig(manager, jsonObject);
            ConfigManager.saveConfigFile(manager, namespace, jsonObject.toString());
        }
    }
}
