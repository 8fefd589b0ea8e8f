package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.account.BusinessRole;
import com.evernote.account.ServiceLevel;
import com.evernote.account.User;
import com.evernote.account.UserPhone;
import com.evernote.client.login.LoginInfo;
import com.evernote.Prefs.PrefKey;
import com.evernote.Prefs.ValueType;
import com.evernote.ui.helper.SyncStatus;

import java.util.List;

/**
 * Base for per-account state. Equality and hash use only accountId, so two instances for the same
 * account are interchangeable as map keys or set entries, whatever else they hold.
 */
public abstract class AppAccountInfo {

    /**
     * Upsell flags kept per account. The PrefKey type must match how each value is read and
     * written, because a preference stored as one type and read as another fails at read time.
     */
    protected final static PrefKey[] upsellPrefKeys = {
            new PrefKey(ValueType.BOOLEAN, "DESKTOP_UPSELL_CHECK_DONE"),
            new PrefKey(ValueType.BOOLEAN, "DESKTOP_UPSELL_CHECK_ACTIVE"),
            new PrefKey(ValueType.BOOLEAN, "DID_DISMISS_NB_SUBSCRIPTION_BANNER"),
            new PrefKey(ValueType.STRING, "DISMISSED_NB_REMINDER_DIALOGS_LIST"),
            new PrefKey(ValueType.BOOLEAN, "SAW_BUSINESS_EMAIL_TOAST"),
            new PrefKey(ValueType.INT, "REFER_A_FRIEND_UPSELL_TIMES"),
            new PrefKey(ValueType.BOOLEAN, "REFER_A_FRIEND_PREMIUM_LAUNCHED"),
    };

    /**
     * Search index state. The lowercase key "uploaded" is a stored preference name, so renaming it
     * would orphan values already saved on devices.
     */
    protected final static PrefKey[] searchPrefKeys = {
            new PrefKey(ValueType.BOOLEAN, "SEARCH_INDEXED"),
            new PrefKey(ValueType.BOOLEAN, "SEARCH_INDEXING_IN_PROGRESS"),
            new PrefKey(ValueType.LONG, "uploaded"),
    };

    /**
     * Home screen options. "collapsed_stacks" is lowercase while the others are upper case; keys
     * must stay exactly as written to keep reading saved values.
     */
    protected final static PrefKey[] homePrefKeys = {
            new PrefKey(ValueType.STRING, "collapsed_stacks"),
            new PrefKey(ValueType.BOOLEAN, "HOME_ENABLE_PLACES_ITEM"),
            new PrefKey(ValueType.BOOLEAN, "HOME_ENABLE_SKITCH_ITEM"),
            new PrefKey(ValueType.BOOLEAN, "HOME_ENABLE_SNOTE_ITEM"),
            new PrefKey(ValueType.BOOLEAN, "HOME_ENABLE_MARKET_ITEM"),
            new PrefKey(ValueType.BOOLEAN, "HOME_ENABLE_EXPLORE_ITEM"),
    };

    /**
     * Sync status snapshot fields. "SYNC_STATUSE" is the name under which the value is stored;
     * changing its spelling would lose the stored value.
     */
    protected final static PrefKey[] syncStatusPrefKeys = {
            new PrefKey(ValueType.STRING, "SYNC_STATUS_MSG"),
            new PrefKey(ValueType.INT, "SYNC_STATUS_PROGRESS"),
            new PrefKey(ValueType.INT, "SYNC_STATUSE"),
            new PrefKey(ValueType.INT, "SYNC_STATUS_FLAGS"),
            new PrefKey(ValueType.STRING, "SYNC_STATUS_NOTEBOOK"),
    };

    /**
     * Cached counts per account. All are INT except the LONG timestamp, which must stay LONG to
     * hold a millisecond time.
     */
    protected final static PrefKey[] statsPrefKeys = {
            new PrefKey(ValueType.INT, "NUMBER_OF_NOTES"),
            new PrefKey(ValueType.INT, "NUMBER_OF_TAGS"),
            new PrefKey(ValueType.INT, "NUMBER_OF_LINKED_TAGS"),
            new PrefKey(ValueType.INT, "NUMBER_OF_NOTEBOOKS"),
            new PrefKey(ValueType.INT, "NUMBER_OF_LINKED_NOTEBOOKS"),
            new PrefKey(ValueType.INT, "NUMBER_OF_PLACES"),
            new PrefKey(ValueType.INT, "NUMBER_OF_SKITCHES"),
            new PrefKey(ValueType.INT, "NUMBER_OF_BUSINESS_NOTES"),
            new PrefKey(ValueType.INT, "UPDATED_BUSINESS_NOTES"),
            new PrefKey(ValueType.INT, "NUMBER_OF_SHORTCUTS"),
            new PrefKey(ValueType.LONG, "LAST_UPDATED_BUSINESS_NOTES_TIME"),
    };

    /**
     * Set after construction through setAccount. getAccount is marked NonNull but returns null
     * until then.
     */
    private AbstractAccount mAccount;
    /**
     * Starts as null; subclasses fill it in.
     */
    protected LoginInfo mAuthInfo = null;
    /**
     * Identity of this object. It is final because equals and hashCode depend on it, and changing
     * it would break hashed collections.
     */
    protected final int accountId;

    AppAccountInfo(final int accountId)  {
        this.accountId = accountId;
    }

    /**
     * Name of the preference file belonging to the given account.
     */
    public static String prefFileName(final int accountId) {
        // Example: account 3 gives "3.pref". Every account needs a distinct id so files don't
        // collide.
        return accountId + ".pref";
    }

