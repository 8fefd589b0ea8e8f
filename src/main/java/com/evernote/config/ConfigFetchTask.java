/*
 * Performs one blocking config request for a given path and returns the parsed JSON, or null if
 * any step throws. It builds a POST form from the version code, the default locale's language and
 * country, the release referral code and, for a logged-in account, its user id. The URL is the
 * environment's server URL followed by configPath. ConfigManager.fetchNamespace wraps it in
 * Single.fromCallable, so it runs on an io thread.
 */
package com.evernote.config;

import com.evernote.Evernote;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.util.AppLocator;
import com.evernote.util.RequestUtil;

import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.FormBody;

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
        // Every failure, network or parsing, is caught below and only printed, so call() returns
        // null rather than throwing.
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("versionCode", String.valueOf(1667));
            formBuilder.add("language", Locale.getDefault().getLanguage());
            formBuilder.add("channel", ReleaseProperties.getInstance(Evernote.getAppContext()).getReferralCode());
            formBuilder.add("country", Locale.getDefault().getCountry());
            // uid is added only when an account is logged in, so an anonymous request carries four
            // fields.
            if (AppLocator.accountManager().isLoggedIn()) {
                formBuilder.add("uid", String.valueOf(AppLocator.accountManager().getAccount().getUserId()));
            }

            // configPath as built by fetchNamespace begins with "/", so concat yields a full URL
            // on the production or staging host.
            String url = ConfigManager.getServerUrl(manager).concat(configPath);
            Request.Builder requestBuilder = RequestUtil.createLocalizedRequest(url);
            requestBuilder.method("POST", formBuilder.build());
            ConfigManager.LOG.info("ConfigManager : start to fetch config info. " + url, null);
            jsonObject = RequestUtil.requestJson(requestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
