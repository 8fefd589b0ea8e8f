/*
 * Finds a reachable bootstrap server and fetches its profile set for the current or overridden
 * locale. The constructor loads the overrides and builds an ordered list of candidate server URLs:
 * a given URL alone, otherwise a China URL first for Chinese-language locales followed by an
 * international entry. getBootstrapInfo connects lazily through connectToBootstrapServer, which
 * tries the candidates in order and keeps the first client that passes the version check, then
 * asks for the YX profile set and falls back to the plain request. The nested BootstrapInfo
 * carries the answering server URL and profiles back, and can look up an email address against the
 * selected service host.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.GetLoginInfoRequest;
import com.evernote.auth.LoginInfo;
import com.evernote.auth.UserStoreClient;
import com.evernote.AppPrefs.TestPrefs;
import com.evernote.thrift.TException;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.evernote.util.ErrorReporter;
import com.evernote.util.condition.HttpClients;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

public class BootstrapSession {

    /**
     * All four constants share the language code zh, so the set holds that one code; only the
     * language part of a locale is compared, so any zh region matches.
     */
    protected static final Set<String> CHINESE_LANGUAGES = Collections.unmodifiableSet(new HashSet<String>()
    {
        {
            add(Locale.TRADITIONAL_CHINESE.getLanguage());
            add(Locale.CHINESE.getLanguage());
            add(Locale.CHINA.getLanguage());
            add(Locale.SIMPLIFIED_CHINESE.getLanguage());

        }
    });

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(BootstrapSession.class);

    protected String clientId;

    protected BootstrapManager.BootstrapOverrides overrides;

    protected String bootstrapUrl;

    /**
     * Ordered candidates; connectToBootstrapServer tries them front to back and stops at the first
     * that works.
     */
    protected ArrayList<String> serverUrls = new ArrayList();

    protected UserStoreClient bootstrapClient;

    protected Locale locale;

    /**
     * A value of zero or less makes connectToBootstrapServer use the default client factory
     * instead of one with a timeout.
     */
    protected int timeout = 0;

    /**
     * Set once a candidate passes the version check, so later getBootstrapInfo calls reuse
     * bootstrapClient and bootstrapUrl without reconnecting.
     */
    protected boolean bootstrapped = false;

    /**
     * Null URL and zero timeout, so the candidates come from the locale and overrides and the
     * default client is used.
     */
    public BootstrapSession() {
        this(null, 0);
    }

    public BootstrapSession(String url, int serverTimeout)
    {
        serverUrls.clear();
        // Reloads the overrides and, as a side effect, replaces BootstrapManager.currentOverrides.
        overrides = BootstrapManager.loadBootstrapOverrides();

        Locale defaultLocale = java.util.Locale.getDefault();


        // An override locale from the bootstrap file takes precedence over the device default,
        // both for choosing servers here and for the language sent in getBootstrapInfo.
        if(overrides.getLocale() != null) {
            locale = overrides.getLocale();
        } else {
            locale = defaultLocale;
        }

        // A non-empty url becomes the only candidate, so no fallback server is tried when it
        // fails.
        if(!TextUtils.isEmpty(url)) {
            serverUrls.add(url);
            LOGGER.debug("BootstrapSession(): add provided service url (may be null)", null);
        } else {
            // A Chinese-language locale puts a China URL ahead of the international entry, e.g. a
            // device set to zh-TW yields two candidates with the China one tried first; other
            // locales get one candidate.
            if (CHINESE_LANGUAGES.contains(locale.getLanguage())) {
                if (!TextUtils.isEmpty(overrides.getChinaUrl())) {
                    serverUrls.add(overrides.getChinaUrl());
                    LOGGER.debug("BootstrapSession(): add china server url from overrides", null);
                } else {
                    serverUrls.add("https://app.notes-cn.example");
                    LOGGER.debug("BootstrapSession(): add china bootstrap server", null);
                }
            }

            if (!TextUtils.isEmpty(overrides.getInternationalUrl())) {
                serverUrls.add(overrides.getInternationalUrl());
                LOGGER.debug("BootstrapSession(): add international server url from overrides", null);
            } else {
                serverUrls.add("https://app.notes-cn.example");
                LOGGER.debug("BootstrapSession(): add international bootstrap server", null);
            }
        }

        timeout = serverTimeout;

        clientId = HttpClients.getUserAgent();
    }


    /**
     * Earlier failures are logged and the next URL is tried; the exception is thrown only when the
     * last candidate also fails. An unsupported-version result stops the loop at once. An empty
     * list leaves bootstrapped false and bootstrapClient unset.
     */
    private void connectToBootstrapServer() throws Exception {

        File evernoteRoot;
        try {
            // A failure resolving the files path is logged and leaves evernoteRoot null; client
            // creation still goes ahead with that null.
            evernoteRoot =
                    new File(AppLocator.file().getFilesPath(0));
        } catch (Exception exception) {
            evernoteRoot = null;
            LOGGER.error("BaseSession::error" + exception.toString(), null);
        }

        int count = 0;

        for (String s : serverUrls) {
            count = count + 1;
            try {
                if (timeout > 0) {
                    bootstrapClient =
                            EvernoteStoreUtils.createUserStoreClient(s, timeout, null, null, evernoteRoot);
                } else {
                    bootstrapClient =
                            EvernoteStoreUtils.createDefaultUserStoreClient(s, evernoteRoot);
                }

                ClientVersionGate.checkForUnsupportedVersion(bootstrapClient, clientId);

                bootstrapped = true;

                bootstrapUrl = s;

                return;

            } catch (ClientVersionGate.UnsupportedVersionException exception) {
                throw exception;

            } catch (Exception ex) {
                // count reaches the list size only on the last candidate, e.g. with two URLs the
                // first failure is logged and the second is rethrown.
                if (count >= serverUrls.size()) {
                    throw ex;
                } else {
                    LOGGER.error("Error contacting bootstrap server=" + s, ex);
                }
            }
        }
    }


    /**
     * Must run off the main thread because it does network calls. The YX request is tried first;
     * if it fails with a TException or returns null, the plain bootstrap request is tried.
     * Exceptions other than TException, including connection failures, propagate to the
     * caller. The result may carry a null profile set if both requests fail.
     */
    public BootstrapInfo getBootstrapInfo() throws Exception
    {
        LOGGER.debug("getBootstrapInfo()", null);
        ErrorReporter.assertNotMainThread();
        // Computed before connecting and sent with whichever request is made.
        String localeLanguage = locale.toLanguageTag();
        com.evernote.auth.BootstrapInfo boot = null;

        // If connecting throws, the exception reaches the caller before any request is made.
        if(!bootstrapped) {
             connectToBootstrapServer();
        }

        try {

            LOGGER.debug("getBootstrapInfo(): locale:" + localeLanguage, null);

            if(TestPrefs.defaultToChinaProfile.isEnabled()) {
                LOGGER.debug("getBoostrapInfo(): test option for defaulting to china profile is on ", null);
                boot = bootstrapClient.getYXBootstrapInfo(Locale.CHINA.toString());
                // With exactly two profiles the second is moved to the front, e.g. [A, B] becomes
                // [B, A]; any other count keeps the server's order.
                if(boot != null && boot.getProfiles() != null && boot.getProfiles().size() == 2) {
                    LOGGER.debug("getBoostrapInfo(): profile size is 2, switching order of profiles so china is set to the default", null);
                    boot.getProfiles().add(0, boot.getProfiles().remove(1));
                }
            } else {
                boot = bootstrapClient.getYXBootstrapInfo(localeLanguage);
            }

        } catch (TException ex) {
            LOGGER.error("error getting yxbootstrap info", ex);
        }

        // Reached when the YX request failed with a TException or returned null.
        if(boot == null) {
            try {
                boot = bootstrapClient.getBootstrapInfo(localeLanguage);
            } catch (TException ex) {
                LOGGER.error("error getting bootstrap info", ex);
            }
        }

        // Logging only; the profiles are passed on unchanged whether or not this branch runs.
        if (boot != null) {

            List<BootstrapProfile> profiles = boot.getProfiles();
            if(profiles != null) {
                LOGGER.debug("printBootstrapInfo(): Starting", null);
                for (BootstrapProfile profile : profiles) {
                    LOGGER.debug("printBootstrapInfo(): " + BootstrapManager.describeProfile(profile), null);
                }
            } else {
                LOGGER.debug("printBootstrapInfo(): Profiles are null", null);
            }
        }

        // boot may still be null here if both requests failed, giving a result whose
        // getProfileInfo returns null.
        return new BootstrapInfo(bootstrapUrl, boot);
    }

    /**
     * Pairs the URL of the server that connected with the profile set it returned, which may be
     * null.
     */
    public static class BootstrapInfo {
        private String serverUrl;
        private String webUiUrl = "";
        private String marketingUrl = "";
        private com.evernote.auth.BootstrapInfo profileInfo;
        private boolean succeeded;


        public BootstrapInfo(String serverUrl, com.evernote.auth.BootstrapInfo profileInfo) {
            this.serverUrl = serverUrl;
            this.profileInfo = profileInfo;
            this.succeeded = false;
        }

        public boolean isSucceeded() {
            return succeeded;
        }

        public com.evernote.auth.BootstrapInfo getProfileInfo() {
            return profileInfo;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public String getWebUiUrl() {
            return webUiUrl;
        }

        /**
         * Deferred: nothing runs until the Single is subscribed, and the request goes to the
         * service host selected in BootstrapProfileManager rather than to this result's serverUrl.
         * Failures from client creation or the call reach the subscriber as errors.
         */
        public io.reactivex.Single<LoginInfo> checkEmailExists(@NonNull final String email)
        {
            return io.reactivex.Single.fromCallable(
                    new Callable<LoginInfo>() {
                        @Override
                        public LoginInfo call() throws Exception
                        {
                            File evernoteRoot =
                                    new File(AppLocator.file().getFilesPath(0));
                            String url = BootstrapProfileManager.getInstance().getServiceHost();
                            LOGGER.debug("checkEmailExists(): " + url, null);
                            UserStoreClient userStore =
                                    EvernoteStoreUtils.createDefaultUserStoreClient(url, evernoteRoot);
                            GetLoginInfoRequest loginInfoRequest = new GetLoginInfoRequest();
                            loginInfoRequest.setUsernameOrEmail(email);
                            return userStore.getLoginInfo(loginInfoRequest);
                        }
                    }
            );
        }
    }
}
