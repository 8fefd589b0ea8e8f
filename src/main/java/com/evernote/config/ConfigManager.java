/*
 * Keeps one process-wide map of string config values, fetched per namespace from a remote config
 * server and cached as one JSON file per namespace under config_file/. refreshConfig fetches the
 * "application" namespace when forced or once the configured interval has passed. Each fetch runs
 * on the io scheduler. On success parseConfig stores plain keys and starts fetches for any
 * NameSpace_ keys, and on failure the namespace's saved file is reparsed instead. loadSavedConfigs
 * fills the map from every saved file without network calls, and getValue converts a stored string
 * to the caller's default type.
 */
package com.evernote.config;

import android.text.TextUtils;

import com.evernote.Prefs;
import com.evernote.client.BootstrapManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.StringUtils;

import app.text.TextHelpers;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置管理类
 */
public class ConfigManager {
    static final TaggedLogger LOG = TaggedLogger.forClass(ConfigManager.class);
    /**
     * volatile so the instance published inside getInstance's lock is fully visible to threads
     * that read it without locking.
     */
    private static volatile ConfigManager instance = null;
    private Gson gson = new Gson();
    /**
     * Concurrent because io threads write it from network and file parsing while getValue may read
     * it from any thread; a later write of a key replaces the earlier one, whatever its source.
     */
    private ConcurrentHashMap<String, String> configValues = new ConcurrentHashMap<>();
    /**
     * File names already handed to loadJsonFromFile, guarded by synchronized(this) since HashSet
     * is not thread-safe; a name stays here for the life of the instance.
     */
    private Set<String> loadedFiles = new HashSet<>();
    /**
     * Static and in memory only: it stays 0 until the first refreshConfig in this process, and
     * refreshIfStale does nothing while it is 0.
     */
    private static long lastFetchTime = 0;

    private ConfigManager() {
    }

    static void applyConfig(ConfigManager manager, JSONObject jsonObject) {
        manager.parseConfig(jsonObject, false);
    }

