/*
 * Stands in for a real account's settings when no account is available. One shared instance is
 * built when the class initializes, and it stores nothing passed to it. Most overrides first log a
 * warning through the class-wide LOGGER, then either ignore their arguments or return a fixed
 * default: 0, false, null, an empty string or list, ServiceLevel.BASIC, or a hard-coded address
 * where the return is marked @NonNull. A few answers come from elsewhere: the China check asks
 * BootstrapProfileManager, and getSyncState hands back the one SyncStatus made in the constructor.
 * Callers can test isNoOp(), which returns true without logging, before making calls that would
 * each log a warning.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.account.BusinessRole;
import com.evernote.account.ServiceLevel;
import com.evernote.account.User;
import com.evernote.account.UserPhone;
import com.evernote.client.login.LoginInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.SyncStatus;

import java.util.Collections;
import java.util.List;

import app.text.TextHelpers;

/**
 * An {@link AppAccountInfo} instance which does nothing.
 */
final class NoOpAccountInfo extends AppAccountInfo {

    /**
     * The only instance, since the constructor is private and the class final. Static fields
     * initialize top to bottom, so this object is created before LOGGER below is assigned.
     */
    public static final NoOpAccountInfo INSTANCE = new NoOpAccountInfo();

    /**
     * Assigned in the static block after INSTANCE, so it is still null while the constructor runs;
     * keep logging out of construction.
     */
    private static final TaggedLogger LOGGER;

    static {
        // getSimpleName() gives "NoOpAccountInfo" without the package, and that one value fills
        // both tag positions passed to createWithMarker.
        final String tag = NoOpAccountInfo.class.getSimpleName();
        LOGGER = TextHelpers.createWithMarker(tag, "tag", tag, null);
    }

    /**
     * The one SyncStatus handed out by getSyncState. It is final and setSyncState drops its
     * argument, so each call to getSyncState sees this same object.
     */
    private final SyncStatus helper;

    private NoOpAccountInfo() {
        super(0);
        // Must run before the next line, so getAccount() is read only after the no-op account has
        // been assigned.
        setAccount(NoOpAccount.INSTANCE);
        // Built once with the fixed arguments shown. Swapping this line with the one above would
        // build SyncStatus from the account as it stood before setAccount.
        helper = new SyncStatus(getAccount(), -1, 2, false, null, null);
    }

    @Override
    public int getBusinessRole() {
        // Each ignored call is logged at warn level, so calls reaching the no-op object show up in
        // logs; the role comes back as the int 0.
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getOneClickSetPasswordUrl() {
        LOGGER.warn("Called on no-op account info", null);
        // There is no set-password address, so null is returned; hasOneClickPasswordUrl() below
        // answers false to match.
        return null;
    }

    @Override
    public boolean isEvernoteChina() {
        LOGGER.warn("Called on no-op account info", null);
        // This answer is not fixed like the others: it comes from the shared
        // BootstrapProfileManager's current profile, so it can be true even with no account.
        return BootstrapProfileManager.getInstance().isChinaProfile();
    }

    @Override
    public void setAuthTokenOpt(final String token, boolean applyChanges) {
        // The token is discarded; getAuthToken() still returns null afterwards.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setHasWorkChats(boolean hasChats, boolean applyChanges) {
        // Both the flag and the applyChanges choice are ignored, so hasWorkChats() keeps returning
        // false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumUpgradeTime(final long j, final boolean commit) {
        // Worked case: setPremiumUpgradeTime(1000L, true) stores nothing, so
        // getPremiumUpgradeTime() still returns 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUtilityApiUrl(final String utilityApiUrl, boolean applyChanges) {
        // Discarded; getUtilityApiUrl() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getBizShardId() {
        LOGGER.warn("Called on no-op account info", null);
        // An empty string rather than null, so callers can compare or concatenate the shard id
        // without a null check; getShardId() by contrast returns null.
        return "";
    }

    @Override
    public long getSnoteUploadBlockedUntil() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0 whatever setSnoteUploadBlockedUntil was given earlier, since that setter
        // stores nothing.
        return 0;
    }

    @Override
    public boolean hasCommEngineUrl() {
        LOGGER.warn("Called on no-op account info", null);
        // false, consistent with getCommEngineUrl() returning null.
        return false;
    }

