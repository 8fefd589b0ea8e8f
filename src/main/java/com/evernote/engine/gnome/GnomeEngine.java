/*
 * Keeps a per-account cache of device counts and builds, downloads and hands over server-rendered
 * choice screens for device limits, note size limits and account quota. Initialization seeds the
 * cache from each account's session info, and syncComplete refreshes one account after every sync
 * and broadcasts locally when its numbers change. The preload entry points first wait for a price
 * fetch on an I/O scheduler and then run preloadHtml, which issues a blocking HTTP request and
 * passes the HTML to htmlPreloadDone. From there, content goes either to a caller-supplied
 * callback or to the most recently added registered callback that accepts it. An int screen type
 * flows through all of these: 0 device choice, 1 manage devices, 2 note size, 3 quota, and 4,
 * which only appears in event tracking.
 */
package com.evernote.engine.gnome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppPrefs;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.billing.provider.BillingProvider;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.deeplink.BaseEngine;
import com.evernote.engine.comm.CommEngine;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.inappmessage.Placement;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.CommonEditorContentSource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.account.ServiceLevel;
import com.evernote.sharing2.SyncConfig;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.util.ActivityTracker;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.AppLocator;
import com.evernote.util.MimeTypes;
import com.evernote.util.TabletDetector;
import com.evernote.util.condition.HttpClients;
import com.google.auto.value.AutoValue;

import app.text.TextHelpers;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Loads the Gnome choice screens (device choice, note size limit, quota limit) and tracks the device counts of the accounts.
 */
public class GnomeEngine extends BaseEngine<GnomeCallbackInterface> {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(GnomeEngine.class);

    /**
     * Created lazily by getInstance and never reset, so shutdown and a later initialize reuse the
     * same object.
     */
    private static GnomeEngine instance;

    /**
     * Set from outside while a choice screen is visible; syncComplete reads it to decide whether a
     * new screen may be shown.
     */
    private boolean isShowingMessage;

    private boolean didUpgrade;

    /**
     * Keyed by the account's int user id; an account with no entry reads as -1 from the two
     * getters below.
     */
    private SparseArray<DeviceCounts> deviceCountsByAccount = new SparseArray<>();

    /**
     * Synchronized so that two threads calling at the same time cannot each create an engine.
     */
    public synchronized static GnomeEngine getInstance() {

        if (instance == null) {
            instance = new GnomeEngine();
        }

        return instance;
    }

    @Override
    protected TaggedLogger getLogger() {

        return LOG;
    }

    @Override
    public boolean shutdown() {

        // The local cache and flag are reset only when the base class agrees to shut down; on
        // refusal the engine keeps its state and reports false.
        if (!super.shutdown()) {
            LOG.error("shutdown - super.shutdown returned false so aborting shutdown", null);
            return false;
        }
        // Clearing the counts makes every account read -1 until initialize or syncComplete fills
        // them again.
        deviceCountsByAccount.clear();
        initialized = false;
        return true;
    }

    /**
     * Initializes the GnomeEngine and caches the device counts of all accounts.
     */
    public void initialize(Context context) {
        LOG.debug("initialize - called", null);
        // A second call is ignored, so the cache is seeded only once per initialized lifetime.
        if (initialized) {
            LOG.warn("initialize - already initialized; aborting!", null);
            return;
        }

        if (context == null) {
            LOG.warn("initialize - context is null; aborting!", null);
            return;
        }

        // The flag stays false when a gate refuses, and isEngineInitialized will then try again on
        // the next use.
        if (!EngineControllerTest.enginesAllowedToInitialize()) {
            LOG.warn("initialize - EngineControllerTest does not allow initialization; aborting", null);
            return;
        }

        // The counts are seeded before the flag is set, so no caller sees an initialized engine
        // with an empty cache.
        refreshDeviceCounts("initialize");

        initialized = true;
    }

    /**
     * Marks whether a choice screen is currently being shown.
     */
    public synchronized void setShowingMessage(boolean isShowingMessage) {

        if (verboseLogging) {
            LOG.debug("setShowingMessage - setting mIsShowingMessage to " + isShowingMessage, null);
        }
        this.isShowingMessage = isShowingMessage;
    }

    /**
     * Marks whether the user did upgrade.
     */
    public synchronized void setDidUpgrade(boolean didUpgrade) {

        if (verboseLogging) {
            LOG.debug("setDidUpgrade - setting mDidUpgrade to " + didUpgrade, null);
        }
        this.didUpgrade = didUpgrade;
    }

    /**
     * Synchronized like its setter so the value is read under the same lock it was written under.
     */
    public synchronized boolean isDidUpgrade() {

        return didUpgrade;
    }

    /**
     * Add a GnomeEngineCallbackInterface for a given key.
     *
     * @param key                        The key associated with a given interface.
     * @param gnomeEngineCallbackInterfaces An implementation of the GnomeEngineCallbackInterface.
     */
    public void addCallbackInterface(String key, GnomeCallbackInterface gnomeEngineCallbackInterfaces) {

        TextHelpers.logConcatError("addGnomeEngineCallbackInterface - called with key = ", key, LOG, null);
        super.addCallback(key, gnomeEngineCallbackInterfaces);
    }

    /**
     * Remove the GnomeEngineCallbackInterface for a given key (identifier).
     *
     * @param key The identifying string or identifier (must match the key that was used to add the callback object).
     */
    public void removeCallbackInterface(String key) {

        TextHelpers.logConcatError("removeGnomeEngineCallbackInterface - called with key = ", key, LOG, null);
        super.removeCallback(key);
    }

    /**
     * Return the number of devices linked to the account.
     *
     * @return The number of devices current linked, or -1 if the device count hasn't been, or can't be, retrieved.
     */
    public int getDeviceCount(AbstractAccount account) {

        // Reads only the cache; no network or sync work happens here, so the result can lag until
        // the next syncComplete.
        return getCurrentDevicesUsed(account);
    }

