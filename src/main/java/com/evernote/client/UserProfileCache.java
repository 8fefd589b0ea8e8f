/*
 * Serves business user profiles by user id from an in-memory LRU cache of up to 300 entries,
 * backed by the account's user_profile table. It refreshes that table from the business user store
 * at most once per SYNC_INTERVAL. getProfile checks the cache, then reads the row through
 * getProfileInDB and caches what it finds; rows for users outside the business yield null.
 * syncUserProfiles lists the business's users and marks rows for users no longer listed as outside
 * the business. It also evicts cached photos whose timestamps changed, replaces every listed
 * user's row, and evicts those ids from the cache so the next read reloads them.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.account.UserProfile;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that caches user profiles read from the local database and syncs the profiles
 * of business users into it.
 */
public enum  UserProfileCache {

    INSTANCE;

    /**
     * Order matters: getProfileInDB reads by index, so index 7 is same_business and indexes 1 to 6
     * are name through photo_url.
     */
    private static final String[] PROFILE_COLUMNS = {"user_id", "name", "email", "username", "time_joined",
            "photo_last_updated", "photo_url", "same_business"};

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(UserProfileCache.class);

    // the interval between syncs of user profiles
    private static final long SYNC_INTERVAL = TimeUtils.hoursToMillis(1);
    /**
     * getProfile returns null for a cache entry that is this exact object, compared with ==.
     */
    private static final UserProfile EMPTY_PROFILE = new UserProfile();

    /**
     * Keyed by user id. LruCache evicts the least recently used entry beyond 300.
     */
    private LruCache<Integer, UserProfile> userProfileCache = new LruCache<Integer, UserProfile>(300);

    private UserProfileCache() {
    }

    public static UserProfileCache getInstance() {
        return INSTANCE;
    }