    /**
     * The namespace is the file name, so loadConfigFile with the same namespace finds this file; a
     * write IOException is only printed.
     */
    static void saveConfigFile(ConfigManager manager, String fileName, String content) {
        File file = new File(AppLocator.file().getRootPath().concat("config_file/"), fileName);
        try {
            FileUtils2.writeStringToFile(file.getAbsolutePath(), content);
            LOG.debug("config file path : " + file.getAbsolutePath(), null);
            LOG.debug("save config data to file : " + content, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty name, a missing or unparsable file, or a file name this instance
     * has already read once.
     */
    static JSONObject loadConfigFile(ConfigManager manager, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return manager.loadJsonFromFile(new File(AppLocator.file().getRootPath().concat("config_file/"), fileName));
    }

    static String getServerUrl(ConfigManager manager) {
        String url;
        if (BootstrapManager.isProductionServer()) {
            url = "https://config.app.example";
        } else {
            url = "https://config.stage.example";
        }
        LOG.info("apollo server url : " + url, null);
        return url;
    }

    /**
     * 获取ConfigManager实例
     */
    public static ConfigManager getInstance() {
        // Double-checked locking: the outer check skips the lock after creation, and the inner
        // check stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (ConfigManager.class) {
                if (null == instance) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The name is recorded before the read, so a file is read at most once per instance, and a
     * missing or malformed file is not retried either; every failure returns null.
     */
    private JSONObject loadJsonFromFile(File file) {
        if (file == null) {
            return null;
        }

        // The check and the add share one lock, so two concurrent callers cannot both pass for the
        // same name.
        synchronized (this) {
            if (loadedFiles.contains(file.getName())) {
                return null;
            } else {
                loadedFiles.add(file.getName());
            }
        }

        JSONObject json = null;
        if (file.exists()) {
            try {
                String jsonC = FileUtils2.readFileText(file).toString();
                json = new JSONObject(jsonC);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            LOG.debug(TextHelpers.newBuilderWith("loadJsonFromFile : ").append(file.getName()).append(" is not existed.").toString(), null);
        } else {
            LOG.debug(TextHelpers.newBuilderWith("loadJsonFromFile : ").append(file.getName()).append(" loaded. ").append(json.toString()).toString(), null);
        }
        return json;
    }

    /**
     * Stores each non-empty value in its optString text form, so numbers and nested objects become
     * strings that getValue decodes later. A NameSpace_ key is not stored; its value names another
     * namespace, which is fetched only for network data. Example: {"a":"1","NameSpace_x":"feed"}
     * from a fetch stores a=1 and fetches "feed"; from a file it stores only a=1.
     */
    private void parseConfig(JSONObject jsonObject, boolean fromFile) {
        if (jsonObject == null) {
            return;
        }

        Iterator keyStrings = jsonObject.keys();
        while (keyStrings.hasNext()) {
            String key = (String) keyStrings.next();
            String value = null;
            try {
                value = jsonObject.optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            if (key.startsWith("NameSpace_")) {
                // Skipped for file data, so loading saved files starts no network requests.
                if (!fromFile) {
                    fetchNamespace(value);
                }
                continue;
            }
            configValues.put(key, value);
        }

    }

    public void fetchConfigIfNeeded() {
        refreshConfig(false);
    }

    /**
     * lastFetchTime is set even when the interval check skips the fetch, so refreshIfStale
     * measures from the last attempt. The pref timestamp is written as soon as the fetch starts,
     * so a failed fetch still waits out the full interval before the next unforced one.
     */
    private void refreshConfig(boolean force) {
        lastFetchTime = System.currentTimeMillis();
        long lastTime = Prefs.getDefaultPrefs().getLong("last_request_time", 0);
        int hour = getValue("config_request_interval", 24);
        // The long multiplier keeps the product in long arithmetic: the default 24 hours gives 24
        // * 3,600,000 = 86,400,000 ms. The hour count may itself come from fetched config.
        long interval = hour * 1000L * 60 * 60;
        if (force || System.currentTimeMillis() - lastTime > interval) {
            fetchNamespace("application");
            Prefs.getDefaultPrefs().edit().putLong("last_request_time", System.currentTimeMillis()).apply();
        }
    }

    /**
     * 如果已经超过 15 分钟没有刷新配置，那么重新请求新的服务器配置
     */
    public static void refreshIfStale() {
        // 15 * 60 * 1000 = 900,000 ms; a stale config triggers a forced refresh, which bypasses
        // the interval check.
        if (lastFetchTime > 0 && (System.currentTimeMillis() - lastFetchTime) > 15 * 60 * 1000) {
            getInstance().refreshConfig(true);
        }
    }

    /**
     * Fetches the config of a namespace; falls back to the saved file when the fetch fails.
     *
     * @param namespace      the namespace name of config
     */
    public void fetchNamespace(String namespace) {
        // The fallback parses the saved file as file data, so any NameSpace_ keys in it are not
        // fetched.
        final FetchCallback callback = new FetchCallback() {
            @Override
            public void loadFromCache() {
                parseConfig(loadConfigFile(ConfigManager.this, namespace), true);
            }
        };
        // An empty namespace returns without trying the saved file.
        if (StringUtils.isNullOrEmpty(namespace)) {
            LOG.error("Wrong parameters : Url might be invalid or callback is null.", null);
            return;
        }

        try {
            String configPath = String.format("/configfiles/json/YOUR_APP_ID/default/%s", namespace);
            Single loginRequest = null;

            try {
                loginRequest = Single.fromCallable(new ConfigFetchTask(this, configPath));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Subscription returns at once; the fetch and both consumers run on io threads, so
            // parseConfig and the file write happen after this method has returned.
            loginRequest.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ConfigLoadHandler(this, callback, namespace), new ConfigErrorHandler(this, callback));
        } catch (Exception e) {
            // If building or subscribing the request throws, the saved file for the namespace is
            // used instead.
            callback.loadFromCache();
            LOG.error("Response json object or callback is null.", null);
        }

    }

    /** The app's hook when it goes to the background: a config older than 15 minutes is fetched again. */
    public void flush() {
        refreshIfStale();
    }

    public void forceRefresh() {
        refreshConfig(true);
    }

    /**
     * Lists config_file/ on an io thread and parses each file as file data. Because
     * loadJsonFromFile records the names, a later cache fallback for one of these namespaces gets
     * null in this instance.
     */
    public void loadSavedConfigs() {
        Single loginRequest = Single.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                return FileUtils2.listFilesByPath(AppLocator.file().getRootPath().concat("config_file/"), false);
            }
        });

        loginRequest.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                List<File> files = (List<File>) o;
                if (files == null || files.size() == 0) {
                    return;
                }
                for (File file : files) {
                    LOG.info(TextHelpers.newBuilderWith("ConfigManager : generateMapFromSavedFile ").append(file.getName()).toString(), null);
                    parseConfig(loadJsonFromFile(file), true);
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable throwable = (Throwable) o;
                LOG.error(throwable.getMessage(), null);
            }
        });
    }

    /**
     * defaultValue both picks the target type and is returned when the key is absent, the type is
     * unsupported, Gson yields null or parsing throws. Example: stored "12" with default 24
     * returns Integer 12; stored "abc" with default 24 fails to parse and returns 24.
     */
    public <T> T getValue(String key, T defaultValue) {
        String value = configValues.get(key);
        if (value != null) {
            // 如果类型是基础数据类型，则会自动装箱为对应的包装类。
            Class<?> typeClass = null;
            if (defaultValue instanceof String) {
                typeClass = String.class;
            } else if (defaultValue instanceof Integer) {
                typeClass = Integer.class;
            } else if (defaultValue instanceof Boolean) {
                typeClass = Boolean.class;
            } else if (defaultValue instanceof Double) {
                typeClass = Double.class;
            } else if (defaultValue instanceof Long) {
                typeClass = Long.class;
            } else {
                LOG.error(TextHelpers.newBuilderWith("unknown type:").append(defaultValue.getClass()).toString(), null);
            }
            if (typeClass == null) {
                return defaultValue;
            }
            // Strings are returned as stored because decoding them with Gson would need JSON
            // quoting.
            if (typeClass == String.class) {
                return (T) value;
            }
            try {
                Object t = gson.fromJson(value, typeClass);
                if (t == null) {
                    return defaultValue;
                } else {
                    return (T) t;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Callback for fetch config
     */
    interface FetchCallback {
        /**
         * Implemented inline by fetchNamespace; ConfigErrorHandler and ConfigLoadHandler call it
         * when a fetch fails.
         */
        void loadFromCache();
    }

}
