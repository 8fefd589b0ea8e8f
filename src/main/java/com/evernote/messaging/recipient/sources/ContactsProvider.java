/*
 * Builds recipient suggestions from the device address book, giving either email or phone entries
 * depending on the AddressType passed at construction. loadRecipients runs one content-provider
 * query on a background thread that fills both an email list and a phone list. It keeps the two
 * lists in a static, weakly held cache guarded by cacheLock and hands back only the list for this
 * instance's type. A contact's phone rows are dropped once an email item for that contact has been
 * added, and a phone number is kept only if it parses from international form and falls outside
 * the excluded regions. Results reach the caller through the filter, which is cast to
 * RecipientSuggestionAdapter.
 */
package com.evernote.messaging.recipient.sources;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.messaging.recipient.RecipientFilter;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.messaging.ui.RecipientSuggestionAdapter;
import com.evernote.sync.query.Query;
import com.evernote.sync.query.filter.QueryFilters;
import com.evernote.util.ReflectivePhoneNumbers;
import app.text.TextHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *         Class which handles to provide an adapters with items
 */
public class ContactsProvider implements RecipientProvider {

    /**
     * Region codes checked in normalizePhone; a number that is valid for any of them is left out
     * of the phone list.
     */
    private static final String[] excludedRegions = {"US", "KR"};

    public enum AddressType {
        PHONE, EMAIL
    }


    protected static final TaggedLogger log = TextHelpers.createWithMarker(ContactsProvider.class.getSimpleName(), "tag", ContactsProvider.class.getSimpleName(), null);

    /**
     * The projection order fixes the cursor indexes read in doInBackground: 0 contact id, 1
     * display name, 2 photo URI, 3 email address data, 4 MIME type, 5 normalized phone number.
     */
    protected final static String[] contactColumns = {
            CommonDataKinds.Email.CONTACT_ID,
            CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.PHOTO_URI,
            CommonDataKinds.Email.DATA,
            CommonDataKinds.Phone.MIMETYPE,
            CommonDataKinds.Phone.NORMALIZED_NUMBER
    };

    /**
     * Chooses which of the two lists a load returns and which name getName reports; both lists are
     * built either way.
     */
    protected final AddressType type;

    /**
     * Static, so every instance shares it, and only one load at a time can read or rebuild the
     * cache.
     */
    protected static final Object cacheLock = new Object();

    /**
     * Static and weak, so the email and phone lists outlive a single call or instance until the
     * garbage collector clears the map; after that the next load queries the contacts database
     * again.
     */
    protected static WeakReference<Map<AddressType, List<RecipientItem>>> cachedContacts;
    /**
     * Map from this instance's most recent load, assigned on the background thread.
     */
    Map<AddressType, List<RecipientItem>> results;

    ContactsProvider(AddressType type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return type == AddressType.PHONE ? ProviderType.PhoneContacts.name() : ProviderType.EmailContacts.name();
    }