    @Override
    public void setAvailablePoints(int i, boolean commit) {
        // Points are not kept; getAvailablePoints() returns 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setIncentiveName(final String str) {
        // Nothing is stored; getIncentiveName() still returns null.
        LOGGER.warn("Called on np-op account info", null);
    }

    @Override
    public void setPreviousServiceLevel(final ServiceLevel serviceLevel, final boolean commit) {
        // getPreviousServiceLevel() still returns null after this.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setWebPrefixUrl(final String webPrefixUrl, final boolean applyChanges) {
        // getWebPrefixUrl() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getBizUploadedSize() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0, matching setBizUploadedSize, which keeps nothing.
        return 0;
    }

    @Override
    public long getSnoteUploadBlockedUntilForUser(String purpose) {
        LOGGER.warn("Called on no-op account info", null);
        // The purpose argument is not read, so each purpose string, null included, gets 0.
        return 0;
    }

    @Override
    public boolean hasDatabase() {
        LOGGER.warn("Called on no-op account info", null);
        // false, and setDbCreated(true) does not flip it, since that setter stores nothing.
        return false;
    }

    @Override
    public void setBootstrapProfileUpdateVersion(int bootstrapProfileUpdateVersion, boolean applyChanges) {
        // getBootstrapProfileUpdateVersion() keeps returning 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setAutoIncentive(boolean z) {
        // isAutoIncentive() stays false.
        LOGGER.warn("Called on np-op account info", null);
    }

