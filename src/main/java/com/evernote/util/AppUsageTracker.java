/*
 * Counts usage sessions per login (keyed by LoginInfo) and per app package name, at most one per
 * 15-minute wall-clock block, and keeps the counts in SharedPreferences as one JSON string.
 * initialize must run first: it picks the preferences file, migrates the stored string from the
 * default preferences if it is found there, and loads the entries into the two maps. recordLogin
 * and recordAppEvent create an entry on first use and pass it to updateSession. updateSession
 * counts the session, stamps the block and calls persist, which rewrites the whole JSON. The
 * getters read the counts, and the reset methods clear them and persist.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.abtest.ExperimentManager;
import com.evernote.client.login.LoginInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUsageTracker
{

    /**
     * Static, so all instances share it. Only recordLogin sets it, to the current epoch
     * milliseconds, and isNewSessionDue compares it with the start of today. Zero means no login
     * has been recorded since the process started.
     */
    private static long lastActivityTime = 0;

    /**
     * Null until initialize assigns it, so initialize must come before any call that reaches
     * loadSessions or persist.
     */
    protected SharedPreferences prefs;
    /**
     * Keys come either from account session info (recordLogin) or from rebuilt LoginInfo objects
     * that hold only username and host (loadLoginSession).
     */
    protected Map<LoginInfo, SessionInfo> loginSessions = new HashMap<LoginInfo, SessionInfo>();
    /**
     * Keyed by package name. Every public method that takes a name rejects an empty one,
     * loadAppSession rejects it too, and persist skips it.
     */
    protected Map<String, SessionInfo>    appSessions   = new HashMap<String, SessionInfo>();

    // hide the constructor
    protected AppUsageTracker()
    {}

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that happen once.
     */
    static class SingletonHolder
    {
        static AppUsageTracker instance = new AppUsageTracker();
    }

    public static AppUsageTracker getInstance()
    {
        return SingletonHolder.instance;
    }

    /**
     * Mutable counter for one login or app: the number of counted sessions and the 15-minute block
     * index of the last one.
     */
    protected static class SessionInfo
    {
        // time of interval that last session happened( i.e. number of 15 minute blocks)
        private long lastInterval = 0L;

        public SessionInfo()
        {
            // Starts at count 0 and block 0, the same as the explicit (0, 0) used when recordLogin
            // or recordAppEvent creates a new entry.
            this(0, 0L);
        }

        /**
         * @param sessionCount number of sessions counted
         * @param lastInterval interval that this session happened (number of 15 minute blocks from epoch)
         */
        public SessionInfo(int sessionCount, long lastInterval)
        {
            this.count = sessionCount;
            this.lastInterval = lastInterval;
        }

        // number of sessions counted
        private int count = 0;

        public long getLastInterval()
        {
            return lastInterval;
        }

        public int getCount()
        {
            return count;
        }

        /**
         * In the shown code, only updateSession calls this, after it checks that the block
         * changed.
         */
        public void increment()
        {
            count++;
        }

        /**
         * Clears only the count and keeps lastInterval. Example: after counting in block 1000 and
         * resetting, another event in block 1000 leaves the count at 0; the next count comes in
         * block 1001.
         */
        public void reset()
        {
            count = 0;
        }

        public void setLastInterval(long interval)
        {
            lastInterval = interval;
        }
    }

    /**
     * Writes exactly the keys that loadLoginSession reads back, and "Type" = "Login" sends the
     * entry to loadLoginSession on load.
     */
    private JSONObject toLoginJson(LoginInfo loginInfo, SessionInfo sessionInfo) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("Type", "Login");
        json.put("LoginHost", loginInfo.getServiceHost());
        json.put("LoginUsername", loginInfo.getUsername());
        json.put("SessionCount", sessionInfo.getCount());
        json.put("SessionLastInterval", sessionInfo.getLastInterval());
        return json;
    }

    /**
     * Reads app entries written by persist. A missing key throws JSONException, which loadSessions
     * catches for that entry alone.
     */
    private boolean loadAppSession(JSONObject sessionJson) throws JSONException
    {
        String appPackageName = sessionJson.getString("AppPackageName");
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "loadAppSession() - appPackageName is empty");
            return false;
        }
        int sessionCount = sessionJson.getInt("SessionCount");
        long lastSessionInterval = sessionJson.getInt("SessionLastInterval");

        Log.d("EDAMUsage", "found session for app=" + appPackageName);
        // A later stored entry with the same package name replaces an earlier one.
        appSessions.put(appPackageName, new SessionInfo(sessionCount, lastSessionInterval));
        return true;
    }

    /**
     * The rebuilt LoginInfo carries only username and host; the other constructor arguments are
     * false, null or 0. getString throws for a missing key, so a missing field ends in
     * loadSessions' per-entry catch.
     */
    private boolean loadLoginSession(JSONObject sessionJson) throws JSONException
    {
        String loginUsername = sessionJson.getString("LoginUsername");
        String loginHost = sessionJson.getString("LoginHost");
        if (loginHost == null || loginUsername == null) {
            Log.e("EDAMUsage", "load() - loginHost or loginUsername is null - host=" + loginHost + " username=" + loginUsername);
            return false;
        }

        LoginInfo loginInfo = new LoginInfo(false, loginUsername, null, loginHost, null, null, 0);
        int sessionCount = sessionJson.getInt("SessionCount");
        long lastSessionInterval = sessionJson.getInt("SessionLastInterval");

        loginSessions.put(loginInfo, new SessionInfo(sessionCount, lastSessionInterval));
        return true;
    }

    /**
     * Counts a session only when the current 15-minute block differs from the stored one, then
     * increments, stores the block and persists all state. For a login session, it also refreshes
     * the account's avatar store and updates the split test from the Tag Manager data layer before
     * counting. App events pass a null account, so they skip that step.
     */
    private void updateSession(SessionInfo session, @Nullable AbstractAccount account)
    {
        // count a session once per 15 minute block
        long nextInterval = System.currentTimeMillis() / (1000L * 60L * 15L);
        // Example: 15 minutes is 900,000 ms, so a call at 1,800,000 ms and one at 2,699,999 ms
        // both fall in block 2, and the second call changes nothing.
        if (nextInterval != session.getLastInterval()) {
            Context context = Evernote.getAppContext();
            if (null != account) {
                AppAccountInfo accountInfo = account.getSessionInfo();
                LoginInfo loginInfo = accountInfo.getLoginInfo();
                if (null != loginInfo) {
                    SessionInfo loginSession = loginSessions.get(loginInfo);
                    // Identity comparison: the extra work runs only when the passed session is the
                    // same object stored in the map for this account's login.
                    if (session == loginSession) {
                        account.getAvatarStore().refresh();
                        ExperimentManager.getSplitTest().update(com.google.android.gms.tagmanager.TagManager.getInstance(context).getDataLayer());
                    }
                }
            }
            // Each counted session persists right away, rewriting the JSON for every login and
            // app.
            session.increment(); // increment count
            session.setLastInterval(nextInterval);
            persist();
        }
    }

    /**
     * Counts a session for the package unless one was already counted in the current 15-minute
     * block. Any exception is logged and swallowed.
     */
    public void recordAppEvent(String appPackageName)
    {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "event() appPackageName is empty");
            return;
        }

        try {

            SessionInfo appSession = appSessions.get(appPackageName);
            if (appSession == null) {
                // A new entry starts at block 0, which differs from any current block, so the
                // first event for a package is always counted.
                appSession = new SessionInfo(0, 0);
                appSessions.put(appPackageName, appSession);
            }
            updateSession(appSession, null);

        } catch (Exception e) {
            Log.e("EDAMUsage", "", e);
        }
    }

    /**
     * Returns 0 for a login with no entry; the lookup uses LoginInfo's equals and hashCode through
     * the HashMap.
     */
    public int getLoginSessionCount(LoginInfo loginInfo)
    {
        SessionInfo session = loginSessions.get(loginInfo);
        return session == null ? 0 : session.getCount();
    }

    public int getAppSessionCount(String appPackageName)
    {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "getSessionCount() appPackageName is empty");
            return 0;
        }
        SessionInfo session = appSessions.get(appPackageName);
        return session == null ? 0 : session.getCount();
    }

    /**
     * True when a login was recorded in this process at or after the start of today, as TimeUtils
     * reports it, and always false when the usageNoUserInteraction test pref is on. Example:
     * lastActivityTime 0 (no login yet) lies before any start of day, so the result is false.
     */
    public boolean isNewSessionDue()
    {
        if (AppPrefs.TestPrefs.usageNoUserInteraction.value()) {
            return false;
        }
        return lastActivityTime >= TimeUtils.getStartOfToday();
    }

    /**
     * During migration the order matters. Sessions are loaded while prefs points at the default
     * preferences, then prefs is switched so persist writes to the private "EDAMUsage" file, and
     * only after that is the old key removed. If the old string yields no entries, persist writes
     * nothing and the old key is still removed.
     */
    public void initialize(Context context)
    {
        // check for migrate from default prefs
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (appPrefs.contains("AndroidEDAMUsage")) {
            prefs = appPrefs;
            loadSessions();

            // migrate to 2
            prefs = context.getSharedPreferences("EDAMUsage", Context.MODE_PRIVATE);
            persist();

            // remove old
            appPrefs.edit().remove("AndroidEDAMUsage").apply();
        } else {
            // Once the old key is gone, every later run takes this branch.
            prefs = context.getSharedPreferences("EDAMUsage", Context.MODE_PRIVATE);
            loadSessions();
        }
    }

    /**
     * Adds entries without clearing the maps, so entries already there stay unless a stored entry
     * has the same key. Each entry is parsed in its own try, so a bad one is logged and skipped
     * while the rest load. A malformed root or a missing "SessionInfos" is caught by the outer
     * try, and nothing loads.
     */
    protected void loadSessions()
    {
        String sessionsJsonString = prefs.getString("AndroidEDAMUsage", null);
        if (sessionsJsonString != null) {
            try {
                JSONArray sessionJsonArray;
                JSONObject root = new JSONObject(sessionsJsonString);
                // The version is read and ignored, so stored data without it loads the same way.
                try {
                    root.getInt("Version");
                } catch (JSONException jsone) {
                    // version is optional
                }
                sessionJsonArray = root.getJSONArray("SessionInfos");

                if (sessionJsonArray == null) {
                    Log.w("EDAMUsage", "load() - Session array is null");
                } else {
                    int count = sessionJsonArray.length();
                    for (int i = 0; i < count; i++) {
                        try {
                            JSONObject sessionJson = sessionJsonArray.getJSONObject(i);
                            if (sessionJson != null) {
                                String type;
                                try {
                                    // Entries without "Type" are treated as logins, and any type
                                    // other than "Login" is read as an app entry.
                                    type = sessionJson.getString("Type");
                                } catch (Exception e) {
                                    type = "Login";
                                }
                                if (type.equals("Login")) {
                                    loadLoginSession(sessionJson);
                                } else {
                                    loadAppSession(sessionJson);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EDAMUsage", "Error parsing session entry", e);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("EDAMUsage", "load() - Error while loading persisted session data", e);
            }
        }
    }

    /**
     * Sets the activity time before the block check, so the timestamp moves even when this block
     * was already counted. A null account or missing login info is ignored. Exceptions, such as a
     * null session info, are logged.
     */
    public void recordLogin(AbstractAccount account)
    {
        if (account == null) {
            return;
        }
        try {
            LoginInfo loginInfo = account.getSessionInfo().getLoginInfo();
            if (loginInfo == null) {
                return;
            }
            lastActivityTime = System.currentTimeMillis();

            SessionInfo loginSession = loginSessions.get(loginInfo);
            if (loginSession == null) {
                loginSession = new SessionInfo(0, 0);
                loginSessions.put(loginInfo, loginSession);
            }
            updateSession(loginSession, account);

        } catch (Exception e) {
            Log.e("EDAMUsage", "", e);
        }
    }

    /**
     * Serializes every login and app entry into one JSON object holding Version 2 and a
     * "SessionInfos" array. It stores the result under "AndroidEDAMUsage" with apply(), which
     * writes asynchronously. When both maps are empty nothing is written, so an earlier stored
     * string stays.
     */
    protected void persist()
    {
        if (!loginSessions.isEmpty() || !appSessions.isEmpty()) {
            try {
                JSONObject root = new JSONObject();
                root.put("Version", 2);
                root.put("SessionInfos", new JSONArray());
                // Iterates over a copy of the entry set, so the loop walks a snapshot of the map.
                Set<Map.Entry<LoginInfo, SessionInfo>> loginEntries = new HashSet<Map.Entry<LoginInfo, SessionInfo>>(loginSessions.entrySet());
                for (Map.Entry<LoginInfo, SessionInfo> entry : loginEntries) {
                    try {
                        LoginInfo loginInfo = entry.getKey();
                        SessionInfo loginSession = entry.getValue();
                        if (loginInfo == null) {
                            Log.e("EDAMUsage", "loginInfo is null");
                            continue;
                        }
                        if (loginSession == null) {
                            Log.e("EDAMUsage", "sessionInfo is null");
                            continue;
                        }
                        // accumulate appends to the JSONArray already under "SessionInfos", so
                        // login and app entries build up in that one array.
                        root.accumulate("SessionInfos", toLoginJson(loginInfo, loginSession));
                    } catch (Exception e) {
                        Log.e("EDAMUsage", "persist() - Error while creating JSON for session - " + entry.getKey());
                    }
                }

                Set<Map.Entry<String, SessionInfo>> appEntries = new HashSet<Map.Entry<String, SessionInfo>>(appSessions.entrySet());
                for (Map.Entry<String, SessionInfo> appEntry : appEntries) {
                    try {
                        String appPackageName = appEntry.getKey();
                        SessionInfo appSession = appEntry.getValue();
                        if (TextUtils.isEmpty(appPackageName)) {
                            Log.e("EDAMUsage", "appPackageName is empty");
                            continue;
                        }
                        if (appSession == null) {
                            Log.e("EDAMUsage", "sessionInfo is null");
                            continue;
                        }
                        JSONObject sessionJson = new JSONObject();
                        sessionJson.put("Type", "App");
                        sessionJson.put("AppPackageName", appPackageName);
                        sessionJson.put("SessionCount", appSession.getCount());
                        sessionJson.put("SessionLastInterval", appSession.getLastInterval());
                        root.accumulate("SessionInfos", sessionJson);
                    } catch (Exception e) {
                        Log.e("EDAMUsage", "persist() - Error while creating JSON for session - " + appEntry.getKey());
                    }
                }

                prefs.edit().putString("AndroidEDAMUsage", root.toString()).apply();
            } catch (Exception e) {
                Log.e("EDAMUsage", "Exception while persisting session info", e);
            }
        }
    }

    /**
     * Only an existing entry is reset and persisted; an unknown login changes nothing.
     */
    public void resetLoginSession(LoginInfo loginInfo)
    {
        SessionInfo loginSession = loginSessions.get(loginInfo);
        if (loginSession != null) {
            loginSession.reset();
            persist();
        }
    }

    public void resetAppSession(String appPackageName)
    {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "reset() appPackageName is empty");
            return;
        }
        Log.d("EDAMUsage", "reset() app=" + appPackageName);
        SessionInfo appSession = appSessions.get(appPackageName);
        if (appSession != null) {
            appSession.reset();
            persist();
        }
    }

}