    /**
     * Get the number of devices linked to a given account.
     *
     * @param account The account in question.
     * @return The number of current devices used, or -1 if this information is not available yet.
     */
    private int getCurrentDevicesUsed(AbstractAccount account) {

        // SparseArray.get returns null for a missing key, which becomes the -1 "not known yet"
        // value.
        DeviceCounts deviceCounts = deviceCountsByAccount.get(account.getUserId());
        return (deviceCounts == null) ? -1 : deviceCounts.getCurrentDevices();
    }

    /**
     * Get the advertised device limit for a given account.
     *
     * @param account The account in question.
     * @return The advertised device limit, or -1 if this information is not available yet.
     */
    private int getAdvertisedDeviceLimit(AbstractAccount account) {

        DeviceCounts deviceCounts = deviceCountsByAccount.get(account.getUserId());
        return (deviceCounts == null) ? -1 : deviceCounts.getAdvertisedLimit();
    }

    /**
     * Updates the cached device counts after a sync and broadcasts GNOME_STATE_CHANGED when they changed.
     */
    public void syncComplete(@NonNull AbstractAccount account, SyncConfig syncConfig) {
        // Passing true lets this call initialize the engine on demand if an activity supplies a
        // context.
        if (!isEngineInitialized(true)) {
            LOG.warn("syncState - gnomeEngineInitialized returned false; aborting!", null);
            return;
        }

        if (syncConfig == null) {
            LOG.warn("syncComplete - syncState is null; aborting!", null);
            return;
        }

        if (account == null) {
            LOG.warn("syncComplete - null account info, !", null);
            return;
        }

        // The old values must be read before the put below, or the comparison would always see
        // equal numbers. An account never seen before reads -1 here.
        int oldCurrentDevicesUsed = getCurrentDevicesUsed(account);
        int oldAdvertisedDeviceLimit = getAdvertisedDeviceLimit(account);
        int newCurrentDevicesUsed = syncConfig.getCurrentDevicesUsed();
        // The current device count comes from the sync result, while the advertised limit comes
        // from the account's session info.
        int newAdvertisedDeviceLimit = account.getSessionInfo().getAdvertisedDeviceLimit();

        // A new immutable value replaces the old one; nothing is changed in place.
        deviceCountsByAccount.put(account.getUserId(), new AutoValue_GnomeEngine_DeviceCounts(newCurrentDevicesUsed, newAdvertisedDeviceLimit));
        LOG.debug(
                TextHelpers.concatStringIntStringInt("syncComplete - mCurrentDevicesUsed = ", newCurrentDevicesUsed, "; mAdvertisedDeviceLimit = ", newAdvertisedDeviceLimit),
                null);

        // Example: old values (-1, -1) for a fresh account against new (2, 3) differ, so a local
        // broadcast goes out; (2, 3) against (2, 3) sends nothing.
        if ((oldCurrentDevicesUsed != newCurrentDevicesUsed) || (oldAdvertisedDeviceLimit != newAdvertisedDeviceLimit)) {
            LOG.debug("syncComplete - device values or can show Gnome stuff has changed; sending GNOME_STATE_CHANGED broadcast", null);
            // No context means the broadcast is skipped and only a warning is logged; the cache is
            // already updated either way.
            Context context = getContext();
            if (context != null) {
                Intent intent = new Intent("com.obnevio.voicenote.action.GNOME_STATE_CHANGED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            } else {
                LOG.warn("syncComplete - unable to get valid context to send GNOME_STATE_CHANGED broadcast", null);
            }
        }

        LOG.debug("shouldShowChoiceScreen - called", null);
        // The server-side flag is checked first. The following checks run in order: context,
        // network reachability, a choice screen already shown, then a fullscreen message placement
        // in the comm engine. Each branch only logs its outcome.
        if (!syncConfig.isShowChoiceScreen()) {
            LOG.debug("shouldShowChoiceScreen - isShowChoiceScreen() returned false; aborting!", null);
        } else {
            Context context = getContext();
            if (context == null) {
                LOG.error("shouldShowChoiceScreen - no valid context found to check network connectivity; returning false", null);
            } else if (DeviceHelper.isNetworkUnreachable(context)) {
                LOG.error("shouldShowChoiceScreen - network is unreachable; returning false", null);
            } else if (isShowingMessage) {
                LOG.debug("shouldShowChoiceScreen - already showing choice screen; returning false", null);
            } else if (CommEngine.getInstance().isShowingPlacement(Placement.FULLSCREEN)) {
                LOG.debug("shouldShowChoiceScreen - CommEngine is showing a message; returning false", null);
            } else {
                LOG.debug("shouldShowChoiceScreen - returning true", null);
            }
        }
    }

    /**
     * Return whether or not the "Manage connected devices" screen should be shown: the account is on the Basic service level and uses
     * more devices than its advertised device limit.
     *
     * @return Whether or not the the "Manage connected devices" screen should be shown.
     */
    public boolean shouldShowManageConnectedDevices(AbstractAccount account) {

        // A value of false here covers both a failed on-demand initialization and a missing
        // context.
        if (!isEngineInitialized(true)) {
            LOG.warn("shouldShowManageConnectedDevices - gnomeEngineInitialized returned false; returning false", null);
            return false;
        }

        // A test preference overrides every check below, including the service level and the
        // device counts.
        if (AppPrefs.TestPrefs.forceManageDevicesDrawer.get()) {
            LOG.warn("shouldShowManageConnectedDevices - FORCE_MANAGE_DEVICES_DRAWER is on; returning true", null);
            return true;
        }

        AppAccountInfo accountInfo = account.getSessionInfo();
        if (accountInfo == null) {
            LOG.warn("shouldShowManageConnectedDevices - accountInfo is null; returning false", null);
            return false;
        }

        ServiceLevel serviceLevel = accountInfo.getServiceLevel();
        if (serviceLevel == null) {
            LOG.warn("shouldShowManageConnectedDevices - service level is null; returning false", null);
            return false;
        }

        // If the service level is Basic...
        if (!serviceLevel.equals(ServiceLevel.BASIC)) {
            LOG.debug("shouldShowManageConnectedDevices - service level is not Basic; returning false", null);
            return false;
        }

        // And if the current number of devices is greater than the advertised device limit
        int currentDevicesUsed = getCurrentDevicesUsed(account);
        int advertisedDeviceLimit = getAdvertisedDeviceLimit(account);

        LOG.debug(
                TextHelpers.concatStringIntStringInt("shouldShowManageConnectedDevices - mCurrentDevicesUsed = ", currentDevicesUsed, "; mAdvertisedDeviceLimit = ", advertisedDeviceLimit),
                null);

        // Counts of -1 (not cached) or 0 are treated as not ready. Without this check, an unknown
        // limit of -1 would make any positive device count look over the limit.
        if ((currentDevicesUsed <= 0) || (advertisedDeviceLimit <= 0)) {
            LOG.warn("shouldShowManageConnectedDevices - device count not ready yet; returning false", null);
            return false;
        }

        // Example: 3 devices used with a limit of 2 gives true; 2 used with a limit of 2 gives
        // false, because the check is strict.
        boolean returnVal = currentDevicesUsed > advertisedDeviceLimit;
        TextHelpers.logAppendedBoolean(TextHelpers.newBuilderWith("shouldShowManageConnectedDevices - returning = "), returnVal, LOG, null);
        return (currentDevicesUsed > advertisedDeviceLimit);
    }
    /**
     * Returns the local flag, not isReady(), so a refused or skipped initialize still reads as
     * false.
     */
    private boolean isEngineInitialized(boolean initializeIfNot) {

        // An initialize is attempted only when the base class is not ready and the caller allows
        // it. The context comes from a tracked activity, so with no live activity this stays
        // uninitialized.
        if (!isReady() && initializeIfNot) {
            Context context = getContext();
            if (context != null) {
                initialize(context);
            } else {
                LOG.warn("gnomeEngineInitialized - engine not initialized yet and unable to get non-null Context", null);
            }
        }
        return initialized;
    }

    /**
     * Uses the first non-null tracked activity as the context. Returns null when there is none, or
     * when the tracker throws, which is logged and swallowed.
     */
    @Nullable
    private Context getContext() {

        Context context = null;
        try {
            Iterable<Activity> activities = ActivityTracker.getAllActivities();
            for (Activity activity : activities) {
                if (activity != null) {
                    context = activity;
                    break;
                }
            }
        } catch (Exception e) {
            LOG.error("getContext - exception thrown: ", e);
        }
        return context;
    }

    /**
     * Fetches the price information and then preloads the device choice screen.
     *
     * @param shouldPreloadPriceInformation Whether or not the server should skip its check for showing the choice screen.
     */
    private void preloadChoiceScreen(final AbstractAccount account, boolean shouldPreloadPriceInformation) {
        // The engine must be usable and have registered callbacks, because the type 0 result goes
        // through showChoiceScreen to those callbacks.
        if (!isEngineInitialized(true)) {
            LOG.warn("preloadChoiceScreenHtml - engine is not initialized; aborting", null);
            return;
        }

        if (isEmpty()) {
            LOG.warn("preloadChoiceScreenHtml - engine interface list is empty so we're probably in the background; aborting", null);
            return;
        }

        // The subscription runs on the I/O scheduler, which matters because preloadHtml makes a
        // blocking network call. The price map is not read here. Preloading starts only after the
        // fetch emits, and a fetch error goes to RxJava's default error consumer with no preload.
        fetchPriceInformation(account).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<Map<String, Price>>() {

            @Override
            public void accept(Map<String, Price> skuToPriceMap) throws Exception {

                // Type 0 with a null callback sends the finished HTML down the showChoiceScreen
                // path in htmlPreloadDone.
                preloadHtmlFor(GnomeEngine.this, account, 0, shouldPreloadPriceInformation, null);
            }
        }, io.reactivex.internal.functions.Functions.ERROR_CONSUMER);
    }