    /**
     * A missing row returns null, while a row whose same_business is not 1 throws
     * NotSameBusinessException. Other database errors propagate to the caller.
     */
    public static UserProfile getProfileInDB(@NonNull AbstractAccount account, int userId) throws Exception {
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("user_profile", PROFILE_COLUMNS, "user_id=?", new String[]{
                    String.valueOf(userId)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Only the value 1 counts as the same business; 0 or any other value throws.
                boolean sameBusiness = (1 == cursor.getInt(7));
                if (sameBusiness) {
                    UserProfile profile = new UserProfile();
                    profile.setName(cursor.getString(1));
                    profile.setEmail(cursor.getString(2));
                    profile.setUsername(cursor.getString(3));
                    profile.setJoined(cursor.getLong(4));
                    profile.setPhotoLastUpdated(cursor.getLong(5));
                    profile.setPhotoUrl(cursor.getString(6));

                    return profile;
                } else {
                    throw new NotSameBusinessException();
                }
            }

            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Null when the profile is missing, outside the business or failed to load.
     */
    public String getPhotoUrl(@NonNull AbstractAccount account, int userId) {
        UserProfile profile = getProfile(account, userId);
        return profile != null ? profile.getPhotoUrl() : null;
    }

    public UserProfile getProfile(@NonNull AbstractAccount account, int userId) {
        UserProfile profile = userProfileCache.get(userId);
        if (profile != null) {
            return EMPTY_PROFILE == profile ? null : profile;
        }

        try {
            // Misses are not cached, so a missing or non-business row is looked up in the database
            // on every call.
            profile = getProfileInDB(account, userId);
            if (profile != null) {
                userProfileCache.put(userId, profile);
            }
        } catch (NotSameBusinessException e) {
            // Non-business rows are reported as null without logging.
            return null;
        } catch (Exception e) {
            // Other failures are logged; profile is still null from the cache miss, so null is
            // returned.
            LOGGER.error("Failed to fetch URL in DB", e);
        }

        return profile;
    }

    public void invalidateEntry(int userId) {
        // The next getProfile for this id reads the database again.
        userProfileCache.remove(userId);
    }

    public void syncUserProfiles(@NonNull AbstractAccount account) throws Exception {

        // if the timestamp is past sync interval, sync up the user profiles
        if (System.currentTimeMillis() > account.getSettings().lastUserProfileSyncMs.value() + SYNC_INTERVAL) {

            // Concurrent syncs run one after another on the singleton's monitor.
            synchronized (this) {
                // Non-business accounts skip the fetch but still get the timestamp updated below,
                // so they are not checked again until the interval passes.
                if (account.getSessionInfo().isBusinessUser()) {
                    SQLiteDatabase db = account.getDatabase().getWritableDatabase();

                    BusinessSession bsession = EvernoteService.getSession2(Evernote.getAppContext(),
                            account.getSessionInfo()).getBusinessSession(Evernote.getAppContext());
                    // The users returned here are the ones treated as in the same business for the
                    // rest of the sync.
                    List<UserProfile> profiles = bsession.getUserStoreClient().listBusinessUsers(
                            bsession.getAuthenticationToken(), null);

                    // make a map for easy look-up
                    Map<Integer, UserProfile> profileMap = new HashMap<Integer, UserProfile>(profiles.size());
                    for (UserProfile profile : profiles) {
                        profile.getId();
                        // A duplicate id keeps the last profile with that id in the list.
                        profileMap.put(profile.getId(), profile);
                    }

                    Cursor cursor = null;
                    try {
                        // All updates and replaces commit together. Without
                        // setTransactionSuccessful, the endTransaction in finally rolls them back.
                        db.beginTransaction();
                        ContentValues values = new ContentValues();

                        /**
                         * Mark users that are no longer in the business. Or invalidate URLs that have
                         * updates.
                         **/
                        cursor = db.query("user_profile", new String[]{"user_id", "same_business",
                                "photo_last_updated", "photo_url"}, null/*selection*/, null/*selectionArgs*/,
                                null/*groupby*/, null/*having*/, null/*orderBy*/);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                int userId = cursor.getInt(0);
                                boolean sameBusiness = (1 == cursor.getInt(1));
                                long photoLastUpdated = cursor.getLong(2);
                                String photoUrl = cursor.getString(3);

                                UserProfile profile = profileMap.get(userId);

                                // User is no longer with the same business.
                                if (sameBusiness && null == profile) {
                                    // Row flagged as same business whose user is no longer listed.
                                    // The flag is cleared, so getProfileInDB throws
                                    // NotSameBusinessException for it from now on.
                                    values.clear();
                                    values.put("same_business", 0);
                                    db.update("user_profile", values, "user_id=?", new String[]{
                                            String.valueOf(userId)});
                                    UserProfileCache.getInstance().invalidateEntry(userId);
                                } else if (null != profile) {

                                    // also invalidate when the photo timestamp is 0
                                    long photoTimestamp = profile.getPhotoLastUpdated();
                                    // Example: stored 100 and listed 200, or listed 0, with a
                                    // non-empty photo_url evicts that URL from the account's photo
                                    // cache.
                                    if ((photoTimestamp > photoLastUpdated || photoTimestamp == 0) &&
                                            !TextUtils.isEmpty(photoUrl)) {
                                        account.getPhotoCache().invalidate(photoUrl);
                                    }
                                }
                            } while (cursor.moveToNext());
                        }

                        // Releases the query's cursor before the replace loop starts.
                        if (null != cursor) {
                            cursor.close();
                        }

                        /** Replace any existing users to update **/
                        for (UserProfile profile : profiles) {
                            values.clear();
                            values.put("user_id", profile.getId());
                            values.put("name", profile.getName());
                            values.put("email", profile.getEmail());
                            values.put("username", profile.getUsername());
                            values.put("time_joined", profile.getJoined());
                            values.put("photo_last_updated", profile.getPhotoLastUpdated());
                            values.put("same_business", 1);
                            values.put("photo_url", profile.getPhotoUrl());

                            // replace overwrites a conflicting row instead of failing, so existing
                            // and new users take the same path.
                            db.replace("user_profile", null/*nullColumnHack*/, values);
                            // Evicts the id so the next getProfile reloads the fresh row.
                            UserProfileCache.getInstance().invalidateEntry(profile.getId());
                        } // end for-loop over profiles

                        db.setTransactionSuccessful();
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                        }

                        db.endTransaction();
                    }

                }
            }

            // this is set regardless if they are a business user or not
            account.getSettings().lastUserProfileSyncMs.setValue(
                    System.currentTimeMillis());
        }
    }

    /**
     * Signals a row for a user outside the business; getProfile catches it and returns null.
     */
    @SuppressWarnings("serial")
    private static class NotSameBusinessException extends Exception {
    }
}
