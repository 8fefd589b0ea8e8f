package com.evernote.config;

import com.evernote.Evernote;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.util.AppLocator;
import com.evernote.util.RequestUtil;

import java.util.Locale;
import java.util.concurrent.Callable;

import l.b0;
import l.r;

import org.json.JSONObject;

class ConfigFetchTask implements Callable<JSONObject> {
    final com.evernote.config.ConfigManager manager;
    final String configPath;

    ConfigFetchTask(ConfigManager manager, String configPath) {
        this.manager = manager;
        this.configPath = configPath;
    }

    @Override
    public JSONObject call() throws Exception {
        JSONObject jsonObject = null;
        try {
            r.a formBuilder = new r.a();
            // The form always reports this fixed version code alongside locale, channel and, when
            // logged in, the user id.
            formBuilder.a("versionCode", String.valueOf(1667));
            formBuilder.a("language", Locale.getDefault().getLanguage());
            formBuilder.a("channel", ReleaseProperties.getInstance(Evernote.getAppContext()).getReferralCode());
            formBuilder.a("country", Locale.getDefault().getCountry());
            if (AppLocator.accountManager().isLoggedIn()) {
                formBuilder.a("uid", String.valueOf(AppLocator.accountManager().getAccount().getUserId()));
            }

            String url = ConfigManager.getServerUrl(manager).concat(configPath);
            b0.a requestBuilder = RequestUtil.createLocalizedRequest(url);
            requestBuilder.f("POST", formBuilder.c());
            ConfigManager.LOG.info("ConfigManager : start to fetch config info. " + url, null);
            jsonObject = RequestUtil.requestJson(requestBuilder.b());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