    /**
     * Passes null sub-path, source URL and business flag, so it only suits the device choice types
     * 0 and 1, which do not read them.
     */
    static void preloadHtmlFor(GnomeEngine engine, AbstractAccount account, int preloadChoiceScreenType, boolean shouldPreloadPriceInformation, GnomeCallbackInterface gnomeCallbackInterfaces) {

        engine.preloadHtml(account, preloadChoiceScreenType, shouldPreloadPriceInformation, gnomeCallbackInterfaces, null, null, null);
    }

    /**
     * Pre-fetch choice screen HTML content that allows users to view, and manage, their connected devices and upgrade their gnomeAccount.
     *
     * @param shouldPreloadPriceInformation Whether or not the server should skip its check for showing the choice screen (internal builds only).
     * @param gnomeCallbackInterfaces         If non-null, this callback should handle showing the choice screen if, and when, the screen
     *                                      is shown.
     */
    private void preloadHtml(AbstractAccount account, int preloadChoiceScreenType, boolean shouldPreloadPriceInformation, GnomeCallbackInterface gnomeCallbackInterfaces, String uriSubPath, String srcUrl, Boolean isBusiness) {

        // Logs device state before any check, so it appears even when the preload aborts.
        DeviceHelper.logDeviceState();

        // If the gnomeEngine has not been initialized...
        if (!isEngineInitialized(true)) {
            LOG.warn("preloadHtml - gnomeEngineInitialized returned false; aborting!", null);
            return;
        }

        if(account == null) {
            LOG.warn("preloadHtml - accountInfo is null; aborting", null);
            return;
        }

        Uri.Builder uriBuilder;
        String uriString;
        // Prepare request object
        MultipartBody requestBody = null;

        // If the request is for the note size or quota limit choice screen...
        if ((preloadChoiceScreenType == 2) || (preloadChoiceScreenType == 3)) {
            // Types 2 and 3 share one endpoint and send a multipart POST body that tells the
            // server which page to render.
            uriBuilder = Uri.parse(account.getSessionInfo().getBaseUrl() + "/QuotaLimitChoice.action").buildUpon();
            // Captured before any query parameter is added, so the base URL later handed to
            // callbacks is the bare action URL.
            uriString = uriBuilder.toString();
            // The debug query flag is only possible on internal builds with the debug preference
            // set.
            if (AppLocator.features().isInternalBuild()) {
                boolean clientDebuggingEnabled = AppPrefs.TestPrefs.debugChoiceScreen.get();
                if (clientDebuggingEnabled) {
                    LOG.warn("preloadHtml - adding debug flag to choice screen loading", null);
                    uriBuilder.appendQueryParameter("clientDebugMode", "true");
                }
            }

            // If the request is for the note size limit
            if (preloadChoiceScreenType == 2) {
                // The draft is looked up from the sub-path, which is expected to identify the note
                // in question, under the personal or business note URI.
                Uri noteUri = NoteProviderUris.noteUriFor(false, isBusiness);
                NoteListHelper currentNote = NoteListHelper.createForSubPath(account, noteUri, uriSubPath);
                // The try/finally ensures the note helper is released even if loading the draft or
                // building the parts throws.
                try {
                    CommonEditorContentSource contentSource = new CommonEditorContentSource(getContext(), currentNote, false);
                    MetaInfo metaInfo = contentSource.getDraft();
                    if (metaInfo != null) {
                        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
                        requestBodyBuilder.setType(MultipartBody.FORM);
                        requestBodyBuilder.addFormDataPart("pageType", "NOTE_SIZE");
                        requestBodyBuilder.addFormDataPart("noteGuid", metaInfo.getGuid());
                        requestBodyBuilder.addFormDataPart("noteName", metaInfo.getTitle());
                        requestBodyBuilder.addFormDataPart("noteSize", String.valueOf(metaInfo.getSize()));
                        // Measures the incoming file named by srcUrl, which is the content that
                        // pushed the note over its size limit.
                        long noteSizeAttempted = FileUtils2.getUriSizeFromString(getContext(), srcUrl);
                        // The attempted size is the draft size plus the incoming file. Example: a
                        // draft of 1000 plus a file of 500 sends 1500.
                        requestBodyBuilder.addFormDataPart("noteSizeAttempted", String.valueOf(metaInfo.getSize() + noteSizeAttempted));
                        // Existing resources of the draft are listed before the incoming file,
                        // each as its own group of four form parts.
                        addResourceFormParts(requestBodyBuilder, contentSource);
                        try {
                            // The pending file is described as an extra resource whose note guid
                            // is the sub-path and whose guid is "NONE". If the attachment cannot
                            // be created, this part is left out and the request still goes ahead.
                            Attachment attachment = new Attachment(getContext(), Uri.parse(srcUrl), 0, null, MimeTypes.getMimeTypeForFile(srcUrl), noteSizeAttempted, null, null);
                            attachment.noteGuid = uriSubPath;
                            attachment.guid = "NONE";
                            addResourceFormPart(requestBodyBuilder, attachment);
                        } catch (IOException e) {
                            LOG.error("createNotesPostData - unable to create attachment", null);
                        }
                        // The body stays null when no draft could be loaded, which leads to the
                        // early hand-off below.
                        requestBody = requestBodyBuilder.build();
                    }
                } finally {
                    // The note helper's resources are always released, with or without a draft.
                    currentNote.releaseResources();
                }
            }

            // Else the request is for the quota limit...
            else {
                // One group of parts is sent for each over-quota note; a null list still produces
                // a body with only the page type.
                List<String> guids = account.getHelperStore().getOverQuotaNoteGuids(isBusiness);
                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
                requestBodyBuilder.setType(MultipartBody.FORM);
                requestBodyBuilder.addFormDataPart("pageType", "QUOTA");
                if (guids != null) {
                    for (String guid : guids) {
                        Uri noteUri = NoteProviderUris.noteUriFor(false, isBusiness);
                        NoteListHelper currentNote = NoteListHelper.createForSubPath(account, noteUri, guid);
                        CommonEditorContentSource contentSource = new CommonEditorContentSource(getContext(), currentNote, false);
                        MetaInfo metaInfo = contentSource.getDraft();
                        // Notes without a loadable draft are skipped.
                        if (metaInfo == null) {
                            currentNote.releaseResources();
                            continue;
                        }
                        requestBodyBuilder.addFormDataPart("noteGuid", metaInfo.getGuid());
                        requestBodyBuilder.addFormDataPart("noteName", metaInfo.getTitle());
                        // The committed size is the current size minus the pending delta. Example:
                        // a size of 1200 with a delta of 200 sends 1000 here and 1200 as the
                        // attempted size.
                        requestBodyBuilder.addFormDataPart("noteSize", String.valueOf(metaInfo.getSize() - metaInfo.getSizeDelta()));
                        requestBodyBuilder.addFormDataPart("noteSizeAttempted", String.valueOf(metaInfo.getSize()));
                        addResourceFormParts(requestBodyBuilder, contentSource);
                        currentNote.releaseResources();
                    }
                }
                // For quota the body is always built, so only a note-size request can arrive at
                // the null check below.
                requestBody = requestBodyBuilder.build();
            }

            // If no request body could be built...
            if (requestBody == null) {
                // The callback is still called, with null URL and HTML, so the caller learns that
                // nothing was loaded.
                htmlPreloadDone(account.getSessionInfo(), preloadChoiceScreenType, null, null, gnomeCallbackInterfaces);
                return;
            }
        }

        // Else the request is for the device choice screen...
        else {
            // The device choice path always sends a GET; requestBody stays null here.
            Uri baseUri = Uri.parse(account.getSessionInfo().getBaseUrl() + "/GnomeChoice.action");
            uriBuilder = baseUri.buildUpon();
            uriString = uriBuilder.toString();
            // Type 1 asks for the manage-devices variant; any other type on this path asks for a
            // prefetch.
            boolean isManageDevicesRequest = (preloadChoiceScreenType == 1);

            // Build up the GnomeChoice URL string
            AppAccountInfo accountInfo = account.getSessionInfo();
            Context context = getContext();

            String layoutArgument;
            // The layout parameter lets the server render for tablet or phone.
            if (TabletDetector.isTablet2()) {
                layoutArgument = "android_tablet";
            } else {
                layoutArgument = "android_phone";
            }
            uriBuilder.appendQueryParameter("layout", layoutArgument);
            if (isManageDevicesRequest) {
                uriBuilder.appendQueryParameter("manageDevices", "true");
            } else {
                uriBuilder.appendQueryParameter("prefetch", "true");
            }

            // If billing is supported...
            if (accountInfo != null && context != null) {
                // Subscriptions are marked as supported only for WEB billing; a missing account
                // info or context just skips this parameter.
                BillingProvider billingProviderType = accountInfo.getAccount().getBillingUtil().getBillingProviderType(context);
                if (billingProviderType != null && billingProviderType.equals(BillingProvider.WEB)) {
                    LOG.debug("appendQueryParamsToChoiceScreenUri - adding isSubscriptionsSupported to query params", null);
                    uriBuilder.appendQueryParameter("isSubscriptionsSupported", "true");
                } else {
                    LOG.debug("appendQueryParamsToChoiceScreenUri - not WEB billing", null);
                }
            } else {
                LOG.warn("appendQueryParamsToChoiceScreenUri - accountInfo and/or context is null", null);
            }

            if (AppLocator.features().isInternalBuild()) {
                boolean clientDebuggingEnabled = AppPrefs.TestPrefs.debugChoiceScreen.get();
                if (clientDebuggingEnabled) {
                    LOG.warn("appendQueryParamsToChoiceScreenUri - adding debug flag to choice screen loading", null);
                    uriBuilder.appendQueryParameter("clientDebugMode", "true");
                }
                // The ignoreCheckShowChoiceScreen flag tells the server to skip its own show
                // check, and only internal builds send it.
                if (shouldPreloadPriceInformation) {
                    LOG.warn("appendQueryParamsToChoiceScreenUri - adding ignoreCheckShowChoiceScreen flag to choice screen loading", null);
                    uriBuilder.appendQueryParameter("ignoreCheckShowChoiceScreen", "true");
                }
            }

            try {
                // A failure while building product data is logged and the request goes on without
                // the productData parameter.
                String productDataString = getProductDataString(account.getSessionInfo());
                boolean clientDebuggingEnabled = AppPrefs.TestPrefs.debugChoiceScreen.get();
                if (clientDebuggingEnabled) {
                    LOG.debug("preloadHtml - productData = " + productDataString, null);
                }

                // If product data was built...
                if (!TextUtils.isEmpty(productDataString)) {
                    // The JSON is sent as one query parameter and the Uri builder encodes it.
                    uriBuilder.appendQueryParameter("productData", productDataString);
                }
            } catch (Exception e) {
                LOG.error("preloadHtml - exception thrown getting product data: ", e);
            }

        }

        // The request URL is available based on the URI builder for the particular type of request.
        String mConstructedUri = uriBuilder.toString();
        // The final URL includes all query parameters, unlike uriString.
        LOG.debug("getRequestBuilder - url = " + mConstructedUri, null);

        // Build upon the base request to actually preload HTML
        Request.Builder requestBuilder = EInkGlHelper.buildAuthRequest(mConstructedUri, account.getSessionInfo().getAuthToken());
        // Without a body the builder keeps its default method, so device choice requests go out as
        // GET.
        if (requestBody != null) {
            requestBuilder.method("POST", requestBody);
        }

        // The finally block reads this flag, so every failure path below, including early returns
        // and exceptions, reports null content to htmlPreloadDone.
        Response response = null;
        // Whether the loaded content was handed over; otherwise the callback is told that nothing was loaded
        boolean contentLoaded = false;

        try {

            // Build the final request and execute it
            response = HttpClients.getClient(false, false, false,
                    5 * 12, 5 * 12, 5 * 12).newCall(requestBuilder.build()).execute();
            if (response == null) {
                trackGnomeEvent(preloadChoiceScreenType, "failed", "Null response from pre-fetch request");
                LOG.warn("preloadHtml - response is null; aborting", null);
                return;
            } else {
                if (AppLocator.features().isInternalBuild() && (response.headers() != null)) {
                    LOG.debug("preloadHtml - response.headers = " + response.headers().toString(), null);
                }
            }

            // Any code other than 200, including other 2xx codes, counts as a failure and is
            // reported as a non-fatal exception.
            int responseCode = response.code();
            if (responseCode != 200) {
                trackGnomeEvent(preloadChoiceScreenType, "failed", "Non-200 code from pre-fetch request " + responseCode);
                LOG.warn("preloadHtml - response code (" + responseCode + ") is not 200; aborting", null);
                return;
            }

            // Reads the whole body into memory as a string before the response is closed in the
            // finally block.
            String htmlContent = response.body().string();

            // If the HTML content is not empty...
            if (!TextUtils.isEmpty(htmlContent)) {
                // The flag is set only after a successful hand-off, so an empty body or an
                // exception leads to the null hand-off in the finally block.
                htmlPreloadDone(account.getSessionInfo(), preloadChoiceScreenType, uriString, htmlContent, gnomeCallbackInterfaces);
                contentLoaded = true;
            } else {
                trackGnomeEvent(preloadChoiceScreenType, "failed", "Pre-fetched HTML content is empty");
                LOG.error("preloadHtml - htmlContent is empty; aborting", null);
            }

        } catch (Exception e) {
            LOG.error("preloadHtml - exception thrown: ", e);
        } finally {
            // The response is closed on every path, including the early returns, once the body
            // string has been read.
            HttpClients.closeResponse(response);
            if (!contentLoaded) {
                htmlPreloadDone(account.getSessionInfo(), preloadChoiceScreenType, null, null, gnomeCallbackInterfaces);
            }
        }

    }

