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
     * Single shared instance; the constructor is private, so this is the only NoOpAccountInfo that
     * can exist, and callers may compare against it by identity.
     */
    public static final NoOpAccountInfo INSTANCE = new NoOpAccountInfo();

    /**
     * Every overridden accessor logs through this logger, so any call on the no-op account shows
     * up as a warning carrying the class tag.
     */
    private static final TaggedLogger LOGGER;

    static {
        // The simple class name is used both as the logger name and as the value of its "tag"
        // marker, so filtering logs by either finds these warnings.
        final String tag = NoOpAccountInfo.class.getSimpleName();
        LOGGER = TextHelpers.createWithMarker(tag, "tag", tag, null);
    }

    private final SyncStatus helper;

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private NoOpAccountInfo() {
        // The value passed to the superclass constructor is fixed at 0 for this instance.
        super(0);
        // The account has to be set before the helper is built, because the next line reads it
        // back through getAccount().
        setAccount(NoOpAccount.INSTANCE);
        // Built once here, so getHelper() returns this same non-null object on every call instead
        // of a fresh one.
        helper = new SyncStatus(getAccount(), -1, 2, false, null, null, 56);
    }

    /**
     * Each getter below logs the same warning and returns a neutral value: 0 for numbers, false
     * for booleans, and null for most strings. A getter may be called very often, so every call
     * adds a log line.
     */
    @Override
    public int getInt1() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getString2() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Unlike the other boolean getters, which return a constant false, this one still reflects the
     * bootstrap profile, so its result can differ between runs without any account.
     */
    @Override
    public boolean getBoolean3() {
        LOGGER.warn("Called on no-op account info", null);
        // Reads the global BootstrapProfileManager singleton, so the result follows that manager's
        // current state rather than anything stored for this account.
        return BootstrapProfileManager.getInstance().isChinaProfile();
    }

    /**
     * Setters like this one log and then discard their arguments, whatever the commit flag says.
     * Nothing is stored, so a later getter still returns its neutral value.
     */
    @Override
    public void set4(final String str, boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set5(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set6(final long j, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set7(final String str, boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * Returns an empty string rather than null, so callers can use the result without a null
     * check.
     */
    @Override
    public String getString8() {
        LOGGER.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public long getLong9() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean10() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set11(int i, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set12(final String str) {
        LOGGER.warn("Called on np-op account info", null);
    }

    @Override
    public void set13(final ServiceLevel serviceLevel, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set14(final String str, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLong15() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * The purpose argument is ignored, and 0 is returned for every value of it.
     */
    @Override
    public long getLong16(String purpose) {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean17() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set18(int i, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set19(boolean z) {
        LOGGER.warn("Called on np-op account info", null);
    }

    @Override
    public void set20(final String str, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString21() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString22() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean23() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    protected void set24(String str, boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set25(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set26(int type) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set27(final String str, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getInt28() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLong29() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean30() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set31(final String str, int i, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set32(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set33(String... emails) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set34(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * Returns an empty string rather than null, like getString8().
     */
    @Override
    public String getString35() {
        LOGGER.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public long getLong36() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean37() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set38(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set39(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set40(final long j, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set41(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @NonNull
    @Override
    public String getCardAgainUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return "https://cscan.evernote.com/cardagain";
    }

    @Override
    public String getString42() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean43() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set44(int i) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set45(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set46(final String str, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * The listener is not registered anywhere, so it will never be called back for this instance.
     */
    @Override
    public void set47(SharedPreferences.OnSharedPreferenceChangeListener l) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString48() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false for every task, whatever taskId is passed.
     */
    @Override
    public boolean getBoolean49(@NonNull MaintenanceTask taskId) {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set50(int code, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set51(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set52(ServiceLevel sl, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString53() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getInt54() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean55() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set56(String str, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set57(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set58(String ordering, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getInt59() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null, so callers must not use the result without checking; no SharedPreferences
     * exist for this instance.
     */
    @Override
    public SharedPreferences getPreferences() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean60() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set61(String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set62(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set63(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString64() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString65() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean66() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set67(long timeMillis) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set68(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set69(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString70() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLong71() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean72() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set73(BusinessRole businessRole) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set74(boolean enabled) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set75(String cohort, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString76() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLong77() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean78() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set79(String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set80(boolean enabled) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set81(boolean enabled) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString82() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLong83() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean84() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set85(final long noteLimit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set86(boolean monthly, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set87(boolean monthly, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString88() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null, unlike getServiceLevel(), which returns BASIC; callers must check for null
     * here.
     */
    @Override
    public ServiceLevel getServiceLevel89() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean90() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set91(String str, boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set92(int code, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set93(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLong94() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns an empty list rather than null, so callers can iterate over the result directly.
     */
    @Override
    public List<Pair<String, String>> getPairList() {
        LOGGER.warn("Called on no-op account info", null);
        return Collections.emptyList();
    }

    @Override
    public boolean getBoolean95() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set96(int version) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set97(final String defaultNotebookSyncStatus) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set98(final long timeMillis, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLong99() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLong100() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean101() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set102(String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set103(String str, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set104(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString105() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString106() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean107() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set108(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set109(final String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set110(final String str, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLong111() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @NonNull
    @Override
    public ServiceLevel getServiceLevel() {
        LOGGER.warn("Called on no-op account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean getBoolean112() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set113(final boolean isKnox, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set114(final long timeMillis) {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * The passed helper is ignored; getHelper() keeps returning the one built in the constructor.
     */
    @Override
    public void set115(@NonNull SyncStatus helper) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString116() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getInt117() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean118() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set119(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set120(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set121() {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * Returns null for any index i.
     */
    @Override
    public String getString122(int i) {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString123() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void set124(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set125(int code, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set126() {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString127() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString128() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false for every noteGuid.
     */
    @Override
    public boolean getBoolean129(String noteGuid) {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set130(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set131(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set132(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLong133() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean134() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set135(String id, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set136(long timeMillis) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set137(final int noteSize) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString138() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString139() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean140() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set141(String privilege) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set142(final long promotion, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set143(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBoolean144() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLong145() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean146() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set147(String accessToken, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set148(String userName) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set149(final long timeMillis, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString150() {
        LOGGER.warn("Called on np-op account info", null);
        return null;
    }

    @Override
    public long getLong151() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean152() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set153(final int webSessionCount, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set154(String name) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set155(int code) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBoolean156() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean getBoolean157() {
        LOGGER.warn("Called on np-op account info", null);
        return false;
    }

    @Override
    public String getString158() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean159() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set160(String id, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set161(String noteGuid, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set162(int code, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBoolean163() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getInt164() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @NonNull
    @Override
    public SyncStatus getHelper() {
        LOGGER.warn("Called on no-op account info", null);
        return helper;
    }

    @Override
    public boolean getBoolean165() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set166(String urlSchemes) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set167(long timeMillis, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set168(final long timeMillis) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBoolean169() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getString170() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLong171() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void set172(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set173(final String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set174(final String str, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set175() {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBoolean176() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLong177() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLong178() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean179() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set180(String secret) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set181(final long msgTime, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set182(final int size, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBoolean183() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLong184() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLong185() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean186() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set187(final String tagSyncStatus, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set188(final int assure, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set189(final String dateString, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBoolean190() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLong191() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getInt192() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean193() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set194(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set195(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set196(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBoolean197() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Declared to throw Exception but never does; it always returns 0.
     */
    @Override
    public long getLong198() throws Exception {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getString199() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean200() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set201(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set202(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set203(String value, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    protected void set204(final Context context) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString205() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString206() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean207() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set208(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set209(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set210(int code, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set211() {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString212() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean213() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set214(String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set215(String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set216(int source, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set217(@NonNull final MaintenanceTask task) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLong218() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getInt219() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns false for every version.
     */
    @Override
    public boolean getBoolean220(int version) {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set221(String str, boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set222(String str, boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set223(int version, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set224() {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * Returns null, so callers must check the result before using it.
     */
    @Override
    public LoginInfo getAccountInfoConfig() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean225() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set226(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set227(int source) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set228() {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * The one override that logs nothing, so callers can test for the no-op account without
     * producing a warning.
     */
    @Override
    public boolean isNoOp() {
        return true;
    }

    @NonNull
    @Override
    public String getEvernoteUrl() {
        LOGGER.warn("Called on no-op account info", null);
        return "https://evernote.com";
    }

    @Override
    public int getInt229() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean230() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set231(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set232(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set233(String value) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public boolean getBoolean234() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getString235() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString236() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void set237(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set238(final String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set239(int version, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString240() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getInt241() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean242() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns false for any user and newUser value; the user object is not read.
     */
    @Override
    public boolean getBoolean243(User user, boolean newUser) {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set244(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set245(boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLong246() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLong247() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLong248() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean249() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set250(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set251(String wnsChannel, long wnsChannelExpirationMillis) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set252(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString253() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns null like getServiceLevel89(); only getServiceLevel() is guaranteed non-null.
     */
    @Override
    public ServiceLevel getServiceLevel254() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString255() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean256() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set257(final String str, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set258(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set259(long time) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString260() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLong261() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getString262() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean263() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set264(String value) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set265(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set266(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getInt267() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getString268() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getString269() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean getBoolean270() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * All eleven arguments are ignored; only the warning is logged.
     */
    @Override
    public void set271(final int year,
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
        LOGGER.warn("Called on no-op account info", null);

    }

    @Override
    public void set272(String dateString, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set273(int serviceLevel, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getInt274() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0 for every ordering string, including null.
     */
    @Override
    public int getInt275(String ordering) {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @NonNull
    @Override
    public String getString276() {
        LOGGER.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public boolean getBoolean277() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set278(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set279(int code) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set280(String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString281() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getInt282() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getString283() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns false for every noteGuid, like getBoolean129().
     */
    @Override
    public boolean getBoolean284(String noteGuid) {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set285(@NonNull final MaintenanceTask task) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set286(int code, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set287(String str, boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getInt288() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getInt289() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getString290() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void set291() {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set292(final String instanceId, int retryNumber) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set293(final String instanceId, final boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set294(final String instanceId) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public String getString295() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getInt296() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getString297() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * As with set47, the listener is never stored, so it will receive no change callbacks.
     */
    @Override
    public void set298(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set299(String userName) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set300(long startDate) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set301(String str, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public int getInt302() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getInt303() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getString304() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The byte array is ignored, and its contents are neither copied nor kept.
     */
    @Override
    public void set305(byte[] bytes) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set306(int version, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set307(String username, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Nullable
    @Override
    public String getString308() {
        LOGGER.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getInt309() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean310() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set311(long time, boolean commit) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set312(boolean z, boolean z2) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set313(String secret) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set314(String str, boolean z) {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * Returns an empty string rather than null, like getString8().
     */
    @Override
    public String getString315() {
        LOGGER.warn("Called on no-op account info", null);
        return "";
    }

    @Override
    public int getInt316() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean317() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set318(String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set319(String url) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set320(long start, long end) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set321(long count) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public long getLong322() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getInt323() {
        LOGGER.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean getBoolean324() {
        LOGGER.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void set325(String name) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set326(boolean empty) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set327(long start, long end, boolean passed) {
        LOGGER.warn("Called on no-op account info", null);
    }

    @Override
    public void set328(String str) {
        LOGGER.warn("Called on no-op account info", null);
    }

    /**
     * Returns false without logging, so it can be polled freely.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Returns a new zero-length array on each call, never null, and logs nothing.
     */
    @Override
    public byte[] getEmptyBytes() {
        return new byte[] {};
    }


    /**
     * Returns null without logging, unlike the other string getters.
     */
    @Override
    public String getString329() {
        return null;
    }

    /**
     * The argument is ignored, and unlike the other setters nothing is logged.
     */
    @Override
    public void set330(UserPhone userPhone) {

    }
}