    /**
     * Stores whether the pro quota reached dialog has been shown.
     */
    public static void setProQuotaReachedDialogShown(final boolean pref) {
        // Written to the app-wide default preferences, not the per-account file, so the value is
        // shared by all accounts. apply() writes in the background and returns before the write is
        // on disk.
        PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext()).edit()
                .putBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", pref).apply();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, not instanceof, so two different subclasses with the same id are
        // not equal, and equals stays symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final AppAccountInfo that = (AppAccountInfo) obj;
        return accountId == that.accountId;
    }

    @Override
    public int hashCode() {
        return accountId;
    }

    public final int getAccountId() {
        return accountId;
    }

    @NonNull
    public final AbstractAccount getAccount() {
        return mAccount;
    }

    /**
     * A feature's first-use guides show to signed-in users only: that a guide was seen is kept under
     * the user's id.
     */
    public boolean canShowGuide() {
        return mAccount != null && mAccount.getUserId() > 0;
    }

    /**
     * Package-private so only code in this package can attach the owning account.
     */
    final void setAccount(@NonNull final AbstractAccount account) {
        this.mAccount = account;
    }

    /**
     * True only for the no-op account info that stands in when no account is signed in.
     */
    public boolean isNoOp() {
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Uses the platform line separator so each debug pair prints on its own line.
        final String lineSep = System.getProperty("line.separator");
        sb.append("AppAccountInfo {").append(lineSep);
        // Output is as long as the subclass's debug pair list; an empty list prints just the
        // braces.
        for (final Pair<String, String> f: getPropertyList()) {
            sb.append("  ").append(f.first).append("=").append(f.second).append(lineSep);
        }
        sb.append("}");
        return sb.toString();
    }

    public abstract int getBusinessRole();

    public abstract String getOneClickSetPasswordUrl();

    public abstract boolean isEvernoteChina();

    public abstract void setAuthTokenOpt(String token, boolean applyChanges);

    public abstract void setHasWorkChats(boolean hasChats, boolean applyChanges);

    public abstract void setPremiumUpgradeTime(long startTime, boolean isApi);

    public abstract void setUtilityApiUrl(String utilityApiUrl, boolean applyChanges);

    public abstract String getBizShardId();

    public abstract long getSnoteUploadBlockedUntil();

    public abstract boolean hasCommEngineUrl();

    public abstract void setAvailablePoints(int value, boolean isApi);

    public abstract void setIncentiveName(String userName);

    public abstract void setPreviousServiceLevel(ServiceLevel serviceLevel, boolean isApi);

    public abstract void setWebPrefixUrl(String webPrefixUrl, boolean applyChanges);

    public abstract long getBizUploadedSize();

    public abstract long getSnoteUploadBlockedUntilForUser(String key);

    public abstract boolean hasDatabase();

    public abstract void setBootstrapProfileUpdateVersion(int bootstrapProfileUpdateVersion, boolean applyChanges);

    public abstract void setAutoIncentive(boolean flag);

    public abstract void setBootstrapWebUiUrl(String webUiUrl, boolean applyChanges);

    /** The email domain of the account's bootstrap profile. */
    public abstract void setAccountEmailDomain(String domain, boolean applyChanges);

    /** How long a bootstrap request may take, in ms; 0 or less uses the default client. */
    public abstract int getBootstrapServerTimeout();

    public abstract String getBusinessUserEmail();

    public abstract String getPassword();

    public abstract boolean isDesktopUpsellCheckDone();

    protected abstract void setBootstrapProfileName(String bootstrapProfileName, boolean applyChanges);

    public abstract void setBusinessSsoNeeded(boolean enabled);

    public abstract void setReferAFriendUpsellTimes(int userId);

    public abstract void setWorkspaceDashboardUrl(String workspaceDashboardUrl, boolean applyChanges);

    public abstract int getBizVaultUserId();

    public abstract long getLastSyncTimeForKey();

    public abstract boolean isEmailVerified();

    public abstract void setBootstrapServer(String alternateStoreUrl, int port, boolean applyChanges);

    public abstract void setDbCreated(boolean created);

    public abstract void addDismissedReminderDialogs(String... dialogKeys);

    public abstract void setPremiumAmazonRecurring(boolean couldUseMultiPurposeLinkUrls, boolean isApi);

    public abstract String getBizWebApiPrefix();

    public abstract long getPhotoLastUpdated();

    public abstract boolean isBusinessIdFourUser();

    public abstract void setBusinessSsoDone(boolean value);

    public abstract void setDbCreatedOpt(boolean created, boolean saveImmediately);

    public abstract void setResourceSizeMax(long value, boolean isApi);

    public abstract void setPremiumPaypalRecurring(boolean b, boolean isApi);

    public abstract String getCardscanUrl();

    public abstract String getPhotoUrl();

    public abstract boolean isExistingUser();

    public abstract void setBusinessId(int businessId);

    public abstract void setGnomeActive(boolean isGnomeActive, boolean applyChanges);

    public abstract void setServiceHost(String host, boolean applyChanges);

    public abstract void removeChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract String getCollapsedStacks();

    public abstract boolean isFlagSet(@NonNull MaintenanceTask task);

    public abstract void setBusinessIdOpt(int businessId, boolean applyImmediately);

    public abstract void setGnomeWarmingPeriod(boolean isWarmingPeriod, boolean applyChanges);

    public abstract void setServiceLevel(ServiceLevel level, boolean isApi);

    public abstract String getCommEngineUrl();

    public abstract int getPreferencesUsn();

    public abstract boolean isPremiumGroupMember();

    public abstract void setBusinessName(String businessName, boolean applyChanges);

    public abstract void setPremiumGroupMember(boolean flag, boolean isApi);

    public abstract void setServiceUrl(String serviceUrl, boolean applyChanges);

    public abstract int getUserDevicesUsed();

    @Nullable
    public abstract SharedPreferences getPreferences();

    public abstract boolean isPremiumGroupOwner();

    public abstract void setBizNoteStoreUrl(String value);

    public abstract void setPremiumGroupOwner(boolean b, boolean isApi);

    public abstract void setSetupInProgress(boolean inProgress);

    public abstract String getCurrentSku();

    public abstract String getCommerceService();

    public abstract boolean isHomeExploreItemEnabled();

    public abstract void setLastUpdatedBusinessNotesTime(long cacheTime);

    public abstract void setSearchIndexed(boolean searchIndexed);

    public abstract void setSetupResult(boolean result);

    public abstract String getDefaultBusinessCardNb();

    public abstract long getAccountExpiredTime();

    public abstract boolean hasDisplayUsername();

    public abstract void setBusinessRole(BusinessRole role);

    public abstract void setSearchIndexingInProgress(boolean searchIndexingInProgress);

    public abstract void setShardId(String shardId, boolean applyChanges);

    public abstract String getDefaultBusinessNotebook();

    public abstract long getPremiumStopTime();

    public abstract boolean isBootstrapNoteSharingEnabled();

    public abstract void setBizShardId(String value);

    public abstract void setShortcutsCollapsed(boolean flag);

    public abstract void setShouldMigrateThumbnails(boolean shouldMigrateThumbnails);

    public abstract String getDefaultNotebookName();

    public abstract long getPremiumUpgradeTime();

    public abstract boolean isBootstrapNotebookSharingEnabled();

    public abstract void setBizUploadedSize(long value);

    public abstract void setPremiumRecurring(boolean value, boolean isApi);

    public abstract void setBootstrapSponsoredAccountsEnabled(boolean value, boolean isApi);

    public abstract String getDefaultNotebook();

    public abstract ServiceLevel getPreviousServiceLevel();

    public abstract boolean isUploadOver50();

    public abstract void setBusinessUserEmail(String email, boolean applyChanges);

    public abstract void setLastAccountState(int lastAccountState, boolean applyChanges);

    public abstract void setSubscriptionCancellationPending(boolean flag, boolean isApi);

    public abstract long getDesktopInstallEmailSent();

    public abstract List<Pair<String, String>> getPropertyList();

    public abstract boolean isUploadOver75();

    public abstract void setBizVaultUserId(int value);

    public abstract void setLastDbFilePath(String name);

    public abstract void setSubscriptionExpirationDate(long bits, boolean isApi);

    public abstract long getDesktopUpsellResellDate();

    public abstract long getResourceSizeMax();

    public abstract boolean isUploadOver95();

    public abstract void setBizWebApiPrefix(String username);

    public abstract void setLastDbFilePathWithApply(String filePath, boolean applyChanges);

    public abstract void setValidUntil(long updateSeq, boolean isApi);

    public abstract String getDisplayUsername();

    public abstract String getServiceHost();

    public abstract boolean hasOneClickPasswordUrl();

    public abstract void setCanAccessBusiness(boolean canAccess);

    public abstract void setLastDbFilePathAndCommit(String filePath);

    public abstract void setSupportUrl(String supportUrl, boolean applyChanges);

    public abstract long getLastEmailConfirm();

    @NonNull
    public abstract ServiceLevel getServiceLevel();

    public abstract boolean isAppPremium();

    /** Other names that callers use: a paid plan, and a business user. */
    public boolean isPremium() {
        return isAppPremium();
    }

    public boolean isBusiness() {
        return isBusinessUser();
    }

    /**
     * Other names that callers use: the date that the paid period renews on, whether the plan
     * renews rather than ending, and whether the account has a paid plan's note size limit.
     */
    public long getBillingDate() {
        return getPremiumExpiration();
    }

    public boolean isNotExpiring() {
        return isPremiumRenewable();
    }

    public boolean hasExtendedLimit() {
        return isPremium();
    }

    public boolean canUploadLargeNotes() {
        return hasExtendedLimit();
    }

    public boolean isPaidUser() {
        return isPremium();
    }

    /** Other names of the user setup, region, default notebook, digest and account fields. */
    public void setUserSetupInProgress(boolean inProgress) {
        setSetupInProgress(inProgress);
    }

    public long getUserSetupStartTime() {
        return getSetupInProgressTime();
    }

    public boolean isChinaAccount() {
        return isEvernoteChina();
    }

    /** The personal edition is the China service's. */
    public boolean isPersonalEdition() {
        return isChinaAccount();
    }

    /** The account id is the user's id. */
    public final int getUserId() {
        return accountId;
    }

    public boolean isSsoEnabled() {
        return isBusinessSsoEnabled();
    }

    public boolean isUserSetupComplete() {
        return getSetupResult();
    }

    public SharedPreferences getAccountPreferences() {
        return getPreferences();
    }

    /**
     * Other names of the setup screens, the quick-note set, the banner, the realtime service, the
     * promotions and the spaces: registration is done for a user who existed before this login;
     * the free plan has the limited feature set; a business account's premium is the business
     * service level; realtime service needs the web socket URL that the server gave; business
     * users take no consumer promotions; spaces belong to the China service.
     */
    public boolean isRegistrationComplete() {
        return isExistingUser();
    }

    public boolean hasLimitedFeatures() {
        return !isPremium();
    }

    public boolean hasBusinessPremium() {
        return isBusinessServiceLevel();
    }

    public boolean isRealtimeEnabled() {
        return !android.text.TextUtils.isEmpty(getWebSocketUrl());
    }

    public boolean hasServiceAccess() {
        return isRealtimeEnabled();
    }

    public boolean isPromotionExcluded() {
        return isBusinessUser();
    }

    public boolean isPromoExcluded() {
        return isPromotionExcluded();
    }

    public boolean isPromotionEligible() {
        return canPurchasePremium();
    }

    public boolean isVelviTraEnabled() {
        return isChinaAccount();
    }

    /** The message the server gave when it revoked the session, for the sign-in screen to show. */
    public void setRevokeMessage(String message) {
        getPreferences().edit().putString("REVOKE_MESSAGE", message).apply();
    }

    /** A user who has not set a password yet still holds the one-click set-password URL. */
    public boolean hasNoPassword() {
        return hasOneClickPasswordUrl();
    }

    /** Once no setup is required, the one-click set-password URL is dropped. */
    public void setPasswordSetupRequired(boolean required) {
        updateOneClickPasswordState(required);
    }

    public String getDefaultNotebookGuid() {
        return getDefaultNotebook();
    }

    public boolean isEmailDigestEnabled() {
        return isReminderEmailDigests();
    }

    /**
     * Other names that the notebook screen uses: a business user who may not reach the business,
     * who may make business notebooks, the default business notebook, notebook sharing, and the
     * listeners of the account's settings.
     */
    public boolean isBusinessRestricted() {
        return isBusiness() && !canAccessBusiness();
    }

    public boolean canCreateBusinessNotebook() {
        return canAccessBusiness();
    }

    public String getDefaultBusinessNotebookGuid() {
        return getDefaultBusinessNotebook();
    }

    public boolean isNotebookSharingEnabled() {
        return isBootstrapNotebookSharingEnabled();
    }

    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        addChangeListener(listener);
    }

    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        removeChangeListener(listener);
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        addChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        removeChangeListener(listener);
    }

    public boolean isBusinessAccount() {
        return isBusinessUser();
    }

    /** The notebook guids the notebook screen has already shown, each followed by ",;,"; "" if none. */
    public String getKnownNotebookGuids() {
        return getPreferences().getString("KNOWN_NOTEBOOK_GUIDS", "");
    }

    public void setKnownNotebookGuids(String guids) {
        getPreferences().edit().putString("KNOWN_NOTEBOOK_GUIDS", guids).apply();
    }

    /**
     * Turns the reminder notifications of these linked notebooks off on this device at once (their
     * subscription setting becomes NONE); marking the change for upload is left to the caller.
     */
    public void clearNotebookSubscriptions(String[] notebookGuids) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("subscription_settings", com.evernote.android.room.notebook.NotificationMode.NONE.getValue());
        for (String guid : notebookGuids) {
            getAccount().getSyncStateProvider().update(
                    com.evernote.publicinterface.NoteProviderUris.LinkedNotebooks.linkedNotebooks, values, "guid=?",
                    new String[]{guid});
        }
    }

    public long getCreationTime() {
        return getAccountCreatedDate();
    }

    public String getUserName() {
        return getUsername();
    }

    /**
     * Whether crash reports may be sent for this user: the app's privacy agreement, which covers
     * every account.
     */
    public boolean isCrashReportingEnabled() {
        return com.obnevio.privacy.PrivacyUtil.isPrivacyAgreed();
    }

    /** Other names of the note and resource size maxima. */
    public long getNoteSizeLimit() {
        return getNoteSizeMax();
    }

    public long getSingleResourceLimit() {
        return getResourceSizeMax();
    }

    /** Other names that callers use for the stored database path, the URLs and the size limit. */
    public String getLastFilePath() {
        return getLastDbFilePath();
    }

    public void setDbPath(String path) {
        setLastDbFilePath(path);
    }

    public void save() {
        applyPrefs();
    }

    public String getWebServiceUrl() {
        return getServiceUrl();
    }

    public String getWebPrefix() {
        return getWebPrefixUrl();
    }

    public String getUtilityUrl() {
        return getUtilityApiUrl();
    }

    public void setUtilityUrl(String url) {
        setUtilityApiUrlAndApply(url);
    }

    public String getMessagingUrl() {
        return getMessageStoreUrl();
    }

    public String getBusinessNoteStoreUrl() {
        return getBizNoteStoreUrl();
    }

    public String getHelpUrl() {
        return getSupportUrl();
    }

    public String getAuthenticationToken() {
        return getAuthToken();
    }

    public long getMaxNoteSize() {
        return getNoteSizeMax();
    }

    public boolean isUpgradeable() {
        return isUpgradable();
    }

    public boolean isSearchIndexReady() {
        return isSearchIndexed();
    }

    public boolean isCommEngineUrlSet() {
        return hasCommEngineUrl();
    }

    public void setUserInfoRefreshTime(long time) {
        setLastUserRefreshTime(time, true);
    }

    public void setUsnChangeTime(long time) {
        setLastUsnChange(time);
    }

    public void setPremiumExpiredTime(long time) {
        setAccountExpiredTime(time);
    }

    /**
     * Whether the database file at the stored path was checked and whether the default notebook
     * was checked after an upgrade; flags of this account's own preferences.
     */
    public void setDbFileVerified(boolean verified) {
        putFlag("DB_FILE_VERIFIED", verified);
    }

    public boolean isNotebookVerified() {
        SharedPreferences prefs = getPreferences();
        return prefs != null && prefs.getBoolean("NOTEBOOK_VERIFIED", false);
    }

    public void setNotebookVerified(boolean verified) {
        putFlag("NOTEBOOK_VERIFIED", verified);
    }

    private void putFlag(String key, boolean value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /** Promos: an account that took an incentive already uses no other; China's accounts collect points. */
    public boolean hasRedeemedPromo() {
        return !android.text.TextUtils.isEmpty(getIncentiveName());
    }

    public boolean usesPromoPoints() {
        return isEvernoteChina();
    }

    /**
     * Other names of the cached counts: the arguments of updateCounts stand in setNoteCounts'
     * order (notes, business notes, places, tags, linked tags, notebooks, linked notebooks,
     * skitches, S Notes, shortcuts, QMemo notes), and each getter reads the count stored there.
     */
    public void updateCounts(int notes, int businessNotes, int places, int tags, int linkedTags, int notebooks,
                             int linkedNotebooks, int skitches, int snotes, int shortcuts, int qmemoNotes) {
        setNoteCounts(notes, businessNotes, places, tags, linkedTags, notebooks, linkedNotebooks, skitches, snotes,
                shortcuts, qmemoNotes);
    }

    public int getNoteCount() {
        return getNoteCountStored();
    }

    public int getCount(String key) {
        return getNoteCount(key);
    }

    public int getPlaceCount() {
        return getPlacesCount();
    }

    public int getSecondaryNoteCount() {
        return getTagsCount();
    }

    public int getNoteListCount() {
        return getNotebookCount();
    }

    public int getNoteCountListTotal() {
        return getLinkedNotebookCount();
    }

    public int getShortcutCount() {
        return getShortcutsCount();
    }

    public void setShortcutsUpdatedTime(long time) {
        setShortcutsLocalUpdateTimeValue(time);
    }

    /**
     * The account's storage saving on this device: in mode 1, while enabled, the content of notes
     * not used lately is taken off the device (the note view then offers to download it again).
     */
    public static final class StorageState {
        private final int mode;
        private final boolean enabled;

        public StorageState(int mode, boolean enabled) {
            this.mode = mode;
            this.enabled = enabled;
        }

        public int getMode() {
            return mode;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The storage saving, as the account's preferences keep it ("storage_mode", "storage_mode_enabled"). */
    public StorageState getStorageState() {
        SharedPreferences prefs = accountPrefs();
        return new StorageState(prefs.getInt("storage_mode", 0), prefs.getBoolean("storage_mode_enabled", false));
    }

    /** Other names of the sync status, the database path, the time zone and the listeners. */
    public SyncStatus getSyncStatus() {
        return getSyncState();
    }

    public void setSyncStatus(@NonNull SyncStatus status) {
        setSyncState(status);
    }

    public String getDatabasePath() {
        return getLastDbFilePath();
    }

    /** The size in bytes of the account's database file; 0 while it has none. */
    public long getSize() {
        String path = getDatabasePath();
        return android.text.TextUtils.isEmpty(path) ? 0 : new java.io.File(path).length();
    }

    /** The time zone id that the server set for reminders; null until it was set. */
    public String getTimeZoneSpec() {
        return getTimezone();
    }

    public void setTimeZone(String timeZoneId) {
        setTimezone(timeZoneId);
    }

    public String toDebugString() {
        return toString();
    }

    /** The name shown for the user, and under it the email (the account switcher's two lines). */
    public String getDisplayName() {
        return getDisplayUsername();
    }

    public String getSubtitle() {
        return getEmail();
    }

    public String getOneClickPasswordUrl() {
        return getOneClickSetPasswordUrl();
    }

    /**
     * The desktop upsell: whether it was checked, when (the date that a resell may follow), whether
     * the user can still be upsold (no desktop use found), and when the last upsell email went out.
     */
    public boolean isDesktopUpsellChecked() {
        return isDesktopUpsellCheckDone();
    }

    public void setDesktopUpsellChecked(boolean checked) {
        setDesktopUpsellCheckDone(checked);
    }

    public long getDesktopUpsellCheckTime() {
        return getDesktopUpsellResellDate();
    }

    public void setDesktopUpsellCheckTime(long time) {
        setDesktopUpsellResellDate(time);
    }

    public boolean canUpsellDesktop() {
        return isDesktopUpsellCheckActive();
    }

    public void setCanUpsellDesktop(boolean canUpsell) {
        setDesktopUpsellCheckActive(canUpsell);
    }

    public long getLastUpsellEmailTime() {
        return getDesktopInstallEmailSent();
    }

    public void setLastUpsellEmailTime(long time) {
        setDesktopInstallEmailSent(time);
    }

    /**
     * Other names of the plan checks: the China service, a paying user, the Plus tier, the paid
     * features (offline notebooks from Plus up; context, document search and PDF annotation with
     * Premium), business accounts (business-only, or the legacy personal account joined to a
     * business), a default notebook of the business, and the China service's tier carousel.
     */
    public boolean isChina() {
        return isEvernoteChina();
    }

    public boolean isPayingUser() {
        return isPaidUser();
    }

    public boolean isPlusTier() {
        return isPlusUser();
    }

    public boolean isExportAllowed() {
        return isPlusOrHigher();
    }

    public boolean isEditorV2Enabled() {
        return isPremiumTier();
    }

    public boolean isBusinessOnly() {
        return isBusinessServiceLevel();
    }

    public boolean isLegacyBusiness() {
        return isBusinessUser() && !isBusinessOnly();
    }

    public boolean isLinkedNotebook() {
        String guid = getDefaultNotebook();
        return guid != null && guid.equals(getDefaultBusinessNotebook());
    }

    public boolean useNewTierCarousel() {
        return isEvernoteChina();
    }

    /**
     * More other names: the bound phone, the keyword index run, a maintenance task to run, the
     * default notebooks, the database, the service's base url, the session, the plan and SKU.
     */
    public void setKeywordIndexRunning(boolean running) {
        setSearchIndexingInProgress(running);
    }

    public void scheduleMaintenance(@NonNull MaintenanceTask task) {
        setFlag(task);
    }

    public void setDefaultNotebookGuid(String guid) {
        setDefaultNotebook(guid);
    }

    public void setDefaultBusinessNotebookGuid(String guid) {
        setDefaultBusinessNb(guid);
    }

    public String getBusinessNotebookGuid() {
        return getDefaultBusinessNotebook();
    }

    public String getPersonalNotebookTitle() {
        return getDefaultNotebookName();
    }

    public boolean isDbCreated() {
        return hasDatabase();
    }

    public String getLastDbPath() {
        return getLastDbFilePath();
    }

    public void setUsnUpdatedTime(long time) {
        setLastUsnChange(time);
    }

    public String getBaseUrl() {
        return getServiceUrl();
    }

    public boolean isSessionValid() {
        return getAuthToken() != null;
    }

    public boolean isPaying() {
        return isPaidUser();
    }

    public boolean isRecurring() {
        return isPremiumRecurring();
    }

    public boolean hasSku() {
        return !android.text.TextUtils.isEmpty(getCurrentSku());
    }

    public boolean isInBusiness() {
        return isBusinessUser();
    }

    public boolean isInBusiness(int businessId) {
        return isUserBusinessId(businessId);
    }

    public boolean isNewTierCarouselEnabled() {
        return useNewTierCarousel();
    }

    /**
     * What the note editor reads: the user's privilege level (stored by setPrivilege), note
     * history (a Premium feature), a personal (non-business) user, the account's data folder,
     * public sharing of notes (the service's note sharing switch) and the bytes uploaded.
     */
    public int getPrivilege() {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? 0 : prefs.getInt("privalege", 0);
    }

    public boolean isNoteHistoryEnabled() {
        return isPremiumTier();
    }

    public boolean isPersonalUser() {
        return !isBusinessUser();
    }

    public String getUserDataDir() throws java.io.FileNotFoundException {
        return com.evernote.util.AppLocator.file().getDirForAccount(accountId);
    }

    public boolean canSharePublicly() {
        return isBootstrapNoteSharingEnabled();
    }

    public void setUploadedSize(long bytes) {
        setUploadedBytes(bytes);
    }

    /** Further other names that callers use for the fields above. */
    public long getCreatedTime() {
        return getAccountCreatedDate();
    }

    public long getCreateTime() {
        return getAccountCreatedDate();
    }

    public long getAccountCreationTime() {
        return getAccountCreatedDate();
    }

    public long getUserCreationTime() {
        return getAccountCreatedDate();
    }

    public String getToken() {
        return getAuthToken();
    }

    public String getCommunicationEngineUrl() {
        return getCommEngineUrl();
    }

    public String getPersonalNotebookGuid() {
        return getDefaultNotebook();
    }

    public String getGoogleAccountName() {
        return getGoogleDriveAcct();
    }

    public void setGoogleAccountName(String name) {
        setGoogleDriveAcct(name);
    }

    public boolean isKeywordIndexBuilt() {
        return isSearchIndexed();
    }

    public void setKeywordIndexBuilt(boolean built) {
        setSearchIndexed(built);
    }

    public void setSearchIndexReady(boolean ready) {
        setSearchIndexed(ready);
    }

    public void setShortcutsUpdateTime(long time) {
        setShortcutsLocalUpdateTimeValue(time);
    }

    public void setLastPurchaseCompleteTime(long time) {
        setLastPurchaseCompleted(time);
    }

    public boolean isPurchasePending() {
        return isPremiumPending();
    }

    public boolean isRegionalService() {
        return isEvernoteChina();
    }

    public boolean hasPremiumLevel() {
        return isAppPremium();
    }

    public boolean isPremiumOrBetter() {
        return isAppPremium();
    }

    /**
     * The name that the account information screen shows for a paid level: the business's name for
     * an account that belongs to one (as the mine page names the level), else the level's own name.
     */
    public String levelName() {
        String businessName = getBusinessName();
        return android.text.TextUtils.isEmpty(businessName) ? getServiceLevel().name() : businessName;
    }

    /** Whether the account is locked, which keeps the account information screen from signing it out. */
    public boolean isLocked() {
        return accountPrefs().getBoolean("ACCOUNT_LOCKED", false);
    }

    public boolean isUserBusiness(int businessId) {
        return isUserBusinessId(businessId);
    }

    public boolean isBusinessLinked() {
        return isBusinessUser();
    }

    public int getCurrentDevicesUsed() {
        return getUserDevicesUsed();
    }

    public int getThemeColorRes() {
        return getTierColorRes();
    }

    public String getAuthError() {
        return getAuthFailureMsg();
    }

    public boolean isPersonal() {
        return isPersonalEdition();
    }

    /** A confirmed email is one the user has verified. */
    public boolean isEmailConfirmed() {
        return isEmailVerified();
    }

    /** An account with no auth token (signed out, or the no-op account) reaches nothing. */
    public boolean isRestricted() {
        return getAuthToken() == null;
    }

    public abstract void setCanPurchasePlus(boolean lowerThumbnails, boolean isApi);

    public abstract void setLastPurchaseCompleted(long tsms);

    public abstract void setSyncState(@NonNull SyncStatus statusInfo);

    public abstract String getEmailGateway();

    public abstract int getTierColorRes();

    public abstract boolean isPremiumPaypalRecurring();

    public abstract void setCanPurchasePremium(boolean sync, boolean isApi);

    public abstract void setLastPurchaseCompletedOpt(long hash, boolean isApi);

    public abstract void clearTspSetup();

    public abstract String getGcmRegId(int versionCode);

    public abstract String getTierUpgradeLabel();

    public abstract boolean isPremiumRenewable();

    public abstract void setCanPurchasePro(boolean big, boolean isApi);

    public abstract void setLastSeenUpdateCount(int count, boolean applyChanges);

    public abstract void setTspSetupStarted();

    public abstract String getGcmRegIdSentToServer();

    public abstract String getServiceUrl();

    public abstract boolean isNoteReminderDismissed(String key);

    public abstract void setDesktopUpsellCheckActive(boolean b);

    public abstract void setLastServerAccInfoTimestamp(long serverTimestamp, boolean applyChanges);

    public abstract void setBootstrapTwitterEnabled(boolean isBootstrapTwitterEnabled, boolean applyChanges);

    public abstract byte[] getGcmSharedSecret();

    public abstract long getSetupInProgressTime();

    public abstract boolean isSearchIndexed();

    public abstract void setCardscanUrl(String cardscanEmailUrl, boolean applyChanges);

    public abstract void setLastUserObjectSyncTime(long time);

    public abstract void setUpdatedBusinessNotes(int value);

    public abstract String getGoogleDriveAcct();

    public abstract String getShardId();

    public abstract boolean isSearchIndexingInProgress();

    public abstract void setCollapsedStacks(String value);

    public abstract void setLastUserRefreshTime(long lastUserRefreshTime, boolean applyChanges);

    public abstract void setUploadLimitEnd(long value, boolean isApi);

    public abstract boolean hasWorkChats();

    public abstract long getSubscriptionExpirationDate();

    public abstract boolean hasServiceLevel();

    public abstract void setCommEngineUrl(String commEngineUrl, boolean applyChanges);

    public abstract void setLocalDefaultBusinessNb(String value);

    public abstract void setUploadLimit(long userId, boolean isApi);

    public abstract String getIncentiveName();

    public abstract long getValidUntil();

    public abstract boolean getSetupResult();

    public abstract void setUserDevicesUsed(int value, boolean isApi);

    public abstract void setLocalDefaultNotebook(String value);

    public abstract void setUploadPercent(int groupCount);

    public abstract boolean isReminderEmailDigests();

    public abstract boolean isAutoIncentive();

    public abstract String getSupportUrl();

    public abstract boolean isShortcutsCollapsed();

    public abstract void setCurrentSku(String forwardEmail, boolean isApi);

    public abstract void setMarketingUrl(String buildVersion, boolean isApi);

    public abstract void setUploadOverFlags(int value, boolean isApi);

    public abstract boolean hasShortcutsLocalUpdate();

    public abstract int getLastAccountState();

    @NonNull
    public abstract SyncStatus getSyncState();

    public abstract boolean isSubscriptionCancellationPending();

    public abstract void setDefaultBusinessCardNb(String nbGuid);

    public abstract void setMaterialSizeMax(long version, boolean isApi);

    public abstract void setUploadedBytes(long value);

    public abstract boolean canAccessBusiness();

    public abstract String getLastDbFilePath();

    public abstract long getUploadLimitEnd();

    public abstract void setPremiumPending(boolean flag, boolean isApi);

    public abstract void setDefaultBusinessNb(String value);

    public abstract void setMessageStoreUrl(String messageStoreUrl, boolean applyChanges);

    public abstract void markShortcutAdded();

    public abstract boolean canPurchasePlus();

    public abstract long getLastPurchaseCompleted();

    public abstract long getUploadLimit();

    public abstract boolean isPremiumPending();

    public abstract void setDefaultNotebook(String value);

    public abstract void setPremiumExpiration(long timeNanos, boolean isApi);

    public abstract void setAdvertisedDeviceLimit(int value, boolean isApi);

    public abstract boolean canPurchasePremium();

    public abstract long getLastServerAccInfoTimestamp();

    public abstract long getUploaded();

    public abstract boolean isPremiumRecurring();

    public abstract void setDefaultNotebookOpt(String defaultNotebook, boolean applyImmediately);

    public abstract void setNoteResourceCountMax(int value, boolean isApi);

    public abstract void setEmail(String email, boolean applyChanges);

    public abstract boolean canPurchasePro();

    public abstract long getLastUserObjectSyncTime();

    public abstract int getAdvertisedDeviceLimit();

    public abstract boolean isTspSetupPending();

    public abstract void setDesktopInstallEmailSent(long value);

    public abstract void setBootstrapNoteSharingEnabled(boolean isBootstrapNoteSharingEnabled, boolean applyChanges);

    public abstract void setEmailAvailable(boolean emailAvailable);

    public abstract boolean isDesktopUpsellCheckActive();

    /**
     * Declared for worker threads and may throw, so callers must not run it on the main thread and
     * must handle the exception.
     */
    @WorkerThread
    public abstract long getCurrentStorageUsed() throws Exception;

    public abstract String getEmail();

    public abstract boolean isTspSetupStarted();

    public abstract void setDesktopUpsellResellDate(long time);

    public abstract void setNoteSizeMax(long timestamp, boolean isApi);

    public abstract void setEvernoteEmail(String evernoteEmail, boolean applyChanges);

    protected abstract void clean(Context context);

    public abstract String getLocalDefaultBusinessNb();

    public abstract String getEvernoteEmail();

    public abstract boolean isUpgradable();

    public abstract void setDesktopUpsellCheckDone(boolean b);

    public abstract void setBootstrapNotebookSharingEnabled(boolean isBootstrapNotebookSharingEnabled, boolean applyChanges);

    public abstract void setUserId(int id, boolean saveImmediately);

    public abstract void clearAuthToken();

    public abstract String getLocalDefaultNotebook();

    public abstract boolean isBusinessUser();

    public abstract void setDisplayUsername(String username);

    public abstract void setNoteStoreUrl(String noteStoreUrl);

    public abstract void setLinkedNotebookMax(int value, boolean isApi);

    public abstract void clearFlag(@NonNull MaintenanceTask task);

    public abstract long getLoginDate();

    public abstract int getLinkedNotebookMax();

    public abstract boolean isUserBusinessId(int businessId);

    public abstract void setDisplayUsernameOpt(String displayUsername, boolean applyChanges);

    public abstract void setNoteStoreUrlOpt(String noteStoreUrl, boolean needApply);

    public abstract void setMailLimitDaily(int value, boolean isApi);

    public abstract void clearEncryptedPassword();

    public abstract LoginInfo getLoginInfo();

    public abstract String getBindedMobile();

    public abstract boolean isBusinessServiceLevel();

    public abstract void setLastEmailConfirm(long timeMillis);

    public abstract void setShortcutsCount(int value);

    public abstract void setBindedMobile(UserPhone phone);

    public abstract void clearSyncCounters();

    public abstract String getMarketingUrl();

    public abstract int getNoteResourceCountMax();

    public abstract boolean isBusinessOrPro();

    public abstract void setEmailVerified(boolean emailVerified);

    public abstract void setOneClickAccountCreationDate(long timestamp);

    public abstract void setUserNotebook(String value);

    public abstract boolean isShortcutsViewed();

    public abstract String getMessageStoreUrl();

    public abstract String getUserNotebook();

    public abstract boolean isEmailAvailable();

    public abstract void setEmailVerifiedAndClearConfirm(boolean emailVerified, boolean applyChanges);

    public abstract void setOneClickPasswordUrl(String key);

    public abstract void setNotebookMax(int value, boolean isApi);

    public abstract String getUserDisplayNameOrEmail();

    public abstract int getNotebookMax();

    public abstract boolean isPersonalBusinessUser();

    public abstract boolean updateFromUser(User user, boolean andApply);

    public abstract void setSnoteUploadBlockedUntil(long value);

    public abstract void updateOneClickPasswordState(boolean isChanged);

    public abstract long getAccountCreatedDate();

    public abstract long getPremiumExpiration();

    public abstract long getShortcutsLocalUpdateTime();

    public abstract boolean isPlusUser();

    public abstract void setReminderEmailDigests(boolean reminderEmailDigest, boolean applyChanges);

    public abstract void setSnoteUploadBlockedUntilForUser(String guid, long updateSequenceNum);

    public abstract void clearOneClickPasswordUrl(boolean isChanged, boolean saveImmediately);

    public abstract String getAuthFailureMsg();

    public abstract ServiceLevel getNextServiceLevel();

    public abstract String getUserStoreUrl();

    public abstract boolean isPlusOrHigher();

    public abstract void setEmailGateway(String emailGateway, boolean applyChanges);

    public abstract void setLastSyncTimeForKey(long time);

    public abstract void setShortcutsLocalUpdateTimeValue(long date);

    @Nullable
    public abstract String getAuthToken();

    public abstract long getNoteSizeMax();

    public abstract String getTimezone();

    public abstract boolean isPremiumTier();

    @Deprecated
    public abstract void setEncryptedPassword(String value);

    public abstract void setPhotoLastUpdated(long timestamp, boolean applyChanges);

    public abstract void setShortcutsLocalUpdateTimeOpt(long value, boolean applyChanges);

    public abstract int getAvailablePoints();

    public abstract String getNoteStoreUrl();

    public abstract String getWebSocketUrl();

    public abstract boolean isPaidTier();

    public abstract void setNoteCounts(int syncStateUpdateCount, int syncStateUpdateTime,
                            int syncStateFullSyncBefore, int syncStateTime,
                            int syncStateUploaded, int syncStateMaxTime, int syncStateMaxUSN, int lastUSN,
                            int snippetsRemaining, int paymentStatus, int sofaErrors);

    public abstract void setPhotoUrl(String photoUrl, boolean applyChanges);

    public abstract void setPrivilege(int value, boolean isApi);

    public abstract int getBootstrapProfileUpdateVersion();

    public abstract int getNoteCount(String key);

    public abstract String getUsername();

    public abstract boolean isProTier();

    public abstract void setBootstrapFacebookEnabled(boolean isBootstrapFacebookEnabled, boolean applyChanges);

    public abstract void setPreferencesUsn(int value);

    /** The service preferences kept from the last fetch (null drops them, so they are fetched again). */
    public abstract void setCachedPreferences(String preferences);

    /** When the kept service preferences were fetched (null with them dropped). */
    public abstract void setCachedPreferencesTimestamp(Long timestamp);

    public abstract void setUserStoreUrlValue(String key);

    public abstract String getBootstrapProfileName();

    public abstract int getLinkedNotebookCount();

    public abstract String getUtilityApiUrl();

    public abstract boolean matchesUserServiceLevel(String key);

    public abstract void setFlag(@NonNull MaintenanceTask task);

    public abstract void setPreferencesUsnOpt(int usn, boolean applyChanges);

    public abstract void setUserStoreUrl(String userStoreUrl, boolean needApply);

    public abstract int getBootstrapServerPort();

    public abstract int getLinkedTagCount();

    public abstract String getWebPrefixUrl();

    public abstract void applyPrefs();

    public abstract void setGcmRegistration(String appRegistrationId, int versionCode);

    public abstract void setCommerceService(String value, boolean isApi);

    public abstract void setTimezone(String value);

    public abstract String getBootstrapServerUrl();

    public abstract int getNotebookCount();

    public abstract String getWebuiUrl();

    public abstract void addChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract void setGcmRegIdSentToServer(String value);

    public abstract void setAccountExpiredTime(long timestamp);

    public abstract void setTimezoneOpt(String timezone, boolean applyChanges);

    public abstract int getBusinessId();

    public abstract int getNoteCountStored();

    public abstract String getWorkspaceDashboardUrl();

    public abstract void setGcmSharedSecret(byte[] bytes);

    public abstract void setUserPremiumStatus(int propCode, boolean isApi);

    public abstract void setWebSocketUrl(String webSocketUrl, boolean applyChanges);

    @Nullable
    public abstract String getBusinessName();

    public abstract int getPlacesCount();

    public abstract boolean isPremiumAmazonRecurring();

    public abstract void setAccountCreatedDate(long accountCreatedDate, boolean applyChanges);

    public abstract void setGiftSubscriptionsEnabled(boolean leftReference, boolean isApi);

    public abstract void setPremiumStatus(String value);

    public abstract void setUsername(String username, boolean applyChanges);

    public abstract String getBizNoteStoreUrl();

    public abstract int getShortcutsCount();

    public abstract boolean isBusinessSsoEnabled();

    public abstract void setAuthFailureMsg(String authFailureMsg);

    public abstract void setGoogleDriveAcct(String value);

    public abstract void setPremiumStartAndStopTime(long first, long second);

    public abstract void setLastUsnChange(long value);

    public abstract long getLastUpdatedBusinessNotesTime();

    public abstract int getTagsCount();

    public abstract boolean isBusinessSsoNeeded();

    public abstract void setAuthToken(String value);

    public abstract void setHasWorkChatsAndApply(boolean value);

    public abstract void setPremiumStartAndStopTimeOpt(long first, long second, boolean isApi);

    public abstract void setUtilityApiUrlAndApply(String value);

    /**
     * Each constant carries the string used to store its state. Stored names mix cases, so
     * prefString, not name(), must be used to keep matching values already saved.
     */
    public enum MaintenanceTask {
        EMPTY_TRASH("EMPTY_TRASH"),
        SYNC_LINKED_NOTEBOOKS("sync_linked_notebooks"),
        SYNC_BUSINESS_NOTEBOOKS("sync_business_notebooks"),
        MOVE_SNIPPET_TO_DB("move_snippet_to_db"),
        RUN_HOTFIX_FOR_MISSING_SHAREKEY("run_hotfix_for_missing_sharekey"),
        SYNC_SAVED_SEARCHES("sync_saved_searches"),
        BIZ_SYNC_UPGRADE_V_583("BIZ_SYNC_UPGRADE_V_583");

        final String prefString;

        MaintenanceTask(final String prefString) {
            this.prefString = prefString;
        }

        public String getPrefString() {
            return prefString;
        }
    }

    /** Other names that the account settings, notebook and upgrade screens use for the values above. */
    public boolean canSetPassword() {
        return hasNoPassword();
    }

    public String getAvatarUrl() {
        return getPhotoUrl();
    }

    public String getBusinessEmail() {
        return getBusinessUserEmail();
    }

    /** The address that mails notes into this account. */
    public String getIncomingEmail() {
        return getEvernoteEmail();
    }

    public String getName() {
        return getUserDisplayNameOrEmail();
    }

    public long getPointBalance() {
        return getAvailablePoints();
    }

    public long getPremiumExpirationDate() {
        return getPremiumExpiration();
    }

    public long getUploadedBytes() {
        return getUploaded();
    }

    public long getTrustedUploadedBytes() {
        return getUploaded();
    }

    public long getUploadResetDate() {
        return getUploadLimitEnd();
    }

    public boolean hasBusinessAccount() {
        return isBusiness();
    }

    public boolean isAccountVerified() {
        return isEmailVerified();
    }

    /** True when the account has an email address, not only a phone number. */
    public boolean isEmailLinked() {
        return isEmailAvailable();
    }

    public boolean isAmazonRecurring() {
        return isPremiumAmazonRecurring();
    }

    public boolean isPaypalRecurring() {
        return isPremiumPaypalRecurring();
    }

    public boolean isRecurringSubscription() {
        return isPremiumRecurring();
    }

    public boolean isPremiumExtendable() {
        return isPremiumRenewable();
    }

    public boolean isBillingPending() {
        return isPremiumPending();
    }

    public boolean isGroupSponsor() {
        return isPremiumGroupOwner();
    }

    public boolean isGroupSubscription() {
        return isPremiumGroupMember();
    }

    /** The tier screens (plans beyond premium) are on for this account, as for the tier carousel. */
    public boolean isNewTierEnabled() {
        return useNewTierCarousel();
    }

    /** A business user whose single sign-on still goes through the web page. */
    public boolean isSsoLegacyUser() {
        return isBusinessSsoNeeded();
    }

    /** Marketing promotions go to accounts that promotions don't exclude. */
    public boolean isMarketingEnabled() {
        return !isPromotionExcluded();
    }

    /** The basic tier lists OCR where the other tiers do: on the China service. */
    public boolean isBasicOcrAvailable() {
        return isEvernoteChina();
    }

    /** Sent with each billing request: whether a purchase extends the current paid period. */
    public boolean getExtendedInfo() {
        return isPremiumExtendable();
    }

    /** Audio transcription is a paid feature. */
    public boolean canTranscribeAudio() {
        return isPremium();
    }

    /** The way the paid plan is paid for, as the commerce service names it (ALIPAY, WXPAY, ITUNES...). */
    public String getPayMethod() {
        return getCommerceService();
    }

    /** The level an upgrade leads to, for an upsell; null once the account has a paid plan. */
    @Nullable
    public ServiceLevel getPremiumInfo() {
        return isPremium() ? null : getNextServiceLevel();
    }

    /** Where the default business notebook goes when it is lost: the business user's own notebook. */
    public String getBusinessNotebookGuidFallback() {
        return getUserNotebook();
    }

    /** The owner that notes moved into a business or a personal notebook carry. */
    public int getBusinessOwner() {
        return getBizVaultUserId();
    }

    public int getPersonalOwner() {
        return getUserId();
    }

    /** The highest update count that this account has synced. */
    public int getMaxUsn() {
        return UsnStore.getUsn(getAccount());
    }

    /**
     * Resetting the preference sync's timestamp and version makes the next sync fetch the
     * preferences (the shortcuts) whole: -1 is "no local change", 0 "nothing synced".
     */
    public void setSyncTimestamp(long timestamp) {
        setShortcutsLocalUpdateTimeOpt(timestamp, true);
    }

    public void setSyncVersion(int version) {
        setPreferencesUsnOpt(version, true);
    }

    public boolean isSyncEnabled() {
        return !com.evernote.AppPrefs.disableSync.value();
    }

    public void setSyncEnabled(boolean enabled) {
        com.evernote.AppPrefs.disableSync.set(!enabled);
    }

    /** Drops what this account holds in memory and the counts kept from its database. */
    public abstract void clearCache();

    /** Keeps the guids of the notebooks changed on this device. */
    public void recordDirtyNotebook(String guid) {
        java.util.Set<String> guids = new java.util.HashSet<>(
                getPreferences().getStringSet("DIRTY_NOTEBOOK_GUIDS", java.util.Collections.<String>emptySet()));
        guids.add(guid);
        getPreferences().edit().putStringSet("DIRTY_NOTEBOOK_GUIDS", guids).apply();
    }

    /** An account that came through the DigiLand partner, as stored for it (no by default). */
    public boolean isDigiLandUser() {
        return accountPrefs().getBoolean("DIGILAND_USER", false);
    }

    /** Other names (lost in merges) of the bound phone, the notebook limit and the business checks. */
    public String getPhoneNumber() {
        return getBindedMobile();
    }

    public int getMaxNotebooks() {
        return getNotebookMax();
    }

    public boolean hasBusiness() {
        return isBusiness();
    }

    /** The default notebook of a local-only account. */
    public String getLocalNotebookGuid() {
        return getLocalDefaultNotebook();
    }

    /** The China service is the partner service. */
    public boolean isPartnerService() {
        return isEvernoteChina();
    }

    /**
     * This account's preferences for the typed preferences below; the no-op account, which has
     * none, reads every one as unset.
     */
    private SharedPreferences accountPrefs() {
        SharedPreferences prefs = getPreferences();
        return prefs != null ? prefs : com.evernote.util.EmptySharedPreferences.INSTANCE;
    }

    /** An int preference of this account. */
    public class AccountIntPref extends com.evernote.IntPref {
        AccountIntPref(String key, Integer defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected SharedPreferences prefs() {
            return accountPrefs();
        }

        public int intValue() {
            return getValue();
        }
    }

    /** Work chat is on for this account once it has work chats (the flag hasWorkChats reads). */
    public final com.evernote.BooleanPref workChat = new com.evernote.BooleanPref("has_work_chats", false) {
        @Override
        protected SharedPreferences prefs() {
            return accountPrefs();
        }
    };

    /** Set to 1 while notes of this account could not be synced (the note list then shows a banner). */
    public AccountIntPref unsyncedNotesPref() {
        return new AccountIntPref("UNSYNCED_NOTES", 0);
    }

    /**
     * The account settings' paid plan entries: the expiration date is left out where the service
     * asks it; a purchase still being processed blocks an extension; the sponsor of a group
     * subscription; the premium features entry is an upsell for those who can buy premium; a
     * business plan has no monthly upload quota to show.
     */
    public boolean shouldHideExpiration() {
        return accountPrefs().getBoolean("HIDE_PREMIUM_EXPIRATION", false);
    }

    public boolean isExtensionBlocked() {
        return isPremiumPending();
    }

    public String getGroupSponsorName() {
        return accountPrefs().getString("PREMIUM_GROUP_SPONSOR_NAME", null);
    }

    public boolean isPremiumFeaturesVisible() {
        return !isAppPremium() && canPurchasePremium();
    }

    public boolean isUnlimitedUpload() {
        return isBusinessServiceLevel();
    }

    /** The service's page that binds a phone number (as LoginActions opens it), on the China service. */
    @Nullable
    public String getMobileBindUrl() {
        String host = getServiceHost();
        if (!isEvernoteChina() || android.text.TextUtils.isEmpty(host)) {
            return null;
        }
        return EvernoteService.getServiceScheme() + host + "/mobileBinding";
    }

    /**
     * How many offline notebooks the account may keep, where the service set a limit (kept
     * beside the other notebook maxima); with none set, new notebooks are not limited by it.
     */
    public boolean hasOfflineNotebookLimit() {
        return accountPrefs().contains("USER_OFFLINE_NOTEBOOK_MAX");
    }

    public int getMaxOfflineNotebooks() {
        return accountPrefs().getInt("USER_OFFLINE_NOTEBOOK_MAX", Integer.MAX_VALUE);
    }

    /**
     * Shortcuts and business stacks: a personal account joined to a business keeps its business
     * shortcuts apart, other accounts see one list; with no business id known, every remote
     * stack counts as the business's.
     */
    public boolean isShortcutsMerged() {
        return !isLegacyBusiness();
    }

    public boolean isBusinessCountAll() {
        return getBusinessId() <= 0;
    }

    /** The full tier carousel is the new one, with every tier. */
    public boolean isFullCarouselEnabled() {
        return useNewTierCarousel();
    }

    /**
     * An account of the China service rather than of the international one (its identity is
     * verified through the bound phone, WeChat or Apple ID).
     */
    public boolean isNotEvernoteAccount() {
        return isEvernoteChina();
    }

    /** A legacy business account that was moved to a business-only account. */
    public boolean isMigratedToBob() {
        return isBusinessOnly();
    }

    /** When the user chose the default business notebook. */
    public void setDefaultBusinessNotebookSetupTime(long time) {
        accountPrefs().edit().putLong("DEFAULT_BUSINESS_NOTEBOOK_SETUP_TIME", time).apply();
    }

    /** When the desktop install email went out; null if it never did. */
    @Nullable
    public Long getDesktopEmailInfo() {
        long sent = getDesktopInstallEmailSent();
        return sent > 0 ? sent : null;
    }

    /** A token the service gave besides the auth token, which also keeps the session; null if none. */
    @Nullable
    public String getAlternateAuthToken() {
        return accountPrefs().getString("ALTERNATE_AUTH_TOKEN", null);
    }

    /** Card scanning without the free offer's end date comes with the paid tiers (Premium and up, business). */
    public boolean hasUnlimitedCardScan() {
        return isPaidTier();
    }

    /** The saved password, with which a silent sign-in can work again. */
    @Nullable
    public String getSavedCredentials() {
        return getPassword();
    }

    /** The PDF trial's end and start times in ms; -1 while no trial was started. */
    public long getTrialEndTime() {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? -1 : prefs.getLong("TRIAL_END_TIME", -1);
    }

    public void setTrialEndTime(long time) {
        getPreferences().edit().putLong("TRIAL_END_TIME", time).apply();
    }

    public void setTrialStartTime(long time) {
        getPreferences().edit().putLong("TRIAL_START_TIME", time).apply();
    }

    /** The free trials card offers a premium trial: an account that can't buy premium has no use for it. */
    public boolean shouldHideFreeTrialsCard() {
        return !canPurchasePremium();
    }
}
