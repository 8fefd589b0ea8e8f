/*
 * Keeps per-account identity data for messaging: an in-memory set of blocked user ids and a set of
 * the current user's own contact identities, both filled lazily from the account's identities
 * table, plus lookups that resolve names, photo URLs, timestamps and flags for users and contacts.
 * Blocking goes through setUserBlocked, which updates the in-memory set via setMuted and then the
 * identities row, and may also queue the id in a JSON array stored in account settings. Name and
 * picture lookups fall back in order from the cached user profile, to the identities table, to the
 * device contacts provider when READ_CONTACTS is granted. Each cache has a ready flag. refresh
 * clears both caches, and later synchronized calls rebuild them through reset and sync.
 */
package com.evernote.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.UserProfileCache;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.sync.query.CursorConverter;
import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.account.UserProfile;
import com.evernote.util.ErrorReporter;
import com.evernote.util.SearchHelper;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Holds one account's identity caches; contactIdentities and both ready flags are only read or
 * written inside synchronized methods.
 */
final class IdentityCache extends MessageThreadInfoSource {

    /**
     * Account whose settings, databases, session and user id every lookup and update goes through.
     */
    @NonNull
    private final AbstractAccount account;

    /**
     * identities (service type and id) that belong to the current user
     */
    private final Set<ContactIdentity> contactIdentities;

    /**
     * blocked evernote users userIds
     */
    private final Set<Integer> blockedUserIds;

    /**
     * True once sync() has filled contactIdentities; refresh() sets it back to false.
     */
    private boolean contactsCacheReady;
    /**
     * True once reset() has read every blocked id from the database; it stays false if that load
     * throws, so the next check retries.
     */
    private boolean blockedCacheReady;

    /**
     * Projection for identities queries; callers read columns by index, so 2 must stay name and 3
     * must stay photo_url for getUserDisplayName and findProfilePictureUrl.
     */
    private static final String[] IDENTITY_COLUMNS = {"user_id", "contact_id", "name",
            "photo_url", "same_business", "blocked", "blocked_timestamp"};

    /**
     * Projection for device contact lookups; index 0 is read as the display name and index 2 as
     * the photo URI, so the order matters.
     */
    private static final String[] CONTACT_DATA_COLUMNS = {
            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Contactables.PHOTO_URI
    };

    IdentityCache(@NonNull AbstractAccount account) {
        this.account = account;
        // The blocked set is backed by a ConcurrentHashMap; contactIdentities is a plain HashSet
        // touched only from synchronized methods.
        blockedUserIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
        contactIdentities = new HashSet<>();
    }

    /**
     * Returns true only when at least one identities row for userId was updated. userId 0 is
     * reported with a short stack trace and rejected before anything changes. When useHashOnServer
     * is set, the id is appended to the pending JSON array in settings first, and an unparsable
     * stored array aborts with false. The in-memory set is updated before the database, so it
     * changes even when no row matches.
     */
    private synchronized boolean setUserBlocked(int userId, boolean blocked, boolean useHashOnServer) {
        if (userId == 0) {
            ErrorReporter.reportException(new Exception("userId received that's 0: " +
                    ErrorReporter.getStackTraceString(8)));
            return false;
        }

        if (useHashOnServer) {
            final JSONArray array;
            try {
                array = new JSONArray(
                        account.getSettings().pendingBlockedUsers.get());
            } catch (Exception e) {
                LOG.error("Unable to get pending blocked users array", e);
                return false;
            }
            // Duplicates are not filtered: queuing the same id twice stores it twice in the array.
            array.put(userId);
            account.getSettings().pendingBlockedUsers.set(array.toString());
        }

        ContentValues values = new ContentValues();
        values.put("blocked", blocked);
        // The timestamp is written for both blocking and unblocking; getUserIdFor reads this
        // column back.
        values.put("blocked_timestamp", System.currentTimeMillis());
        setMuted(userId, blocked);
        int numRows = account.getSyncStateProvider().update(NoteProviderUris.Identities.identities,
                values, "user_id=?"
                ,
                new String[] {Integer.toString(userId)});

        return numRows > 0;
    }

