/*
 * Reads optional server and locale overrides, answers questions about the known bootstrap
 * profiles, and copies a chosen profile's settings into an account's stored info.
 * loadBootstrapOverrides replaces the shared static currentOverrides on each call, and
 * setAccountBootstrapProfile reads it to decide whether to record the bootstrap server URL.
 * updateBootstrapInfoForAccount is the refresh path: it skips accounts already stamped with the
 * current update version, fetches profiles through a BootstrapSession, and hands the matching
 * profile to setAccountBootstrapProfile, which stamps that version and applies the prefs. The
 * profile queries and the China toggle go through the BootstrapProfileManager singleton.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BootstrapManager {

    /**
     * Holds the values read from the bootstrap file or set for test builds; a field that is never
     * set stays null, and callers treat null or empty as no override.
     */
    public static class BootstrapOverrides {
        private String internationalUrl;
        private String chinaUrl;
        private Locale locale;

        public String getChinaUrl() {
            return chinaUrl;
        }

        public String getInternationalUrl() {
            return internationalUrl;
        }

        public Locale getLocale() {
            return locale;
        }

        public void setChinaUrl(String url)
        {
            chinaUrl = url;
        }

        public void setInternationalUrl(String url)
        {
            internationalUrl = url;
        }

        /**
         * A null language leaves the locale unchanged; a null country gives a language-only
         * locale, e.g. ("fr", null) yields a locale with no region.
         */
        public void setLocale(String language, String country)
        {

            if(language != null) {

                if(country != null) {

                    locale = new Locale(language, country);

                } else {

                    locale = new Locale(language);
                }

            }

        }
    }



    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(BootstrapManager.class);


    /**
     * Null until the first loadBootstrapOverrides call and replaced by each later one;
     * setAccountBootstrapProfile skips its server URL check while it is null.
     */
    public static BootstrapOverrides currentOverrides;

    /**
     * True only when a wrapper, its profile info and a non-empty profile list are all present; any
     * null link in the chain gives false.
     */
    public static boolean hasProfiles() {
        BootstrapSession.BootstrapInfo wrapper = BootstrapProfileManager.getInstance().getBootstrapWrapper();
        return (wrapper != null && wrapper.getProfileInfo() != null && wrapper.getProfileInfo().getProfiles() != null && wrapper.getProfileInfo().getProfiles().size() != 0);
    }


    /**
     * Also returns true when locating the root directory throws FileNotFoundException, because
     * exists is still false at that point.
     */
    public static boolean isBootstrapFileMissing() {
        boolean exists = false;

        try {
            File bootstrap = new File(AppLocator.file().getRootDir(), "bootstrap");
            if (bootstrap.exists()) {
                exists = true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return !exists;
    }



    /**
     * True unless this is a test build, which talks to the staging servers.
     */
    public static boolean isProductionServer() {
        return TextUtils.isEmpty(ReleaseProperties.getInstance(Evernote.getAppContext()).getPropertyByKey("testBuild"));
    }

    /**
     * Formats a profile as its name followed by its service host, for log lines; a null profile or
     * missing settings gives a fixed placeholder instead of throwing.
     */
    public static String describeProfile(BootstrapProfile profile)
    {
        if (profile != null) {
            return profile.getName() + " " + (profile.getSettings() != null ? (profile.getSettings().getServiceHost()) : "no settings?");
        } else {
            return "null";
        }
    }


    /**
     * Synchronized because it replaces the shared currentOverrides. Test builds get the fixed
     * staging URLs without reading the file; a missing, empty or unreadable file leaves every
     * field of the new overrides null.
     */
    public static synchronized BootstrapOverrides loadBootstrapOverrides()
    {
        currentOverrides = new BootstrapOverrides();

        if (!TextUtils.isEmpty(ReleaseProperties.getInstance(Evernote.getAppContext()).getPropertyByKey("testBuild"))) {
            currentOverrides.setInternationalUrl("https://stage.notes-intl.example");
            currentOverrides.setChinaUrl("https://stage.notes-cn.example");
            return currentOverrides;
        }

        FileReader reader = null;

        try {

            File bootstrap = new File(AppLocator.file().getRootDir(), "bootstrap");
            reader = new FileReader(bootstrap);
            // Reads in chunks of up to 1024 chars and appends only count chars each time, so a
            // short final read adds no stale characters from the previous chunk.
            char[] data = new char[1024];
            StringBuilder stringData = new StringBuilder();
            int count;

            while ((count = reader.read(data)) != -1) {
                stringData.append(data, 0, count);
            }

            // An empty file skips parsing and leaves the fresh overrides empty.
            if(stringData.length() > 0) {

                String jsonData = stringData.toString();

                LOGGER.info("bootstrap json: " + jsonData, null);

                // A malformed document throws here and is caught below as a format error; past
                // this point each key has its own try block, so a missing or bad key drops only
                // that one override.
                JSONObject jObject = new JSONObject(jsonData);
                try {
                    String intlServerUrl = jObject.getString("intl");
                    LOGGER.info("intl server url=" + intlServerUrl, null);
                    if (intlServerUrl != null) {
                        if (!intlServerUrl.contains("http")) {
                            intlServerUrl = "https://" + intlServerUrl;
                        }
                        currentOverrides.setInternationalUrl(intlServerUrl);
                    }
                } catch (JSONException ex) {
                    LOGGER.warn("Error parsing JSON", ex);
                }

                try {
                    String chinaServerUrl = jObject.getString("china");
                    LOGGER.info("china server url=" + chinaServerUrl, null);
                    if (chinaServerUrl != null) {
                        if (!chinaServerUrl.contains("http")) {
                            chinaServerUrl = "https://" + chinaServerUrl;
                        }
                        currentOverrides.setChinaUrl(chinaServerUrl);
                    }
                } catch (JSONException ex) {
                    LOGGER.warn("Error parsing JSON", ex);
                }

                try {
                    // optString returns an empty string for a missing lang, so the locale is
                    // touched only when lang is present; a present lang with no country throws
                    // from getString and leaves the locale unset.
                    String language = jObject.optString("lang");
                    LOGGER.info("lang=" + language, null);
                    if(!TextUtils.isEmpty(language)) {
                        String country = jObject.getString("country");
                        LOGGER.info("country=" + country, null);
                        currentOverrides.setLocale(language, country);
                    }
                } catch (JSONException ex) {
                    LOGGER.warn("Error parsing JSON", ex);
                }

            }

        } catch (FileNotFoundException e) {
            LOGGER.debug("bootstrap file does not exist, using default location.", null);

        } catch (IOException ex) {
            LOGGER.error("Unable to read bootstrap file.", ex);

        } catch (Exception ex) {
            LOGGER.error("Error in bootstrap file format", ex);

        } finally {
            // Runs on every path, including parse errors; a failure while closing is ignored
            // because the overrides are already built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception excep) {
                }
            }
        }
        return currentOverrides;
    }



    /**
     * Copies the profile's settings into info field by field; the setters take false and
     * applyPrefs runs once after them all. Always returns true.
     */
    public static boolean setAccountBootstrapProfile(Context context, AppAccountInfo info, BootstrapProfile profile, String bootstrapServerUrl)
    {
        LOGGER.debug("setAccountBootstrapProfile()::info" + info.accountId + "::bootstrapServerUrl=" + bootstrapServerUrl + "::profile=" + profile.getName(), null);

        ProfileSettingsInfo settings = profile.getSettings();

        // The bootstrap server is recorded only when it equals one of the override URLs; any other
        // URL, or no overrides loaded yet, leaves the account's stored server as it was.
        if(currentOverrides != null && bootstrapServerUrl != null) {
            if(bootstrapServerUrl.equals(currentOverrides.getInternationalUrl()) || bootstrapServerUrl.equals(currentOverrides.getChinaUrl())) {
                info.setBootstrapServer(bootstrapServerUrl, 0, false);
            }
        }

        info.setBootstrapProfileName(profile.getName(), false);

        String host = settings.getServiceHost();
        info.setServiceHost(host, false);
        if(host != null && !host.startsWith("http"))
            host = "https://" + host;

        String webUrl = settings.getWebUiUrl();

        // An empty web UI URL is not written, so the account keeps whatever value it already had.
        if(!TextUtils.isEmpty(webUrl))
        {
            info.setBootstrapWebUiUrl(webUrl, false);
        }

        info.setServiceUrl(host, false);

        info.setAccountEmailDomain(settings.getAccountEmailDomain(), false);
        info.setMarketingUrl(settings.getMarketingUrl(), false);
        info.setSupportUrl(settings.getSupportUrl(), false);
        info.setCardscanUrl(settings.getCardscanUrl(), false);

        info.setBootstrapFacebookEnabled(settings.isEnableFacebookSharing(), false);
        info.setBootstrapTwitterEnabled(settings.isEnableTwitterSharing(), false);
        info.setBootstrapNoteSharingEnabled(settings.isEnableSingleNoteSharing(), false);
        info.setBootstrapNotebookSharingEnabled(settings.isEnableSharedNotebooks(), false);
        info.setGiftSubscriptionsEnabled(settings.isEnableGiftSubscriptions(), false);
        info.setBootstrapSponsoredAccountsEnabled(settings.isEnableSponsoredAccounts(), false);

        // Stamps the same version that updateBootstrapInfoForAccount compares against, so a later
        // update call for this account returns false without a network request.
        try {

            //set current version
            info.setBootstrapProfileUpdateVersion(1667, false);

        } catch (Exception ex) {
            LOGGER.error("error getting app version to set for bootstrap caching", ex);
        }

        info.applyPrefs();

        LOGGER.debug("setAccountBootstrapProfile() resulting AppAccountInfo=" + info, null);

        return true;
    }

    /**
     * Same null-safe chain as hasProfiles, but true only when more than one profile is known.
     */
    public static boolean hasMultipleProfiles()
    {
        BootstrapSession.BootstrapInfo wrapper = BootstrapProfileManager.getInstance().getBootstrapWrapper();
        return (wrapper != null && wrapper.getProfileInfo() != null && wrapper.getProfileInfo().getProfiles() != null && wrapper.getProfileInfo().getProfiles().size() > 1);
    }


    /**
     * Selects index 1 when index 0 is selected and index 0 for any other selection, so repeated
     * calls alternate between the first two profiles; always returns true.
     */
    public static boolean toggleChinaServer()
    {
        int currentSelection = BootstrapProfileManager.getInstance().getSelectedIndex();

        BootstrapProfileManager.getInstance().selectBootstrapProfile(currentSelection == 0 ? 1 : 0);

        return true;

    }



    /**
     * Returns false for a null info, for an account already at the current update version, or when
     * no profile gets applied; returns true once one is applied. An unsupported client version
     * propagates to the caller, while other failures are logged and give false.
     */
    public static boolean updateBootstrapInfoForAccount(Context context, AppAccountInfo info) throws ClientVersionGate.UnsupportedVersionException {

        if(info == null) {
            LOGGER.error("updateBootstrapInfoForAccount() info is null", null);
            return false;
        }

        try {

            // If reading the stored version throws, the error is logged and the update still goes
            // ahead.
            int currentVersion = info.getBootstrapProfileUpdateVersion();

            if(currentVersion == 1667) {
                return false;
            }

        } catch (Exception ex) {
            LOGGER.error("error getting app version to set for bootstrap updating", ex);
        }

        String profileName = info.getBootstrapProfileName();
        boolean profileNameBasedUpdate = false;
        String bootstrapServerOverride = null;

        // With no stored profile name, the first profile not named Evernote-China is applied
        // instead of a name match, and an account whose service URL is the staging URL is
        // bootstrapped from that same URL.
        if(TextUtils.isEmpty(profileName)) {
            LOGGER.error("updateBootstrapInfoForAccount() current bootstrap profile name is not set", null);
            profileNameBasedUpdate = true;

            if("https://stage.notes-intl.example".equals(info.getServiceUrl())) {
                bootstrapServerOverride = "https://stage.notes-intl.example";

            } else {
                bootstrapServerOverride = null;
            }

        }

        LOGGER.debug("updateBootstrapInfoForAccount() attempt to update info before=" + info, null);

        String url = info.getBootstrapServerUrl();

        if(bootstrapServerOverride != null) {
            url = bootstrapServerOverride;
        }

        // The session's constructor reloads the overrides, replacing currentOverrides before
        // setAccountBootstrapProfile reads it.
        BootstrapSession bootstrap = new BootstrapSession(url, info.getBootstrapServerTimeout());

        try {

            BootstrapSession.BootstrapInfo wrapper = bootstrap.getBootstrapInfo();

            if(wrapper.getProfileInfo() != null) {

                List<BootstrapProfile> profiles = wrapper.getProfileInfo().getProfiles();

                if (profiles != null) {

                    // Returns right after the first profile that is applied; names are matched
                    // case-insensitively, skipped profiles fall through via continue, and a list
                    // with no match ends in false.
                    for (BootstrapProfile profile : profiles) {
                        if (profileNameBasedUpdate) {
                            String name = profile.getName();
                            if ("Evernote-China".equals(name)) {
                                continue;
                            } else {
                                setAccountBootstrapProfile(context, info, profile, wrapper.getServerUrl());
                            }
                        } else {
                            if (profileName.equalsIgnoreCase(profile.getName())) {
                                setAccountBootstrapProfile(context, info, profile, wrapper.getServerUrl());
                            } else {
                                continue;
                            }
                        }

                        LOGGER.debug("updateBootstrapInfoForAccount() success! " + info, null);
                        return true;
                    }

                } else {
                    LOGGER.error("updateBootstrapInfoForAccount() profiles is null", null);
                }
            } else {
                LOGGER.error("updateBootstrapInfoForAccount() bootstrapInfo is null", null);
            }

        } catch (ClientVersionGate.UnsupportedVersionException unsupEx) {
            // Rethrown explicitly because the generic catch below would otherwise swallow it and
            // turn it into a plain false.
            throw unsupEx;
        } catch (Exception ex) {
            LOGGER.error("updateBootstrapInfoForAccount() failed", ex);
        }

        return false;

    }
}