    /**
     * Adds four parts for one resource. The Attachment created for a note-size request passes
     * through here too.
     */
    private void addResourceFormPart(MultipartBody.Builder requestBodyBuilder, DraftResource draftResource) {

        requestBodyBuilder.addFormDataPart("resourceGuid", draftResource.guid);
        requestBodyBuilder.addFormDataPart("resourceNoteGuid", draftResource.noteGuid);
        requestBodyBuilder.addFormDataPart("resourceName", draftResource.filename);
        requestBodyBuilder.addFormDataPart("resourceSize", String.valueOf(draftResource.length));
    }

    /**
     * An IOException while listing resources only drops the resource parts; the rest of the body
     * is still built.
     */
    private void addResourceFormParts(MultipartBody.Builder requestBodyBuilder, CommonEditorContentSource contentSource) {
        try {
            List<DraftResource> allResources = contentSource.getAllResources();
            for (DraftResource resource : allResources) {
                addResourceFormPart(requestBodyBuilder, resource);
            }
        } catch (IOException e) {
            LOG.error("addResourceFormDataParts - unable to get all resources", null);
        }
    }

    /**
     * Only types 2, 3 and 4 are recorded here; other types record nothing.
     */
    private void trackChoiceShown(int preloadChoiceScreenType, String shown) {
        if (preloadChoiceScreenType == 2) {
            EventTracker2.trackEvent("notesize_choice", "choice_show", shown);
        } else if (preloadChoiceScreenType == 3) {
            EventTracker2.trackEvent("quota_choice", "choice_show", shown);
        } else if (preloadChoiceScreenType == 4) {
            EventTracker2.trackEvent("business_card_choice", "choice_show", shown);
        }
    }