    @Override
    public void loadRecipients(final Context context, final AbstractAccount account, final String query, final RecipientFilter filter) {
        new GenericAsyncTask(new AsyncTaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws Exception {
                // The lock covers both the cache check and the full query, so concurrent email and
                // phone loads wait for the first one and then reuse the map it built.
                synchronized (cacheLock) {
                    if (cachedContacts != null) {
                        final Map<AddressType, List<RecipientItem>> map = cachedContacts.get();
                        if (map != null) {
                            // The cached lists are copied into new ArrayLists, so a caller that
                            // changes a returned list does not alter the cache.
                            results = new HashMap<AddressType, List<RecipientItem>>();
                            results.put(AddressType.EMAIL, new ArrayList<RecipientItem>(map.get(AddressType.EMAIL)));
                            results.put(AddressType.PHONE, new ArrayList<RecipientItem>(map.get(AddressType.PHONE)));
                            return results.get(type);
                        }
                    }
                    final long start = System.currentTimeMillis();

                    // Holds contact ids that produced an email item; a later phone row with the
                    // same id is skipped.
                    final Set<Long> idsAlreadySeen = new HashSet<Long>(); //For dedupe
                    List<RecipientItem> emails = new ArrayList<RecipientItem>();
                    List<RecipientItem> phones = new ArrayList<RecipientItem>();
                    Map<AddressType, List<RecipientItem>> contactsByType = new HashMap<AddressType, List<RecipientItem>>();
                    contactsByType.put(AddressType.EMAIL, emails);
                    contactsByType.put(AddressType.PHONE, phones);


                    // One reusable Contact whose only job is to carry the id and type passed to
                    // isContactPending for each row.
                    Contact fakeContact = new Contact();
                    PermissionHelper.PermissionResult permissionRequested = PermissionHelper.PermissionResult.GRANTED;
                    // Without contacts permission, the user is asked with an explanation. Any
                    // result other than GRANTED leaves both lists empty, and that empty map is
                    // still cached like a full one.
                    if (!PermissionHelper.getHelper().hasPermission(Permission.CONTACTS)) {
                        permissionRequested = PermissionExplanationActivity.requestWithExplanation(
                                context, Permission.CONTACTS,
                                PermissionExplanationActivity.Explanation.CONTACTS_WORK_CHAT_THREAD);
                    }
                    int skipCount = 0;
                    if (permissionRequested == PermissionHelper.PermissionResult.GRANTED) {
                        Cursor cursor = null;
                        try {
                            // Selects only email and phone data rows. Sorting by MIME type first
                            // puts every email row (email_v2) ahead of every phone row (phone_v2),
                            // which lets the idsAlreadySeen check catch the phones of contacts
                            // that have an email. Within each kind, rows come in display-name
                            // order.
                            cursor = Query.forUri(ContactsContract.Data.CONTENT_URI)
                                    .setProjection(contactColumns)
                                    .where(QueryFilters.in(CommonDataKinds.Phone.MIMETYPE, new String[]{CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE}))
                                    .setSortOrder(CommonDataKinds.Phone.MIMETYPE + ", " + CommonDataKinds.Email.DISPLAY_NAME)
                                    .query(Evernote.getAppContext().getContentResolver());
                            if (cursor != null && cursor.moveToFirst()) {
                                log.debug("Time to query Contacts DB type:" + type.name() + " row count: " + cursor.getCount() + " time=" + (System.currentTimeMillis() - start), null);
                                do {
                                    final long contactId = cursor.getLong(0);
                                    String extraInfo = cursor.getString(4);

                                    if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(extraInfo) && idsAlreadySeen.contains(contactId)) {
                                        //no phone contacts if there's an email address from this contact
                                        skipCount++;
                                        continue;
                                    }

                                    String address = null;
                                    ContactType contactType = null;

                                    // Email rows take their address from the data column; an empty
                                    // address skips the row.
                                    if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(extraInfo)) {
                                        address = cursor.getString(3);
                                        if (TextUtils.isEmpty(address)) {
                                            continue;
                                        }
                                        contactType = ContactType.EMAIL;
                                    }
                                    else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(extraInfo)) {
                                        String normalizedNumber = cursor.getString(5);
                                        if (TextUtils.isEmpty(normalizedNumber)) {
                                            continue;
                                        }
                                        // only numbers in international format are parsed
                                        final Object parsedNumber = normalizedNumber.startsWith("+")
                                                ? ReflectivePhoneNumbers.parseNumber(normalizedNumber, null) : null;
                                        if (parsedNumber == null) {
                                            //exclude contact if the number can't be parsed
                                            continue;
                                        }
                                        // A "+"-prefixed number that is valid for one of the
                                        // excluded regions makes normalizePhone return null, and
                                        // the row is dropped. Any other parsed number becomes its
                                        // E164 string, which is both the item's address and its
                                        // extra.
                                        address = normalizePhone(parsedNumber);
                                        if (address == null) {
                                            continue;
                                        }
                                        contactType = ContactType.SMS;
                                    }

                                    // Only the email and phone branches set both values, so a row
                                    // of any other kind produces no item.
                                    if (address != null && contactType != null) {
                                        fakeContact.setType(contactType);
                                        fakeContact.setId(address);
                                        // Addresses the messaging provider reports as pending are
                                        // not offered. A pending email also keeps its contact id
                                        // out of idsAlreadySeen, so that contact's phone number
                                        // can still appear.
                                        if (!account.getMessagingProvider().isContactPending(fakeContact.getId(), fakeContact.getType())) {
                                            RecipientItem item = new RecipientItem(ContactsProvider.this, cursor.getString(1), address, contactType);
                                            item.avatarUrl = cursor.getString(2);
                                            // Contacts without a photo fall back to the messaging
                                            // provider's default avatar URI.
                                            if (item.avatarUrl == null) {
                                                item.avatarUrl = account.getMessagingProvider().getAvatarUri();
                                            }
                                            item.extra = address;
                                            if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(extraInfo)) {
                                                emails.add(item);
                                                // The id is recorded only after an email item is
                                                // actually added, so phone suppression applies only
                                                // to contacts that show an email suggestion.
                                                idsAlreadySeen.add(contactId);
                                            }
                                            else {
                                                phones.add(item);
                                            }
                                        }
                                    }
                                }
                                while (cursor.moveToNext());
                            }
                        }
                        finally {
                            // Closing in finally releases the cursor even when a row read or the
                            // pending check throws.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    else {
                        log.debug("READ_CONTACTS permission not granted", null);
                    }
                    // Published to the cache even when permission was refused or the query
                    // returned no rows.
                    results = contactsByType;
                    cachedContacts = new WeakReference<>(results);
                    log.debug("Time to query ContactsProvider=" + (System.currentTimeMillis() - start) + " skipped=" + skipCount, null);
                }
                // Reached only on a cache miss; the cache-hit path returned its copy earlier.
                return results.get(type);
            }

            @Override
            public void onPostExecute(Exception e, Object result) {
                // Exceptions are only logged, and the adapter is notified only when a non-null
                // list arrives.
                List<RecipientItem> itemList = (List<RecipientItem>) result;
                if (e != null) {
                    log.error("error fetching contacts", e);
                }
                if (itemList != null) {
                    ((RecipientSuggestionAdapter) filter).onResultsFetched(ContactsProvider.this, query, itemList);
                }
            }
        }).start(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public boolean isRemovable(RecipientItem item) {
        return false;
    }

    @Override
    public boolean acceptsItem(RecipientItem item, RecipientField.Listener listener) {
        return false;
    }

    /**
     * Returns null for a null input or for a number valid in any excluded region; otherwise
     * returns the number formatted as E164 through ReflectivePhoneNumbers.
     */
    protected String normalizePhone(Object parsedNumber) {
        if (parsedNumber == null ) {
            return null;
        }
        for (String disallowedRegion : excludedRegions) {
            if (ReflectivePhoneNumbers.isValidNumberForRegion(parsedNumber, disallowedRegion)) {
                return null;
            }
        }
        return ReflectivePhoneNumbers.formatNumber(parsedNumber, "E164");
    }
}
