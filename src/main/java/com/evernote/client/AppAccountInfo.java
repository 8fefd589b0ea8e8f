package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.login.LoginInfo;
import com.evernote.PrefKey;
import com.evernote.ValueType;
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
    protected LoginInfo authInfo = null;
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
     * Package-private so only code in this package can attach the owning account.
     */
    final void setAccount(@NonNull final AbstractAccount account) {
        this.mAccount = account;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Uses the platform line separator so each debug pair prints on its own line.
        final String lineSep = System.getProperty("line.separator");
        sb.append("AppAccountInfo {").append(lineSep);
        // Output is as long as the subclass's debug pair list; an empty list prints just the
        // braces.
        for (final Pair<String, String> f: getDebugPairs()) {
            sb.append("  ").append(f.first).append("=").append(f.second).append(lineSep);
        }
        sb.append("}");
        return sb.toString();
    }

    public abstract int A();

    public abstract String A0();

    public abstract boolean A1();

    public abstract void A2(String url, boolean isApi);

    public abstract void A3(boolean flag, boolean isApi);

    public abstract void A4(long startTime, boolean isApi);

    public abstract void A5(String path, boolean isApi);

    public abstract String B();

    public abstract long B0();

    public abstract boolean B1();

    public abstract void B2(int value, boolean isApi);

    public abstract void B3(String userName);

    public abstract void B4(com.evernote.y.h.b1 serviceLevel, boolean isApi);

    public abstract void B5(String value, boolean isApi);

    public abstract long C();

    public abstract long C0(String key);

    public abstract boolean C1();

    public abstract void C2(int value, boolean isApi);

    public abstract void C3(boolean flag);

    public abstract void C5(String url, boolean isApi);

    public abstract String D();

    public abstract String D0();

    public abstract boolean D1();

    protected abstract void D2(String value, boolean isApi);

    public abstract void D3(boolean b);

    public abstract void D4(int userId);

    public abstract void D5(String url, boolean isApi);

    public abstract int E();

    public abstract long E0();

    public abstract boolean E1();

    public abstract void E2(String userName, int sysDbCode, boolean isApi);

    public abstract void E3(boolean b);

    public abstract void E4(String... keys);

    public abstract void E5(boolean couldUseMultiPurposeLinkUrls, boolean isApi);

    public abstract String F();

    public abstract long F0();

    public abstract boolean F1();

    public abstract void F2(boolean value);

    public abstract void F3(boolean b, boolean isApi);

    public abstract void F4(long value, boolean isApi);

    public abstract void F5(boolean b, boolean isApi);

    @NonNull
    public abstract String G();

    public abstract String G0();

    public abstract boolean G1();

    public abstract void G2(int doNotDisplay);

    public abstract void G3(boolean value, boolean isApi);

    public abstract void G4(String value, boolean isApi);

    public abstract void G5(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract String H();

    public abstract boolean H1(@NonNull MaintenanceTask task);

    public abstract void H2(int value, boolean isApi);

    public abstract void H3(boolean flag, boolean isApi);

    public abstract void H4(com.evernote.y.h.b1 level, boolean isApi);

    public abstract String I();

    public abstract int I0();

    public abstract boolean I1();

    public abstract void I2(String version, boolean isApi);

    public abstract void I3(boolean flag, boolean isApi);

    public abstract void I4(String value, boolean isApi);

    public abstract int J();

    @Nullable
    public abstract SharedPreferences J0();

    public abstract boolean J1();

    public abstract void J2(String value);

    public abstract void J3(boolean b, boolean isApi);

    public abstract void J4(boolean b);

    public abstract String K();

    public abstract String K0();

    public abstract boolean K1();

    public abstract void K2(long cacheTime);

    public abstract void K3(boolean b);

    public abstract void K4(boolean b);

    public abstract String L();

    public abstract long L0();

    public abstract boolean L1();

    public abstract void L2(com.evernote.y.h.i_2 role);

    public abstract void L3(boolean b);

    public abstract void L4(String linkedNotebookGuid, boolean isApi);

    public abstract String M();

    public abstract long M0();

    public abstract boolean M1();

    public abstract void M2(String value);

    public abstract void M3(boolean flag);

    public abstract void M4(boolean b);

    public abstract String N();

    public abstract long N0();

    public abstract boolean N1();

    public abstract void N2(long value);

    public abstract void N3(boolean value, boolean isApi);

    public abstract void N4(boolean value, boolean isApi);

    public abstract String O();

    public abstract com.evernote.y.h.b1 O0();

    public abstract boolean O1();

    public abstract void O2(String lastViewedFile, boolean isApi);

    public abstract void O3(int flags, boolean isApi);

    public abstract void O4(boolean flag, boolean isApi);

    public abstract long P();

    public abstract List<Pair<String, String>> getDebugPairs();

    public abstract boolean P1();

    public abstract void P2(int value);

    public abstract void P3(String name);

    public abstract void P4(long bits, boolean isApi);

    public abstract long Q();

    public abstract long Q0();

    public abstract boolean Q1();

    public abstract void Q2(String username);

    public abstract void Q3(String lastSelectedFile, boolean isApi);

    public abstract void Q4(long updateSeq, boolean isApi);

    public abstract String R();

    public abstract String R0();

    public abstract boolean R1();

    public abstract void R2(boolean b);

    public abstract void R3(String encoded);

    public abstract void R4(String value, boolean isApi);

    public abstract long S();

    @NonNull
    public abstract com.evernote.y.h.b1 S0();

    public abstract boolean S1();

    public abstract void S2(boolean lowerThumbnails, boolean isApi);

    public abstract void S3(long tsms);

    public abstract void S4(@NonNull SyncStatus statusInfo);

    public abstract String T();

    public abstract int T0();

    public abstract boolean T1();

    public abstract void T2(boolean sync, boolean isApi);

    public abstract void T3(long hash, boolean isApi);

    public abstract void T4();

    public abstract String U(int index);

    public abstract String U0();

    public abstract boolean U1();

    public abstract void U2(boolean big, boolean isApi);

    public abstract void U3(int buildVersion, boolean isApi);

    public abstract void U4();

    public abstract String V();

    public abstract String V0();

    public abstract boolean V1(String key);

    public abstract void V2(boolean b);

    public abstract void V3(long time, boolean isApi);

    public abstract void V4(boolean value, boolean isApi);

    public abstract byte[] W();

    public abstract long W0();

    public abstract boolean W1();

    public abstract void W2(String key, boolean isApi);

    public abstract void W3(long time);

    public abstract void W4(int value);

    public abstract String X();

    public abstract String X0();

    public abstract boolean X1();

    public abstract void X2(String value);

    public abstract void X3(long timeMillis, boolean isApi);

    public abstract void X4(long value, boolean isApi);

    public abstract boolean Y();

    public abstract long Y0();

    public abstract boolean Y1();

    public abstract void Y2(String key, boolean isApi);

    public abstract void Y3(String value);

    public abstract void Y4(long userId, boolean isApi);

    public abstract String Z();

    public abstract long Z0();

    public abstract boolean Z1();

    public abstract void Z2(int value, boolean isApi);

    public abstract void Z3(String value);

    public abstract void Z4(int groupCount);

    public abstract boolean a();

    public abstract boolean a0();

    public abstract String a1();

    public abstract boolean a2();

    public abstract void a3(String forwardEmail, boolean isApi);

    public abstract void a4(String buildVersion, boolean isApi);

    public abstract void a5(int value, boolean isApi);

    public abstract boolean b();

    public abstract int b0();

    @NonNull
    public abstract SyncStatus b1();

    public abstract boolean b2();

    public abstract void b3(String token);

    public abstract void b4(long version, boolean isApi);

    public abstract void b5(long value);

    public abstract boolean c();

    public abstract String c0();

    public abstract long c1();

    public abstract void c2(boolean flag, boolean isApi);

    public abstract void c3(String value);

    public abstract void c4(String value, boolean isApi);

    public abstract void c5();

    public abstract boolean d();

    public abstract long d0();

    public abstract long d1();

    public abstract boolean d2();

    public abstract void d3(String value);

    public abstract void d4(long timeNanos, boolean isApi);

    public abstract void d5(int value, boolean isApi);

    public abstract boolean e();

    public abstract long e0();

    public abstract long e1();

    public abstract boolean e2();

    public abstract void e3(String list, boolean isApi);

    public abstract void e4(int value, boolean isApi);

    public abstract void e5(String tel, boolean isApi);

    public abstract boolean f();

    public abstract long f0();

    public abstract int f1();

    public abstract boolean f2();

    public abstract void f3(long value);

    public abstract void f4(boolean untried, boolean isApi);

    public abstract void f5(boolean b);

    public abstract boolean g();

    /**
     * Declared for worker threads and may throw, so callers must not run it on the main thread and
     * must handle the exception.
     */
    @WorkerThread
    public abstract long g0() throws Exception;

    public abstract String g1();

    public abstract boolean g2();

    public abstract void g3(long time);

    public abstract void g4(long timestamp, boolean isApi);

    public abstract void g5(String path, boolean isApi);

    protected abstract void h(Context context);

    public abstract String h0();

    public abstract String h1();

    public abstract boolean h2();

    public abstract void h3(boolean b);

    public abstract void h4(boolean value, boolean isApi);

    public abstract void h5(int value, boolean isApi);

    public abstract void i();

    public abstract String i0();

    public abstract boolean i2();

    public abstract void i3(String username);

    public abstract void i4(String featureCode);

    public abstract void i5(int value, boolean isApi);

    public abstract void j(@NonNull MaintenanceTask task);

    public abstract long j0();

    public abstract int j1();

    public abstract boolean j2(int buildVersion);

    public abstract void j3(String value, boolean isApi);

    public abstract void j4(String buildDate, boolean isApi);

    public abstract void j5(int value, boolean isApi);

    public abstract void k();

    public abstract LoginInfo k0();

    public abstract String k1();

    public abstract boolean isMigratedToBob();

    public abstract void k3(long timeMillis);

    public abstract void k4(int value);

    public abstract void k5(com.evernote.y.h.t1 phone);

    public abstract void l();

    @NonNull
    public abstract String l0();

    public abstract int l1();

    public abstract boolean l2();

    public abstract void l3(boolean b);

    public abstract void l4(long timestamp);

    public abstract void l5(String value);

    public abstract boolean m();

    public abstract String m0();

    public abstract String m1();

    public abstract boolean m2();

    public abstract void m3(boolean flag, boolean isApi);

    public abstract void m4(String key);

    public abstract void m5(int value, boolean isApi);

    public abstract String n0();

    public abstract int n1();

    public abstract boolean n2();

    public abstract boolean n3(com.evernote.y.h.p1 user, boolean isApi);

    public abstract void n4(long value);

    public abstract void n5(boolean b);

    public abstract long o();

    public abstract long o0();

    public abstract long o1();

    public abstract boolean o2();

    public abstract void o3(boolean b, boolean isApi);

    public abstract void o4(String guid, long updateSequenceNum);

    public abstract void o5(boolean value, boolean isApi);

    public abstract String p();

    public abstract com.evernote.y.h.b1 p0();

    public abstract String p1();

    public abstract boolean p2();

    public abstract void p3(String lastSearch, boolean isApi);

    public abstract void p4(long updateCount);

    public abstract void p5(long date);

    @Nullable
    public abstract String q();

    public abstract long q0();

    public abstract String q1();

    public abstract boolean q2();

    @Deprecated
    public abstract void q3(String value);

    public abstract void q4(long buildDate, boolean isApi);

    public abstract void q5(long offset, boolean isApi);

    public abstract int r();

    public abstract String r0();

    public abstract String r1();

    public abstract boolean r2();

    public abstract void r3(int syncStateUpdateCount, int syncStateUpdateTime,
                            int syncStateFullSyncBefore, int syncStateTime,
                            int syncStateUploaded, int syncStateMaxTime, int syncStateMaxUSN, int lastUSN,
                            int snippetsRemaining, int paymentStatus, int sofaErrors);

    public abstract void r4(String hash, boolean isApi);

    public abstract void r5(int value, boolean isApi);

    public abstract int s();

    public abstract int s0(String key);

    @NonNull
    public abstract String s1();

    public abstract boolean s2();

    public abstract void s3(boolean leftDetails, boolean isApi);

    public abstract void s4(int value);

    public abstract void s5(String key);

    public abstract String t();

    public abstract int t0();

    public abstract String t1();

    public abstract boolean t2(String key);

    public abstract void t3(@NonNull MaintenanceTask task);

    public abstract void t4(int value, boolean isApi);

    public abstract void t5(String path, boolean isApi);

    public abstract int u();

    public abstract int u0();

    public abstract String u1();

    public abstract void u2();

    public abstract void u3(String peer, int peerPrivilegeLevel);

    public abstract void u4(String value, boolean isApi);

    public abstract void u5(String value);

    public abstract String v();

    public abstract int v0();

    public abstract String v1();

    public abstract void v2(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract void v3(String value);

    public abstract void v4(long timestamp);

    public abstract void v5(String path, boolean isApi);

    public abstract int w();

    public abstract int w0();

    public abstract String w1();

    public abstract void w3(byte[] bytes);

    public abstract void w4(int propCode, boolean isApi);

    public abstract void w5(String key, boolean isApi);

    @Nullable
    public abstract String x();

    public abstract int x0();

    public abstract boolean x1();

    public abstract void x2(long userId, boolean isApi);

    public abstract void x3(boolean leftReference, boolean isApi);

    public abstract void x4(String value);

    public abstract void x5(String key, boolean isApi);

    public abstract String y();

    public abstract int y0();

    public abstract boolean y1();

    public abstract void y2(String apiUrlPrefix);

    public abstract void y3(String value);

    public abstract void y4(long first, long second);

    public abstract void y5(long value);

    public abstract long z();

    public abstract int z0();

    public abstract boolean z1();

    public abstract void z2(String value);

    public abstract void z3(boolean value);

    public abstract void z4(long first, long second, boolean isApi);

    public abstract void z5(String value);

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
}