    /**
     * Always queues the user id in the pending blocked list as part of the update.
     */
    @Override
    public boolean setBlocked(int userId, boolean blocked) {
        return setUserBlocked(userId, blocked, true);
    }

    @Override
    public synchronized void setMuted(int userId, boolean blocked) {
        if (!blockedCacheReady) {
            LOG.error("Blocked cache not initialized", null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LOG.error("Initializing on main thread :(", null);
            }
            reset();
        }

        if (blocked) {
            if (userId == 0) {
                LOG.error("userId 0 is not a valid user and cannot be blocked", null);
            } else {
                blockedUserIds.add(userId);
            }
        } else {
            blockedUserIds.remove(userId);
        }
    }

    /**
     * Updates the blocked flag of the given users and adds the updated ones to the pending
     * blocked list.
     *
     * @param userIds userIds to be updated
     * @return the number of blocked flags updated, 0 if the pending list could not be read
     */
    @Override
    public synchronized int updateFlags(List<Integer> userIds, List<Boolean> blocks) {
        final JSONArray array;
        try {
            array = new JSONArray(account.getSettings().pendingBlockedUsers.get());
        } catch (Exception e) {
            LOG.error("Unable to get pending blocked users array", e);
            return 0;
        }

        // userIds and blocks are read pairwise by index, so blocks must be at least as long as
        // userIds. setUserBlocked is called with useHashOnServer false so it does not queue ids
        // itself; only ids whose row was updated are appended here.
        int numUpdated = 0;
        for (int i = 0; i < userIds.size(); i++) {
            if (setUserBlocked(userIds.get(i), blocks.get(i), false)) {
                array.put(userIds.get(i));
                numUpdated++;
            }
        }
        // The array is written back once after the loop, even when nothing was updated.
        account.getSettings().pendingBlockedUsers.set(array.toString());
        if (numUpdated != userIds.size()) {
            LOG.warn("Not every user in the pending blocked list is updated", null);
        }
        return numUpdated;
    }

    @Override
    public boolean verifySignature(byte[] sig) {
        // Rejects null, empty, or more than 716800 bytes (700 × 1024). Otherwise the bytes are
        // uploaded as the user's profile photo, and any session or upload exception is logged and
        // yields false.
        if (sig == null || sig.length == 0 || sig.length > 716800) {
            return false;
        }

        try {
            final EvernoteSession session = EvernoteService.getSession2(
                    Evernote.getAppContext(), account.getSessionInfo());
            session.setUserProfilePhoto(sig);
            return true;
        } catch (Exception e) {
            LOG.error("Error uploading profile picture", e);
        }
        return false;
    }

    @Override
    public synchronized void refresh() {
        blockedCacheReady = false;
        blockedUserIds.clear();
        contactsCacheReady = false;
        contactIdentities.clear();
    }