    @Override
    public void setBootstrapWebUiUrl(final String webUiUrl, final boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getBusinessUserEmail() {
        LOGGER.warn("Called on no-op account info", null);
        // null; the address given to setBusinessUserEmail is not kept.
        return null;
    }

    @Override
    public String getPassword() {
        LOGGER.warn("Called on no-op account info", null);
        // null; no password is held, and setEncryptedPassword and clearEncryptedPassword do
        // nothing either.
        return null;
    }

    @Override
    public boolean isDesktopUpsellCheckDone() {
        LOGGER.warn("Called on no-op account info", null);
        // false on each call; setDesktopUpsellCheckDone(true) does not change it.
        return false;
    }

    @Override
    protected void setBootstrapProfileName(String bootstrapProfileName, boolean applyChanges) {
        // Protected, so only subclasses and package code reach it; the name is dropped and
        // getBootstrapProfileName() returns null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessSsoNeeded(boolean enabled) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setReferAFriendUpsellTimes(int type) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setWorkspaceDashboardUrl(final String workspaceDashboardUrl, final boolean applyChanges) {
        // getWorkspaceDashboardUrl() remains null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getBizVaultUserId() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0, and setBizVaultUserId does not change it.
        return 0;
    }

    @Override
    public long getLastSyncTimeForKey() {
        LOGGER.warn("Called on no-op account info", null);
        // Worked case: setLastSyncTimeForKey(5000L) followed by this call gives 0, since nothing
        // was stored.
        return 0;
    }

    @Override
    public boolean isEmailVerified() {
        LOGGER.warn("Called on no-op account info", null);
        // false; setEmailVerified(true) has no effect on it.
        return false;
    }

    @Override
    public void setBootstrapServer(final String alternateStoreUrl, int port, boolean applyChanges) {
        // Host, port and applyChanges are all ignored; getBootstrapServerUrl() stays null and
        // getBootstrapServerPort() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setDbCreated(boolean created) {
        // hasDatabase() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void addDismissedReminderDialogs(String... dialogKeys) {
        // Varargs: any number of keys, none or a null array included, is accepted and dropped,
        // since the array is never read.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumAmazonRecurring(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * Returns an empty string rather than null.
     */
    @Override
    public String getBizWebApiPrefix() {
        LOGGER.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public long getPhotoLastUpdated() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0, unaffected by setPhotoLastUpdated.
        return 0;
    }

    @Override
    public boolean isBusinessIdFourUser() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessSsoDone(boolean enabled) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setDbCreatedOpt(boolean created, boolean saveImmediately) {
        // Neither created nor saveImmediately has any effect; hasDatabase() still returns false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setResourceSizeMax(final long j, final boolean commit) {
        // getResourceSizeMax() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumPaypalRecurring(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @NonNull
    @Override
    public String getCardscanUrl() {
        LOGGER.warn("Called on no-op account info", null);
        // Marked @NonNull, so a fixed hard-coded address is returned instead of null;
        // setCardscanUrl does not replace it.
        return "https://cscan.evernote.com/cardagain";
    }

    @Override
    public String getPhotoUrl() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setPhotoUrl has no effect on it.
        return null;
    }

    @Override
    public boolean isExistingUser() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessId(int businessId) {
        // getBusinessId() keeps returning 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setGnomeActive(boolean isGnomeActive, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceHost(final String host, final boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void removeChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // No listener is held, so there is nothing to remove; addChangeListener likewise keeps
        // nothing.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getCollapsedStacks() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setCollapsedStacks keeps nothing.
        return null;
    }

    @Override
    public boolean isFlagSet(@NonNull MaintenanceTask taskId) {
        LOGGER.warn("Called on no-op account info", null);
        // false for each MaintenanceTask, whatever setFlag or clearFlag was called with; taskId is
        // not read, so the @NonNull mark is not checked here.
        return false;
    }

    @Override
    public void setBusinessIdOpt(int businessId, boolean applyImmediately) {
        // applyImmediately is ignored along with businessId.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setGnomeWarmingPeriod(boolean isWarmingPeriod, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceLevel(ServiceLevel sl, boolean commit) {
        // Whatever level is passed, getServiceLevel() still returns BASIC and hasServiceLevel()
        // false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getCommEngineUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getPreferencesUsn() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0; setPreferencesUsn and setPreferencesUsnOpt do not change it.
        return 0;
    }

    @Override
    public boolean isPremiumGroupMember() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessName(String businessName, boolean applyChanges) {
        // getBusinessName() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumGroupMember(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceUrl(String serviceUrl, boolean applyChanges) {
        // getServiceUrl() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getUserDevicesUsed() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0, unaffected by setUserDevicesUsed.
        return 0;
    }

    @Override
    public SharedPreferences getPreferences() {
        LOGGER.warn("Called on no-op account info", null);
        // No SharedPreferences object is returned, so a caller that dereferences the result
        // without a null check or an isNoOp() test throws NullPointerException.
        return null;
    }

    @Override
    public boolean isPremiumGroupOwner() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizNoteStoreUrl(String noteStoreUrl) {
        // The address is dropped; getBizNoteStoreUrl() keeps returning its empty string.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumGroupOwner(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setSetupInProgress(boolean inProgress) {
        // Nothing is recorded; getSetupInProgressTime() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getCurrentSku() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setCurrentSku keeps nothing.
        return null;
    }

    @Override
    public String getCommerceService() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isHomeExploreItemEnabled() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastUpdatedBusinessNotesTime(long timeMillis) {
        // getLastUpdatedBusinessNotesTime() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setSearchIndexed(boolean searchIndexed) {
        // isSearchIndexed() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setSetupResult(boolean result) {
        // getSetupResult() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getDefaultBusinessCardNb() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getAccountExpiredTime() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0; setAccountExpiredTime keeps nothing.
        return 0;
    }

    @Override
    public boolean hasDisplayUsername() {
        LOGGER.warn("Called on no-op account info", null);
        // false, consistent with getDisplayUsername() returning null.
        return false;
    }

    @Override
    public void setBusinessRole(BusinessRole businessRole) {
        // The role object is dropped; getBusinessRole() returns the int 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setSearchIndexingInProgress(boolean enabled) {
        // isSearchIndexingInProgress() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setShardId(String shardId, boolean applyChanges) {
        // getShardId() stays null, unlike getBizShardId(), which gives an empty string.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getDefaultBusinessNotebook() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getPremiumStopTime() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBootstrapNoteSharingEnabled() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizShardId(String shardId) {
        // getBizShardId() still returns its empty string, not shardId.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsCollapsed(boolean enabled) {
        // isShortcutsCollapsed() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setShouldMigrateThumbnails(boolean enabled) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getDefaultNotebookName() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getPremiumUpgradeTime() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0 no matter what setPremiumUpgradeTime was given.
        return 0;
    }

    @Override
    public boolean isBootstrapNotebookSharingEnabled() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizUploadedSize(final long noteLimit) {
        // getBizUploadedSize() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumRecurring(boolean monthly, boolean commit) {
        // isPremiumRecurring() stays false whether monthly is true or false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapSponsoredAccountsEnabled(boolean monthly, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getDefaultNotebook() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public ServiceLevel getPreviousServiceLevel() {
        LOGGER.warn("Called on no-op account info", null);
        // null while getServiceLevel() returns BASIC, so code comparing the previous level with
        // the current one sees null against BASIC.
        return null;
    }

    @Override
    public boolean isUploadOver50() {
        LOGGER.warn("Called on no-op account info", null);
        // The three upload-threshold checks here, 50, 75 and 95, all answer false, and
        // setUploadOverFlags does not change them.
        return false;
    }

    @Override
    public void setBusinessUserEmail(String email, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastAccountState(int lastAccountState, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setSubscriptionCancellationPending(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getDesktopInstallEmailSent() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public List<Pair<String, String>> getPropertyList() {
        LOGGER.warn("Called on no-op account info", null);
        // Collections.emptyList() is a shared immutable list; adding to it throws
        // UnsupportedOperationException, so copy it first if a mutable list is needed.
        return Collections.emptyList();
    }

    @Override
    public boolean isUploadOver75() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizVaultUserId(int bizVaultUserId) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastDbFilePath(final String filePath) {
        // getLastDbFilePath() stays null; the WithApply and AndCommit variants below keep nothing
        // either.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setSubscriptionExpirationDate(final long timeMillis, final boolean commit) {
        // getSubscriptionExpirationDate() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getDesktopUpsellResellDate() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getResourceSizeMax() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isUploadOver95() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizWebApiPrefix(String prefix) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastDbFilePathWithApply(String filePath, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setValidUntil(long time, boolean commit) {
        // getValidUntil() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getDisplayUsername() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getServiceHost() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setServiceHost keeps nothing.
        return null;
    }

    @Override
    public boolean hasOneClickPasswordUrl() {
        LOGGER.warn("Called on no-op account info", null);
        // false, matching getOneClickSetPasswordUrl() returning null.
        return false;
    }

    @Override
    public void setCanAccessBusiness(boolean canAccess) {
        // canAccessBusiness() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastDbFilePathAndCommit(final String filePath) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setSupportUrl(final String supportUrl, final boolean applyChanges) {
        // getSupportUrl() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLastEmailConfirm() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @NonNull
    @Override
    public ServiceLevel getServiceLevel() {
        LOGGER.warn("Called on no-op account info", null);
        // Marked @NonNull, so a level must be returned; BASIC comes back even though
        // hasServiceLevel() reports false.
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isAppPremium() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCanPurchasePlus(final boolean isKnox, final boolean commit) {
        // canPurchasePlus() stays false; the isKnox flag is not read.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastPurchaseCompleted(final long timeMillis) {
        // getLastPurchaseCompleted() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setSyncState(@NonNull SyncStatus helper) {
        // The parameter shadows the helper field and nothing is assigned, so getSyncState() goes
        // on returning the object built in the constructor.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getEmailGateway() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getTierColorRes() {
        LOGGER.warn("Called on no-op account info", null);
        // 0 is not a valid Android resource id (it equals Resources.ID_NULL), so resolving it as a
        // color through Resources throws Resources.NotFoundException.
        return 0;
    }

    @Override
    public boolean isPremiumPaypalRecurring() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCanPurchasePremium(boolean z, boolean z2) {
        // canPurchasePremium() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastPurchaseCompletedOpt(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void clearTspSetup() {
        // Nothing to clear; isTspSetupPending() and isTspSetupStarted() already answer false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getGcmRegId(int versionCode) {
        LOGGER.warn("Called on no-op account info", null);
        // null for any versionCode.
        return null;
    }

    @Override
    public String getTierUpgradeLabel() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setCanPurchasePro(boolean z, boolean z2) {
        // canPurchasePro() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastSeenUpdateCount(int count, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setTspSetupStarted() {
        // isTspSetupStarted() still returns false after this call.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getGcmRegIdSentToServer() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setGcmRegIdSentToServer keeps nothing.
        return null;
    }

    @Override
    public String getServiceUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isNoteReminderDismissed(String noteGuid) {
        LOGGER.warn("Called on no-op account info", null);
        // false for any note guid, null included, since the guid is not read.
        return false;
    }

    @Override
    public void setDesktopUpsellCheckActive(boolean z) {
        // isDesktopUpsellCheckActive() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastServerAccInfoTimestamp(long time, boolean commit) {
        // getLastServerAccInfoTimestamp() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapTwitterEnabled(boolean isBootstrapTwitterEnabled, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getSetupInProgressTime() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isSearchIndexed() {
        LOGGER.warn("Called on no-op account info", null);
        // false; setSearchIndexed(true) leaves it false.
        return false;
    }

    @Override
    public void setCardscanUrl(String cardscanEmailUrl, boolean applyChanges) {
        // getCardscanUrl() keeps returning its fixed address.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUserObjectSyncTime(long timeMillis) {
        // getLastUserObjectSyncTime() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUpdatedBusinessNotes(final int notes) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getGoogleDriveAcct() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getShardId() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isSearchIndexingInProgress() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCollapsedStacks(String collapsedStacks) {
        // getCollapsedStacks() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUserRefreshTime(final long lastUserRefreshTime, final boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadLimitEnd(long time, boolean commit) {
        // getUploadLimitEnd() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean hasWorkChats() {
        LOGGER.warn("Called on no-op account info", null);
        // false, even after setHasWorkChats(true, true) or setHasWorkChatsAndApply(true).
        return false;
    }

    @Override
    public long getSubscriptionExpirationDate() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean hasServiceLevel() {
        LOGGER.warn("Called on no-op account info", null);
        // false while getServiceLevel() still returns BASIC; test this or isNoOp() before relying
        // on the level.
        return false;
    }

    @Override
    public void setCommEngineUrl(String commEngineUrl, boolean applyChanges) {
        // hasCommEngineUrl() stays false and getCommEngineUrl() null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLocalDefaultBusinessNb(String nbGuid) {
        // getLocalDefaultBusinessNb() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadLimit(final long timeMillis, final boolean commit) {
        // getUploadLimit() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getIncentiveName() {
        LOGGER.warn("Called on np-op account info", null);
        // null; setIncentiveName keeps nothing.
        return null;
    }

    @Override
    public long getValidUntil() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getSetupResult() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUserDevicesUsed(final int webSessionCount, final boolean commit) {
        // getUserDevicesUsed() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLocalDefaultNotebook(String name) {
        // getLocalDefaultNotebook() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadPercent(int code) {
        // The percent is dropped; the upload-threshold checks stay false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isReminderEmailDigests() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isAutoIncentive() {
        LOGGER.warn("Called on np-op account info", null);
        // false; setAutoIncentive keeps nothing.
        return false;
    }

    @Override
    public String getSupportUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isShortcutsCollapsed() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCurrentSku(String id, boolean commit) {
        // getCurrentSku() stays null; commit is not read.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setMarketingUrl(String noteGuid, boolean commit) {
        // getMarketingUrl() keeps returning its fixed address.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setAccountEmailDomain(String domain, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getBootstrapServerTimeout() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setUploadOverFlags(int code, boolean commit) {
        // The isUploadOver checks stay false whatever code is passed.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean hasShortcutsLocalUpdate() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getLastAccountState() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0, unaffected by setLastAccountState.
        return 0;
    }

    @NonNull
    @Override
    public SyncStatus getSyncState() {
        LOGGER.warn("Called on no-op account info", null);
        // Hands out the SyncStatus built in the constructor on each call, after logging; the field
        // is final and was assigned a new object, so the @NonNull mark holds.
        return helper;
    }

    @Override
    public boolean isSubscriptionCancellationPending() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDefaultBusinessCardNb(String nbGuid) {
        // getDefaultBusinessCardNb() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setMaterialSizeMax(long timeMillis, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadedBytes(final long timeMillis) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canAccessBusiness() {
        LOGGER.warn("Called on no-op account info", null);
        // false; setCanAccessBusiness(true) leaves it false.
        return false;
    }

    @Override
    public String getLastDbFilePath() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getUploadLimitEnd() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setPremiumPending(boolean z, boolean z2) {
        // isPremiumPending() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setDefaultBusinessNb(final String nbGuid) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setMessageStoreUrl(final String messageStoreUrl, final boolean applyChanges) {
        // getMessageStoreUrl() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void markShortcutAdded() {
        // Nothing is recorded; getShortcutsCount() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canPurchasePlus() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLastPurchaseCompleted() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0 regardless of setLastPurchaseCompleted or setLastPurchaseCompletedOpt.
        return 0;
    }

    @Override
    public long getUploadLimit() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumPending() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDefaultNotebook(String defaultNotebook) {
        // getDefaultNotebook() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumExpiration(final long msgTime, final boolean commit) {
        // getPremiumExpiration() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setAdvertisedDeviceLimit(final int size, final boolean commit) {
        // getAdvertisedDeviceLimit() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canPurchasePremium() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLastServerAccInfoTimestamp() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getUploaded() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumRecurring() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDefaultNotebookOpt(final String defaultNotebook, final boolean applyImmediately) {
        // applyImmediately is ignored along with the notebook.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteResourceCountMax(final int assure, final boolean commit) {
        // getNoteResourceCountMax() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setEmail(final String email, final boolean applyChanges) {
        // Worked case: setEmail("x", true) followed by getEmail() gives null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canPurchasePro() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLastUserObjectSyncTime() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getAdvertisedDeviceLimit() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isTspSetupPending() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDesktopInstallEmailSent(long time) {
        // getDesktopInstallEmailSent() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapNoteSharingEnabled(boolean isBootstrapNoteSharingEnabled, boolean applyChanges) {
        // isBootstrapNoteSharingEnabled() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setEmailAvailable(boolean emailAvailable) {
        // isEmailAvailable() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isDesktopUpsellCheckActive() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getCurrentStorageUsed() throws Exception {
        LOGGER.warn("Called on no-op account info", null);
        // The signature declares a checked Exception, so callers must catch or rethrow it even
        // though this override only logs and returns 0.
        return 0;
    }

    @Override
    public String getEmail() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isTspSetupStarted() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDesktopUpsellResellDate(long time) {
        // getDesktopUpsellResellDate() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteSizeMax(long time, boolean commit) {
        // getNoteSizeMax() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setEvernoteEmail(String value, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    protected void clean(final Context context) {
        // The context is not read, so null is accepted here.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getLocalDefaultBusinessNb() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getEvernoteEmail() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isUpgradable() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDesktopUpsellCheckDone(boolean z) {
        // isDesktopUpsellCheckDone() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setBootstrapNotebookSharingEnabled(boolean isBootstrapNotebookSharingEnabled, boolean applyChanges) {
        // isBootstrapNotebookSharingEnabled() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserId(int id, boolean saveImmediately) {
        // Both id and saveImmediately are ignored.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void clearAuthToken() {
        // getAuthToken() already returns null, so clearing changes nothing.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getLocalDefaultNotebook() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isBusinessUser() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDisplayUsername(String displayUsername) {
        // hasDisplayUsername() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteStoreUrl(String noteStoreUrl) {
        // getNoteStoreUrl() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLinkedNotebookMax(int source, boolean commit) {
        // getLinkedNotebookMax() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void clearFlag(@NonNull final MaintenanceTask task) {
        // isFlagSet(task) was false before and stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLoginDate() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getLinkedNotebookMax() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isUserBusinessId(int businessId) {
        LOGGER.warn("Called on no-op account info", null);
        // false for any businessId, including 0, the value getBusinessId() returns.
        return false;
    }

    @Override
    public void setDisplayUsernameOpt(String displayUsername, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteStoreUrlOpt(String noteStoreUrl, boolean needApply) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setMailLimitDaily(int version, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void clearEncryptedPassword() {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public LoginInfo getLoginInfo() {
        LOGGER.warn("Called on no-op account info", null);
        // null, so read login fields only after a null check.
        return null;
    }

    @Override
    public boolean isBusinessServiceLevel() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastEmailConfirm(long time) {
        // getLastEmailConfirm() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsCount(int count) {
        // getShortcutsCount() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void clearSyncCounters() {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isNoOp() {
        // Returns true without logging, so callers can test it cheaply to tell this object from a
        // real account before making calls that would each log a warning.
        return true;
    }

    @NonNull
    @Override
    public String getMarketingUrl() {
        LOGGER.warn("Called on no-op account info", null);
        // Marked @NonNull, so a fixed hard-coded address is returned instead of null;
        // setMarketingUrl does not replace it.
        return "https://evernote.com";
    }

    @Override
    public int getNoteResourceCountMax() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessOrPro() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEmailVerified(boolean emailVerified) {
        // isEmailVerified() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setOneClickAccountCreationDate(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserNotebook(String value) {
        // getUserNotebook() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isShortcutsViewed() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getMessageStoreUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getUserNotebook() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setEmailVerifiedAndClearConfirm(boolean emailVerified, boolean applyChanges) {
        // The flag is not set and no confirm time is cleared; getLastEmailConfirm() is already 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setOneClickPasswordUrl(final String oneClickPasswordUrl) {
        // hasOneClickPasswordUrl() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setNotebookMax(int version, boolean commit) {
        // getNotebookMax() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getUserDisplayNameOrEmail() {
        LOGGER.warn("Called on no-op account info", null);
        // null; there is nothing to fall back on, since getDisplayUsername() and getEmail() are
        // both null.
        return null;
    }

    @Override
    public int getNotebookMax() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPersonalBusinessUser() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean updateFromUser(User user, boolean andApply) {
        LOGGER.warn("Called on no-op account info", null);
        // The User is not read and nothing is copied from it; false is returned for any user, null
        // included.
        return false;
    }

    @Override
    public void setSnoteUploadBlockedUntil(long time) {
        // getSnoteUploadBlockedUntil() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void updateOneClickPasswordState(boolean isChanged) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getAccountCreatedDate() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getPremiumExpiration() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getShortcutsLocalUpdateTime() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0; neither setShortcutsLocalUpdateTimeValue nor setShortcutsLocalUpdateTimeOpt
        // keeps a time.
        return 0;
    }

    @Override
    public boolean isPlusUser() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setReminderEmailDigests(boolean reminderEmailDigest, boolean applyChanges) {
        // isReminderEmailDigests() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setSnoteUploadBlockedUntilForUser(String wnsChannel, long wnsChannelExpirationMillis) {
        // Both arguments are dropped; getSnoteUploadBlockedUntilForUser returns 0 for any key.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void clearOneClickPasswordUrl(boolean isChanged, boolean saveImmediately) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getAuthFailureMsg() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setAuthFailureMsg keeps nothing.
        return null;
    }

    @Override
    public ServiceLevel getNextServiceLevel() {
        LOGGER.warn("Called on no-op account info", null);
        // null, while getServiceLevel() gives BASIC.
        return null;
    }

    @Override
    public String getUserStoreUrl() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setUserStoreUrl and setUserStoreUrlValue keep nothing.
        return null;
    }

    @Override
    public boolean isPlusOrHigher() {
        LOGGER.warn("Called on no-op account info", null);
        // false, like the other tier checks here (plus, premium, paid, pro), which fits the BASIC
        // level getServiceLevel() reports.
        return false;
    }

    @Override
    public void setEmailGateway(final String emailGateway, final boolean applyChanges) {
        // getEmailGateway() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastSyncTimeForKey(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsLocalUpdateTimeValue(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getAuthToken() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setAuthToken and setAuthTokenOpt keep nothing.
        return null;
    }

    @Override
    public long getNoteSizeMax() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getTimezone() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setTimezone and setTimezoneOpt keep nothing.
        return null;
    }

    @Override
    public boolean isPremiumTier() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEncryptedPassword(String value) {
        // getPassword() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPhotoLastUpdated(long time, boolean commit) {
        // getPhotoLastUpdated() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsLocalUpdateTimeOpt(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getAvailablePoints() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getNoteStoreUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getWebSocketUrl() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setWebSocketUrl keeps nothing.
        return null;
    }

    @Override
    public boolean isPaidTier() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setNoteCounts(final int year,
            final int month,
            final int day,
            final int hour,
            final int minute,
            final int second,
            final int a,
            final int b,
            final int c,
            final int d,
            final int e) {
        // All eleven counts are dropped, so getNoteCount, getNotebookCount and the other count
        // getters keep returning 0.
        LOGGER.warn("Called on no-op account info", null);

    }

    @Override
    public void setPhotoUrl(String photoUrl, boolean applyChanges) {
        // getPhotoUrl() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPrivilege(int serviceLevel, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getBootstrapProfileUpdateVersion() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getNoteCount(String key) {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0 for any key, null included, since the key is not read.
        return 0;
    }

    @NonNull
    @Override
    public String getUsername() {
        LOGGER.warn("Called on no-op account info", null);
        // Marked @NonNull, so the empty string is returned where other getters here return null.
        return "";
    }

    @Override
    public boolean isProTier() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBootstrapFacebookEnabled(boolean isBootstrapFacebookEnabled, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPreferencesUsn(int usn) {
        // getPreferencesUsn() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setCachedPreferences(String preferences) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setCachedPreferencesTimestamp(Long timestamp) {
        // The boxed Long may be null; it is never unboxed here, so null causes no error.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserStoreUrlValue(String userStoreUrl) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getBootstrapProfileName() {
        LOGGER.warn("Called on no-op account info", null);
        // null; setBootstrapProfileName keeps nothing.
        return null;
    }

    @Override
    public int getLinkedNotebookCount() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getUtilityApiUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean matchesUserServiceLevel(String noteGuid) {
        LOGGER.warn("Called on no-op account info", null);
        // false for any guid, null included.
        return false;
    }

    @Override
    public void setFlag(@NonNull final MaintenanceTask task) {
        // isFlagSet(task) still returns false afterwards.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPreferencesUsnOpt(int usn, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserStoreUrl(String userStoreUrl, boolean needApply) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getBootstrapServerPort() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0; setBootstrapServer keeps no port.
        return 0;
    }

    @Override
    public int getLinkedTagCount() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getWebPrefixUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void applyPrefs() {
        // No edits are pending, so there is nothing to apply; setters called with applyChanges
        // false stored nothing either.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setGcmRegistration(final String appRegistrationId, int versionCode) {
        // getGcmRegId(versionCode) still returns null for that version code.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setCommerceService(final String instanceId, final boolean commit) {
        // getCommerceService() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setTimezone(final String timezone) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getBootstrapServerUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getNotebookCount() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getWebuiUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void addChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener is not registered, so it is never notified of preference changes.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setGcmRegIdSentToServer(String gcmRegIdSentToServer) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setAccountExpiredTime(long startDate) {
        // getAccountExpiredTime() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setTimezoneOpt(String timezone, boolean applyChanges) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getBusinessId() {
        LOGGER.warn("Called on no-op account info", null);
        // Returns 0, and isUserBusinessId(0) still answers false for it.
        return 0;
    }

    @Override
    public int getNoteCountStored() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getWorkspaceDashboardUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setGcmSharedSecret(byte[] bytes) {
        // The bytes are not stored, so getGcmSharedSecret() does not return them.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserPremiumStatus(int version, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setWebSocketUrl(String username, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Nullable
    @Override
    public String getBusinessName() {
        LOGGER.warn("Called on no-op account info", null);
        // Marked @Nullable, so callers are expected to handle this null.
        return null;
    }

    @Override
    public int getPlacesCount() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumAmazonRecurring() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAccountCreatedDate(long time, boolean commit) {
        // getAccountCreatedDate() stays 0.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setGiftSubscriptionsEnabled(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumStatus(String secret) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUsername(String username, boolean applyChanges) {
        // getUsername() keeps returning the empty string.
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * Returns an empty string rather than null.
     */
    @Override
    public String getBizNoteStoreUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public int getShortcutsCount() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessSsoEnabled() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAuthFailureMsg(String authFailureMsg) {
        // getAuthFailureMsg() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setGoogleDriveAcct(String acct) {
        // getGoogleDriveAcct() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumStartAndStopTime(long start, long end) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUsnChange(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLastUpdatedBusinessNotesTime() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getTagsCount() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessSsoNeeded() {
        LOGGER.warn("Called on no-op account info", null);
        // false; setBusinessSsoNeeded keeps nothing.
        return false;
    }

    @Override
    public void setAuthToken(String name) {
        // getAuthToken() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setHasWorkChatsAndApply(boolean hasChats) {
        // hasWorkChats() stays false.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumStartAndStopTimeOpt(long start, long end, boolean passed) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void setUtilityApiUrlAndApply(String utilityApiUrl) {
        // getUtilityApiUrl() stays null.
        LOGGER.warn("Called on no-op account info", null);
    }

    public boolean isEnabled() {
        return false;
    }

    @Override
    public byte[] getGcmSharedSecret() {
        // Logs nothing and allocates a new zero-length array on each call, so results are not
        // shared between callers.
        return new byte[] {};
    }


    @Override
    public String getBindedMobile() {
        // Returns null without logging, unlike most getters here.
        return null;
    }

    /**
     * Empty body: the phone is dropped without a warning, and getBindedMobile() stays null.
     */
    @Override
    public void setBindedMobile(UserPhone userPhone) {

    }

    @Override
    public boolean isPremiumRenewable() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isEmailAvailable() {
        LOGGER.warn("Called on no-op account info", null);
        // false; setEmailAvailable keeps nothing.
        return false;
    }

    @Override
    public void clearCache() {
        // Nothing is cached, so there is nothing to clear.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getMaxUsn() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void recordDirtyNotebook(String guid) {
        // The guid is not read, so null is accepted and nothing is recorded.
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isDigiLandUser() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }
}