    /**
     * Types 1, 2 and 3 always reach their own callback on the handler, even with null content.
     * Every other type goes to showChoiceScreen, but only when both the URL and the HTML are
     * non-empty.
     */
    private void htmlPreloadDone(final AppAccountInfo accountInfo, int preloadChoiceScreenType, @Nullable final String baseUrl, @Nullable final String htmlContent, final GnomeCallbackInterface gnomeCallbackInterfaces) {

        if (preloadChoiceScreenType == 1 || preloadChoiceScreenType == 2 || preloadChoiceScreenType == 3) {
            // The callback runs through handler.post rather than on the thread doing the network
            // work.
            handler.post(new Runnable() {

                @Override
                public void run() {

                    // With a null callback the result for these types is dropped with a warning
                    // and never reaches the registered callbacks.
                    if (gnomeCallbackInterfaces != null) {
                        gnomeCallbackInterfaces.showChoiceScreen(accountInfo.getAccount(), baseUrl, htmlContent);
                    } else {
                        LOG.warn("htmlPreloadDone - gnomeEngineCallbackInterface is null", null);
                    }
                }
            });

            // "shown" is recorded when the content is handed over, whether or not the callback
            // later displays it.
            if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(htmlContent)) {
                trackChoiceShown(preloadChoiceScreenType, "shown");
            }
            return;
        }
        // For type 0, a failed preload only logs here; the failure itself was already tracked in
        // preloadHtml.
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(htmlContent)) {
            showChoiceScreen(accountInfo, baseUrl, htmlContent);
        } else {
            LOG.warn("htmlPreloadDone - baseUrl and/or htmlContent is invalid", null);
        }
    }

    /**
     * Hands the content to the most recently added callback that is able to show the choice screen.
     */
    private void showChoiceScreen(AppAccountInfo accountInfo, String baseUrl, String htmlContent) {

        // The list is walked from the last entry to the first, so the most recently added callback
        // is offered the content first.
        List<GnomeCallbackInterface> list = getCallbacks();
        Collections.reverse(list);
        for (GnomeCallbackInterface callback : list) {
            // The first callback returning true takes the content and the walk stops; later ones
            // are never called.
            if (callback.showChoiceScreen(accountInfo.getAccount(), baseUrl, htmlContent)) {
                trackGnomeEvent(0, "shown", null);
                return;
            }
        }
        // Reaching this point means every callback declined, or none was registered, and this is
        // reported as a non-fatal exception.
        trackGnomeEvent(0, "failed", "No interfaces found to show content");
        LOG.warn("showChoiceScreen - no interface handled showing the choice screen; returning false", null);
    }

    /**
     * Any non-empty message is reported to the error reporter as a GnomeException. The status is
     * then recorded under device_choice for types 0 and 1, or through trackChoiceShown for types 2
     * and 3.
     */
    private void trackGnomeEvent(int preloadChoiceScreenType, String status, @Nullable String fatalErrorMessage) {
        if (!TextUtils.isEmpty(fatalErrorMessage)) {
            LOG.warn("trackGnomeEvent - reporting non-fatal GnomeException with errorMessage = " + fatalErrorMessage, null);
            ErrorReporter.reportException(new GnomeException(fatalErrorMessage));
        }
        if (preloadChoiceScreenType == 0 || preloadChoiceScreenType == 1) {
            EventTracker2.trackEvent("device_choice", "choice_show", status);
        } else if (preloadChoiceScreenType == 2 || preloadChoiceScreenType == 3) {
            trackChoiceShown(preloadChoiceScreenType, status);
        }
    }

    /**
     * Refresh the device counts and advertised device limits for all accounts.
     */
    private void refreshDeviceCounts(String caller) {

        // Seeds from stored session info and not from the server, so the values are those of the
        // last saved session.
        LOG.debug("refreshDeviceCounts - caller = " + caller, null);
        // With no accounts the cache is left as it was; nothing is cleared.
        boolean hasAccounts = AppLocator.accountManager().hasAccounts();
        if (hasAccounts) {
            Iterator<AbstractAccount> accountIterator = TextHelpers.accountIterator();
            while (accountIterator.hasNext()) {
                AbstractAccount account = accountIterator.next();
                if (verboseLogging) {
                    LOG.debug(TextHelpers.newBuilderWith("initialize - user id = ").append(account.getUserId()).toString(), null);
                }

                int oldCurrentDevicesUsed = account.getSessionInfo().getCurrentDevicesUsed();
                int oldAdvertisedDeviceLimit = account.getSessionInfo().getAdvertisedDeviceLimit();

                // Each put replaces any earlier entry for the same user id, so running this twice
                // is harmless.
                deviceCountsByAccount.put(account.getUserId(), new AutoValue_GnomeEngine_DeviceCounts(oldCurrentDevicesUsed, oldAdvertisedDeviceLimit));

                LOG.debug(TextHelpers.concatStringIntStringInt("refreshDeviceCounts - mCurrentDevicesUsed = ", oldCurrentDevicesUsed, "; mAdvertisedDeviceLimit = ", oldAdvertisedDeviceLimit), null);
            }
        }
    }

    /**
     * Preload the "Manage connected devices" screen so that it can be shown in the future.
     */
    void preloadManageDevicesHtml(final AbstractAccount account, final GnomeCallbackInterface callback) {

        // Type 1 runs after the price fetch, and its result goes only to the given callback, empty
        // or not.
        if (!isEngineInitialized(true)) {
            LOG.warn("preloadManageDevicesHtml - engine is not initialized; aborting", null);
            return;
        }

        fetchPriceInformation(account).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<Map<String, Price>>() {

            @Override
            public void accept(Map<String, Price> stringPriceMap) throws Exception {

                // The price fetch must emit before this runs; a fetch error goes to the default
                // error consumer, and the callback is then never called.
                preloadHtmlFor(GnomeEngine.this, account, 1, false, callback);
            }
        }, io.reactivex.internal.functions.Functions.ERROR_CONSUMER);
    }

    /**
     * Preload the note size (type 2) or quota (type 3) limit choice screen.
     */
    void preloadQuotaLimitChoiceScreen(final AbstractAccount account, final int preloadChoiceScreenType, String uriSubPath, String srcUrl, boolean isBusiness, final GnomeCallbackInterface callback) {

        if (!isEngineInitialized(true)) {
            LOG.warn("preloadQuotaLimitChoiceScreen - engine is not initialized; aborting", null);
            return;
        }

        // The parameters are copied into final locals so the anonymous consumer can capture them;
        // the business flag is boxed because preloadHtml takes a Boolean.
        final String subPath = uriSubPath;
        final String srcUrl2 = srcUrl;
        final Boolean forBusiness = isBusiness;

        fetchPriceInformation(account).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<Map<String, Price>>() {

            @Override
            public void accept(Map<String, Price> skuToPriceMap) throws Exception {

                // Calls preloadHtml directly with the sub-path and source URL, which the type 2
                // body needs.
                preloadHtml(account, preloadChoiceScreenType, false, callback, subPath, srcUrl2, forBusiness);
            }
        }, io.reactivex.internal.functions.Functions.ERROR_CONSUMER);

    }

    /**
     * Fetches the SKU to Price map of the account's billing provider.
     *
     * @return The SKU to Price map, or an empty map if there is nothing to fetch.
     */
    protected io.reactivex.Single<Map<String, Price>> fetchPriceInformation(AbstractAccount account) {
        // With no session info, an empty map is emitted at once, so callers still go on to
        // preload.
        AppAccountInfo accountInfo = account.getSessionInfo();
        if (accountInfo == null) {
            LOG.warn("preloadPriceInformation - accountInfo is null; aborting", null);
            return io.reactivex.Single.just(Collections.emptyMap());
        }

        BillingUtil billingUtil = accountInfo.getAccount().getBillingUtil();
        BillingProvider billingProviderType = billingUtil.getBillingProviderType(getContext());
        // An unknown provider also leads to an empty map rather than an error.
        if (billingProviderType == null) {
            LOG.warn("preloadPriceInformation - billingProviderType is null; aborting", null);
            return io.reactivex.Single.just(Collections.emptyMap());
        }

        // GOOGLE and WEB fetch their SKU prices; any other provider gets an immediately emitting
        // empty map.
        if (billingProviderType.equals(BillingProvider.GOOGLE)) {
            return billingUtil.fetchGooglePlaySkuPrices();
        } else if (billingProviderType.equals(BillingProvider.WEB)) {
            return billingUtil.fetchWebSkuToPriceMap();
        }

        return io.reactivex.Single.just(Collections.emptyMap());
    }

    /**
     * Loads the choice screen with the server side check for showing it disabled.  Internal builds only.
     */
    public void forceLoadChoiceScreenHtml(AbstractAccount account) {

        // Release builds stop here, so the server-side skip flag can only be sent from internal
        // builds.
        if (!AppLocator.features().isInternalBuild()) {
            LOG.warn("forceLoadChoiceScreenHtml - called on non-internal build; aborting", null);
            return;
        }

        // Passing true turns into the ignoreCheckShowChoiceScreen query parameter in preloadHtml.
        preloadChoiceScreen(account, true);
    }

    /**
     * Shows a local sample page with choice screen links.  Internal builds only.
     */
    public void loadLocalTestHtml() {

        // The sample page is shown only on internal builds.
        if (!AppLocator.features().isInternalBuild()) {
            LOG.error("loadLocalTestHtml - called on non-internal build; aborting", null);
            return;
        }

        // The default account's session info is used with an "about:blank" base URL. The content
        // goes through the normal callback walk, so one of the registered callbacks must accept
        // it. The page lists choice-screen deep links for purchase variants, logout and close,
        // followed by a UTF-8 character test line.
        showChoiceScreen(AppLocator.defaultAccount().getSessionInfo(), "about:blank",
                "<html>\n<body>\n<h1>\u4f60\u597d\uff0c\u4e16\u754c! - GnomeEngine.SAMPLE_HTML</h1>\n<ul>\n<li><a href=\"evernote://choice/purchase\">evernote://choice/purchase</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS\">evernote://choice/purchase?serviceLevel=PLUS</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM\">evernote://choice/purchase?serviceLevel=PREMIUM</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY</a></li><li><a href=\"evernote://choice/logout\">evernote://choice/logout</a></li><li><a href=\"evernote://choice/close\">evernote://choice/close</a></li><br>UTF-8 character test: \u4f60\u597d\uff0c\u4e16\u754c!, \u300c\u3053\u3093\u306b\u3061\u306f\u4e16\u754c!, \uc548\ub155\ud558\uc138\uc694 \uc138\uacc4!, \u041f\u0440\u0438\u0432\u0435\u0442 \u043c\u0438\u0440!<br></body>");
    }

    /**
    * Device counts of a single account.
    */
    @AutoValue
    public abstract static class DeviceCounts {

        /**
         * Either count may be -1 when the session or sync source had no value.
         */
        public abstract int getCurrentDevices();

        public abstract int getAdvertisedLimit();
    }

    /**
     * Builds the JSON product data (billing provider and plan SKUs and prices) that is passed to the choice screen.
     *
     * @param accountInfo The account info.
     * @return The product data JSON string, or null if accountInfo is null.
     */
    @Nullable
    private String getProductDataString(AppAccountInfo accountInfo) throws Exception {

        // Returning null here leaves the productData parameter off the request.
        if (accountInfo == null) {
            return null;
        }

        BillingUtil billingUtil = accountInfo.getAccount().getBillingUtil();
        // Each branch below reads the already cached SKU map of the matching provider; it does not
        // fetch anything.
        BillingProvider billingProviderType = billingUtil.getBillingProviderType(getContext());

        JSONObject jsonObject = new JSONObject();
        Map<String, Price> skuToPriceMap = null;
        if (BillingProvider.GOOGLE.equals(billingProviderType)) {
            jsonObject.put("provider", "google");
            skuToPriceMap = billingUtil.getSkuToPriceMap();
        } else if (BillingProvider.WEB.equals(billingProviderType)) {
            jsonObject.put("provider", "web");
            skuToPriceMap = billingUtil.getInternalSkuToWebPriceMap();
        } else {
            // Any other provider is reported as Amazon
            jsonObject.put("provider", "amazon");
            return jsonObject.toString();
        }

        // If the SKU to price map isn't yet populated...
        if (skuToPriceMap == null) {
            // The provider field is still sent when the map is not yet available.
            LOG.warn("getProductDataString - skuToPriceMap is null; returning now", null);
            return jsonObject.toString();
        }

        // Else the SKU to price map is valid
        else {

            BillingUtil.internalLogPricingInfo(skuToPriceMap, "GnomeEngine/getProductDataString");
            // Each entry is checked separately; a bad or unknown entry is skipped without stopping
            // the loop.
            for (Map.Entry<String, Price> skuToPriceEntry : skuToPriceMap.entrySet()) {

                String internalSku = skuToPriceEntry.getKey();
                Price price = skuToPriceEntry.getValue();

                // If the SKU is empty...
                if (TextUtils.isEmpty(internalSku)) {
                    LOG.warn("getProductDataString - internalSku is empty; skipping this entry", null);
                    continue;
                }

                // If the price is empty...
                if (price == null) {
                    LOG.warn("getProductDataString - price is null; skipping this entry", null);
                    continue;
                }

                // Set relevant plan SKU and price data based on the SKU
                String skuLabel, priceLabel;
                // Only four internal SKUs are mapped to JSON keys. Example: "plus_1year" becomes
                // the keys plusYearSku and plusYearPrice, filled with that price's product SKU and
                // price string.
                if ("plus_1mon".equals(internalSku)) {
                    skuLabel = "plusMonthSku";
                    priceLabel = "plusMonthPrice";
                } else if ("plus_1year".equals(internalSku)) {
                    skuLabel = "plusYearSku";
                    priceLabel = "plusYearPrice";
                } else if ("premium_1mon".equals(internalSku)) {
                    skuLabel = "premiumMonthSku";
                    priceLabel = "premiumMonthPrice";
                } else if ("premium_1year".equals(internalSku)) {
                    skuLabel = "premiumYearSku";
                    priceLabel = "premiumYearPrice";
                } else {
                    LOG.error("getProductDataString - internal sku could not be matched; skipping", null);
                    continue;
                }

                // A later entry that maps to the same key would overwrite an earlier one, because
                // JSONObject.put replaces values.
                jsonObject.put(skuLabel, price.getProductSku());
                jsonObject.put(priceLabel, price.getPriceString());
            }

            // Example result for GOOGLE with a single "plus_1mon" entry: provider "google" plus
            // plusMonthSku and plusMonthPrice.
            return jsonObject.toString();
        }

    }
}