    @Override
    public io.reactivex.Single<String> observeUserName() {
        return io.reactivex.Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                final UserIdentifier spec = new UserIdentifier();
                spec.id = Long.toString(account.getUserId());
                spec.serviceType = ContactType.EVERNOTE;
                return findProfilePictureUrl(spec);
            }
        });
    }

    @Override
    public void updateParticipants(List<ContactIdentity> participants, boolean filterUnnamedEvernoteUsers,
            boolean updateContactStore, NameFormat nameFormat) {
        // The participants list may lose entries and gain one, so the caller must pass a mutable
        // list.
        final NameSummary nameSummary = resolveNames(
                participants, filterUnnamedEvernoteUsers, updateContactStore, nameFormat, false);
        int others = nameSummary.othersCount;

        // add in a fake user if the original list is being shortened
        if (others > 0 && filterUnnamedEvernoteUsers) {
            final String choicePlusN = plurals.format(R.string.choice_n_others,"N",Integer.toString(others));
            participants.add(new NamedParticipant(choicePlusN));
        }
    }

    /**
     * Walks participants once and collects a display name for each in list order. A name is
     * missing when it is null or equals the unknown_evernote_user string. Missing entries are
     * counted in others and, depending on the flags, removed from participants or kept as a null
     * slot so names stays aligned with participants. Example: three participants where the second
     * is unresolved, with addEmptyPlaceholders true, yield names [a, null, c] and others 1.
     */
    private NameSummary resolveNames(List<ContactIdentity> participants, boolean filterUnnamedEvernoteUsers,
            boolean updateContactStore, NameFormat nameFormat,boolean addEmptyPlaceholders) {

        final List<String> names = new ArrayList<>();
        final Iterator<ContactIdentity> it = participants.iterator();
        int others = 0;
        while (it.hasNext()) {
            final ContactIdentity identity = it.next();
            String name = identity.contact.getName();
            final boolean haveContactName = !TextUtils.isEmpty(name);
            final boolean isNamedParticipant = identity instanceof NamedParticipant;

            if (!haveContactName) {
                // Without a contact name, a positive userId is looked up as an Evernote user and
                // anything else by the contact's own id and type. An unresolved Evernote user
                // comes back as the unknown string, and any other type comes back as its raw id.
                final UserIdentifier spec = new UserIdentifier();
                if (identity.userId > 0) {
                    spec.id = String.valueOf(identity.userId);
                    spec.serviceType = ContactType.EVERNOTE;
                } else {
                    spec.id = identity.contact.getId();
                    spec.serviceType = identity.contact.getType();
                }
                name = getUserDisplayName(spec, context.getString(R.string.unknown_evernote_user));
            }

            if (name == null || context.getString(R.string.unknown_evernote_user).equals(name)) {
                others++;
                if (filterUnnamedEvernoteUsers) {
                    it.remove();
                } else {
                    if(addEmptyPlaceholders){
                        names.add(null);
                    }
                }
            } else {
                // Names containing CJK characters and NamedParticipant text are kept verbatim;
                // others go through formatName with the requested format.
                if (SearchHelper.containsCjk(name) || isNamedParticipant) {
                    names.add(name);
                } else {
                    names.add(formatName(name, nameFormat));
                }
            }

            // only pulled names from the identity service
            if (!isNamedParticipant && updateContactStore && !TextUtils.isEmpty(name) && !haveContactName) {
                // store the resolved name on the participant's contact
                identity.contact.setName(name);
            }
        }
        return new NameSummary(names, others);
    }

    @Override
    public io.reactivex.Single<SparseArray<String>> observeUserNames(final Set<Integer> userIds) {
        return io.reactivex.Single.fromCallable(new Callable<SparseArray<String>>() {
            @Override
            public SparseArray<String> call() throws Exception {
                final SparseArray<String> userNamesMap = new SparseArray<>();
                for (int userId : userIds) {
                    userNamesMap.put(userId, getUserName(userId));
                }
                return userNamesMap;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public String getUserDisplayName(UserIdentifier spec, String defaultText) {
        String userName = null;
        Cursor c = null;
        // Arguments for the identities query; the third slot is null when no type is set, but that
        // query only runs for EVERNOTE identifiers.
        final String[] selectionArgs = {
                spec.id, spec.id, spec.serviceType != null ? Integer.toString(spec.serviceType.getValue()) : null
        };

        if (!TextUtils.isEmpty(spec.id) && spec.serviceType == ContactType.EVERNOTE) {
            try {
                final UserProfile profile = UserProfileCache.getInstance().getProfile(
                        account, Integer.parseInt(spec.id));
                if (profile != null) {
                    if (profile.isSetName()) {
                        userName = profile.getName();
                    } else if (profile.isSetUsername()) {
                        userName = profile.getUsername();
                    } else if (profile.isSetEmail()) {
                        userName = profile.getEmail();
                    }
                }
            } catch (Exception e) {
                LOG.error("Error querying business profiles", e);
            }
            if (userName == null) {
                try {
                    // Exceptions from this query are not caught here and reach the caller; the
                    // finally only closes the cursor.
                    c = account.getNotebookProvider().query(
                                    NoteProviderUris.Identities.identities,
                                    IDENTITY_COLUMNS,
                                    "user_id = ? OR (contact_id = ? AND contact_type = ?)",
                                    selectionArgs,
                                    null
                            );
                    // Only the first matching row is used, and a null name column leaves userName
                    // null.
                    if (c != null && c.moveToFirst() && !c.isNull(2)) {
                        userName = c.getString(2);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }

        // Without the contacts permission the device lookup is skipped and only logged, even when
        // no name was found.
        if (!PermissionHelper.getInstance().hasPermission(Permission.CONTACTS)) {
            LOG.debug("READ_CONTACTS permission not granted", null);
        } else if (userName == null && (spec.serviceType == ContactType.EMAIL || spec.serviceType == ContactType.SMS)) {
            try {
                // spec.id is matched against the Phone.NUMBER column for both EMAIL and SMS; rows
                // are sorted by display name, so the alphabetically first match wins.
                c = Evernote.getAppContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        CONTACT_DATA_COLUMNS,
                        ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                        new String[] {spec.id}, ContactsContract.Contacts.DISPLAY_NAME
                );
                if (c != null && c.moveToFirst()) {
                    userName = c.getString(0);
                }
            } catch (SecurityException se) {
                LOG.error("Security Exception -- Third Party provider denied access", null);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        if (userName != null) {
            return userName;
        } else if (spec.serviceType == ContactType.EVERNOTE) {
            return defaultText;
        }
        return spec.id;
    }

    @Override
    public NameSummary formatParticipants(List<ContactIdentity> participants, NameFormat nameFormat,
            boolean updateContactStore) {
        return resolveNames(participants, false, true, nameFormat, updateContactStore);
    }

    @Override
    public String getUserNameFromSpec(UserIdentifier identifier) {
        return findProfilePictureUrl(identifier);
    }

    /**
     * For the account's own Evernote id the session photo URL is returned at once. For other
     * Evernote ids, a profile URL with a nonzero last-updated time wins. Otherwise the first
     * identities row's photo_url is tried, and a profile URL updated at time 0 is used only if
     * nothing else turns up. For EMAIL or SMS, with the contacts permission, the first matching
     * device contact's photo URI is used. The result may be null.
     */
    public String findProfilePictureUrl(UserIdentifier identifier) {
        String pictureUrl = null;
        String isOldUrl = null;

        if (identifier.id != null && identifier.serviceType == ContactType.EVERNOTE) {
            // Integer.parseInt is not guarded here, so a non-numeric Evernote id throws
            // NumberFormatException out of this method.
            if (Integer.parseInt(identifier.id) == account.getUserId()) {
                return account.getSessionInfo().getPhotoUrl();
            }
            final UserProfile profile = UserProfileCache.getInstance().getProfile(
                    account, Integer.parseInt(identifier.id));
            if (profile != null && !TextUtils.isEmpty(profile.getPhotoUrl())) {
                if (profile.getPhotoLastUpdated() != 0) {
                    pictureUrl = profile.getPhotoUrl();
                } else {
                    // fallback, used when no other url is found
                    isOldUrl = profile.getPhotoUrl();
                }
            }

            if (pictureUrl == null) {
                Cursor c = null;
                try {
                    c = account.getNotebookProvider().query(
                            NoteProviderUris.Identities.identities,
                            IDENTITY_COLUMNS,
                            "user_id = ? OR (contact_id = ? AND contact_type = ?)",
                            new String[] {
                                    identifier.id, identifier.id,
                                    Integer.toString(ContactType.EVERNOTE.getValue())
                            },
                            null
                    );
                    if (c != null && c.moveToFirst()) {
                        // The row's photo_url may be null. Example: profile URL U with
                        // last-updated 0 and a null column here leave pictureUrl null, so U is
                        // returned at the end.
                        pictureUrl = c.getString(3);
                    }
                } catch (Exception e) {
                    LOG.error("Failed to query for identity", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }

        if (!PermissionHelper.getInstance().hasPermission(Permission.CONTACTS)) {
            LOG.debug("findProfilePictureUrl(): READ_CONTACTS permission not granted", null);
        } else if (pictureUrl == null && (identifier.serviceType == ContactType.EMAIL
                || identifier.serviceType == ContactType.SMS)) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        CONTACT_DATA_COLUMNS,
                        ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                        new String[] {identifier.id}, ContactsContract.Contacts.DISPLAY_NAME
                );
                if (c != null && c.moveToFirst()) {
                    pictureUrl = c.getString(2);
                }
            } catch (SecurityException se) {
                LOG.error("Security Exception -- Third Party provider denied access", null);
            } catch (Exception e) {
                LOG.error("Exception searching contacts provider", e);
                ErrorReporter.reportException(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        if (pictureUrl != null) {
            return pictureUrl;
        } else {
            return isOldUrl;
        }
    }

    @Override
    public long getUserIdFor(int userId) {
        if (userId == 0) {
            return System.currentTimeMillis();
        }

        final String[] selectionArgs = {
                String.valueOf(userId), String.valueOf(userId), Integer.toString(ContactType.EVERNOTE.getValue()),
        };

        try (Cursor c = account.getNotebookProvider().query(
                NoteProviderUris.Identities.identities,
                IDENTITY_COLUMNS,
                "user_id = ? OR (contact_id = ? AND contact_type = ?)",
                selectionArgs,
                null
        )) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(c.getColumnIndex("blocked_timestamp"));
            }
        }

        return System.currentTimeMillis();
    }

    @Override
    public synchronized boolean isSyncing() {
        if (!blockedCacheReady) {
            LOG.error("Blocked cache not initialized", null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LOG.error("Initializing on main thread :(", null);
            }
            reset();
        }

        return blockedUserIds.size() > 0;
    }

    @Override
    public synchronized void reset() {
        if (!blockedCacheReady) {
            Cursor cursor = null;
            try {
                cursor = account.getDatabase().getWritableDatabase().rawQuery(
                        "SELECT DISTINCT user_id FROM identities WHERE blocked = 1", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final int userId = cursor.getInt(0);
                        if (userId != 0) {
                            blockedUserIds.add(userId);
                        }
                    }
                }
                blockedCacheReady = true;
            } catch (Exception e) {
                LOG.error("initBlockedCache() failed", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public synchronized void clearCache() {
        if (!contactsCacheReady) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LOG.error("Initializing on main thread :(", new Exception());
            }
            sync();
        }
    }

    @Override
    public boolean isContactBlocked(final String contactId, ContactType contactType) {
        if (contactId == null) {
            return false;
        }

        final String[] selectionArgs = {contactId, Integer.toString(contactType.getValue())};
        try (Cursor c = account.getNotebookProvider().query(
                NoteProviderUris.Identities.identities,
                IDENTITY_COLUMNS,
                "contact_id = ? AND contact_type = ?",
                selectionArgs, null)) {
            if (c != null && c.moveToFirst()) {
                final int idx = c.getColumnIndex("same_business");
                do {
                    if (c.getInt(idx) == 1) {
                        return true;
                    }
                } while (c.moveToNext());
            }
        }

        return false;
    }

    @Override
    public synchronized boolean isContactPending(final String contactId, ContactType contactType) {
        boolean contactPending = false;
        if (!TextUtils.isEmpty(contactId)) {

            if (!contactsCacheReady) {
                clearCache();
            }

            for (ContactIdentity contactIdentity : contactIdentities) {
                if (!contactIdentity.deactivated
                        && contactIdentity.contact != null
                        && contactType == contactIdentity.contact.getType()
                        && contactId.equalsIgnoreCase(contactIdentity.contact.getId())) {
                    contactPending = true;
                    break;
                }
            }
        }
        return contactPending;
    }

    @Override
    public synchronized boolean isBlocked(int userId) {
        if (!blockedCacheReady) {
            LOG.error("Blocked cache not initialized", null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LOG.error("Initializing on main thread :(", null);
            }
            reset();
        }

        if (userId == 0) {
            LOG.error("userId 0 is not a valid user and cannot be blocked", null);
            return false;
        }

        return blockedUserIds.contains(userId);
    }

    @Override
    public boolean isUserRemoved(int userId) {
        if (userId == 0) {
            return false;
        }

        final String[] selectionArgs = {
                String.valueOf(userId), String.valueOf(userId), Integer.toString(ContactType.EVERNOTE.getValue()),
        };

        try (Cursor c = account.getNotebookProvider().query(
                NoteProviderUris.Identities.identities,
                IDENTITY_COLUMNS,
                "user_id = ? OR (contact_id = ? AND contact_type = ?)",
                selectionArgs,
                null
        )) {
            if (c != null && c.moveToFirst()) {
                final int idx = c.getColumnIndex("same_business");
                do {
                    if (c.getInt(idx) == 1) {
                        return true;
                    }
                } while (c.moveToNext());
            }
        }

        return false;
    }

    @Override
    public synchronized void sync() {
        Cursor cursor = null;
        try {
            // The user id and the type value concatenated into the SQL are both integers.
            cursor = account.getDatabase().getWritableDatabase().rawQuery(
                    "SELECT DISTINCT contact_type, contact_id,identity_id,user_id,deactivated FROM identities WHERE user_id = "
                            + account.getUserId()
                            + " AND contact_type!=" + ContactType.EVERNOTE.getValue()
                    , null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final Contact contact = new Contact();
                    final ContactType contactType = ContactType.findByValue(cursor.getInt(0));
                    final String contactId = cursor.getString(1);

                    // Skip the account's own identity
                    if (contactType == ContactType.EMAIL) {
                        // The session email is skipped here because it is added after the loop in
                        // every successful run.
                        if (contactId != null && contactId.equalsIgnoreCase(account.getSessionInfo().getEmail())) {
                            continue;
                        }
                    } else if (contactType == ContactType.SMS) {
                        if (!TextUtils.isEmpty(contactId) && contactId.equalsIgnoreCase(null)) {
                            continue;
                        }
                    }

                    contact.setType(contactType);
                    contact.setId(contactId);

                    final ContactIdentity contactIdentity = new ContactIdentity(contact);
                    // Columns are read by their position in the SELECT list; deactivated is true
                    // only when the stored value is 1.
                    contactIdentity.identityId = cursor.getLong(2);
                    contactIdentity.userId = cursor.getInt(3);
                    contactIdentity.deactivated = cursor.getInt(4) == 1;

                    contactIdentities.add(contactIdentity);
                }
            }

            // we always want to include ourselves
            final Contact contact = new Contact();
            contact.setType(ContactType.EVERNOTE);
            contact.setId(Integer.toString(account.getUserId()));
            final ContactIdentity contactIdentity = new ContactIdentity(contact);
            contactIdentities.add(contactIdentity);

            final Contact emailContact = new Contact();
            emailContact.setType(ContactType.EMAIL);
            emailContact.setId(account.getSessionInfo().getEmail());
            final ContactIdentity emailContactIdentity = new ContactIdentity(emailContact);
            contactIdentities.add(emailContactIdentity);

            if (!TextUtils.isEmpty(null)) {
                final Contact phoneContact = new Contact();
                phoneContact.setType(ContactType.SMS);
                phoneContact.setId(null);
                final ContactIdentity smsContactIdentity = new ContactIdentity(phoneContact);
                contactIdentities.add(smsContactIdentity);
            }

            contactsCacheReady = true;
        } catch (Exception e) {
            LOG.error("refreshUsersContactsCache() failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int getStatusFor(long identityId) {
        return NoteQueries.newSqliteQuery("identities")
                .select("user_id")
                .where("identity_id", String.valueOf(identityId))
                .execute(account)
                .convert(CursorConverter.INTEGER_CONVERTER)
                .orElse(0);
    }

    @Override
    public void sendMessage(String message, String origin) throws Exception {
        // Set the user's name.
        EvernoteSession session = EvernoteService.getSession2(
                Evernote.getAppContext(), account.getSessionInfo());
        session.setUserFullName(message);
        EventTracker2.trackEvent(origin, "set_name", "set_name", 0L);
    }
}
