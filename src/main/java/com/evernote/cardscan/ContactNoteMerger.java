/*
 * Merges two contact records field by field into one ordered contact, and also provides default
 * labels, empty templates and per-type masks for contact fields. mergeContactData picks a winner
 * for each field type and fills in missing labels. It then sorts by the priority table set up in
 * the static block and adds blank placeholders for the six core types. Finally it prunes extra
 * names, lower-weight scanned titles and companies, and URL and web fields. The priority table and
 * both switches are keyed on the field type enum's ordinals, so reordering that enum changes their
 * meaning.
 */
package com.evernote.cardscan;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldSourceType;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ContactIntentHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Locale;

final class ContactNoteMerger {

    // Orders fields by descending priority of their type
    static final class FieldPriorityComparator implements Comparator<ContactNoteDataField> {
        FieldPriorityComparator() {
        }

        @Override
        public int compare(ContactNoteDataField left, ContactNoteDataField right) {
            // Subtraction puts higher priorities first, and ordinals absent from the table count
            // as 0 and sort last. Priorities are at most 6, so the difference cannot overflow.
            return fieldPriorities[right.getType().ordinal()] - fieldPriorities[left.getType().ordinal()];
        }
    }

    protected static final TaggedLogger logger;
    /**
     * The six types every merged contact is made to carry, added as blank fields when absent.
     */
    private static final ContactNoteDataFieldType[] fieldTypes = new ContactNoteDataFieldType[]{ContactNoteDataFieldType.NAME, ContactNoteDataFieldType.TITLE, ContactNoteDataFieldType.COMPANY, ContactNoteDataFieldType.EMAIL, ContactNoteDataFieldType.PHONE, ContactNoteDataFieldType.NOTE};
    private static final Comparator<ContactNoteDataField> fieldOrderComparator = new FieldPriorityComparator();
    // indexed by field type ordinal
    protected static final int[] fieldPriorities = new int[ContactNoteDataFieldType.values().length];

    static {
        String simpleName = ContactNoteMerger.class.getSimpleName();
        logger = new TaggedLogger(simpleName, null);
        // Going by getFieldLabel's switch, these are name (0) at 6, title (5) at 5, company (6) at
        // 4, email (1) at 3, phone (2) at 2 and address (9) at 1. Every other ordinal stays 0.
        fieldPriorities[0] = 6;
        fieldPriorities[5] = 5;
        fieldPriorities[6] = 4;
        fieldPriorities[1] = 3;
        fieldPriorities[2] = 2;
        fieldPriorities[9] = 1;
    }

    private ContactNoteMerger() {
    }

    /**
     * In the merge, a field that is not preferred cannot displace a non-empty field when both come
     * from the address book, LinkedIn or Facebook.
     */
    private static boolean isTrustedSource(ContactNoteDataFieldSourceType source) {
        return source == ContactNoteDataFieldSourceType.ADDRESS_BOOK || source == ContactNoteDataFieldSourceType.SNS_LINKEDIN || source == ContactNoteDataFieldSourceType.SNS_FACEBOOK;
    }

    /**
     * Linear scan returning the first field of the given type, or null; later fields of the same
     * type are never returned.
     */
    private static ContactNoteDataField findField(ContactNoteData data, ContactNoteDataFieldType type) {
        for (ContactNoteDataField field : data.getFields()) {
            if (field.getType() == type) {
                return field;
            }
        }
        return null;
    }

    public static Collection<ContactNoteDataField> createEmptyFields() {
        Collection<ContactNoteDataField> fields = new ArrayList<>();
        for (ContactNoteDataFieldType type : fieldTypes) {
            fields.add(new ContactNoteDataField(type, null, null, ""));
        }
        return fields;
    }

    // cases are field type ordinals
    private static String getFieldLabel(ContactNoteDataFieldType type) {
        Resources res = Evernote.getAppContext().getResources();
        switch (type.ordinal()) {
            case 0:
                return res.getString(R.string.cardscan_contactfield_name);
            case 1:
                return res.getString(R.string.cardscan_contactfield_email);
            case 2:
                return res.getString(R.string.cardscan_contactfield_phone);
            case 3:
                return res.getString(R.string.cardscan_contactfield_fax);
            case 4:
                return res.getString(R.string.cardscan_contactfield_mobile);
            case 5:
                return res.getString(R.string.cardscan_contactfield_title);
            case 6:
                return res.getString(R.string.cardscan_contactfield_company);
            case 7:
                return res.getString(R.string.cardscan_contactfield_url);
            case 8:
                return res.getString(R.string.cardscan_contactfield_web);
            case 9:
                return res.getString(R.string.cardscan_contactfield_address);
            case 10:
                return res.getString(R.string.cardscan_contactfield_twitter);
            case 11:
                return res.getString(R.string.cardscan_contactfield_picture_url);
            case 12:
                return res.getString(R.string.cardscan_contactfield_weibo);
            case 13:
                return res.getString(R.string.cardscan_contactfield_linkedin);
            case 14:
                return res.getString(R.string.cardscan_contactfield_facebook);
            case 15:
                return res.getString(R.string.cardscan_contactfield_note);
            default:
                // Ordinals without a case fall back to the enum constant's name, lowercased in the
                // device's default locale.
                return type.toString().toLowerCase(Locale.getDefault());
        }
    }

    // cases are field type ordinals
    public static int getFieldMask(@Nullable ContactNoteDataFieldType type) {
        // Null, and any ordinal not listed below, gives 0.
        if (type == null) {
            return 0;
        }
        switch (type.ordinal()) {
            case 0:
            case 5:
            case 6:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
                return 1;
            case 1:
                return 33;
            case 2:
            case 3:
            case 4:
                return 3;
            case 7:
            case 8:
            case 11:
                return 16;
            case 9:
                return 112;
            default:
                return 0;
        }
    }

    /**
     * If both inputs are null, a fresh contact with the blank core fields is built. Otherwise the
     * object returned is data, or otherData when data is null, and it is modified in place
     * together with its field objects.
     */
    public static ContactNoteData mergeContactData(ContactNoteData data, ContactNoteData otherData) {
        ArrayList<ContactNoteDataField> fields;
        ContactNoteData result;
        boolean skipMerge;
        if (data == null && otherData == null) {
            fields = new ArrayList<>(createEmptyFields());
            result = new ContactNoteData(fields, null, null, null);
            skipMerge = true;
        } else if (data != null) {
            fields = new ArrayList<>(data.getFields());
            skipMerge = otherData == null;
            result = data;
        } else {
            fields = new ArrayList<>(otherData.getFields());
            result = otherData;
            skipMerge = true;
        }
        if (!skipMerge) {
            // a field of the second contact replaces the matching one when it is preferred or holds a better value
            for (ContactNoteDataField field : otherData.getFields()) {
                // The lookup runs over result's list, which is still data's original fields at
                // this point, so fields added earlier in this loop are never matched.
                ContactNoteDataField existing = findField(result, field.getType());
                if (existing == null) {
                    fields.add(field);
                    continue;
                }
                // A scanned, user-edited or business-card field always replaces the existing one,
                // even when its own value is empty.
                boolean preferNew = field instanceof ContactNoteDataCardScanField || field.getUserModified()
                        || field.getSourceType() == ContactNoteDataFieldSourceType.BUSINESS_CARD;
                // Otherwise the new field still wins when the existing value is empty. It also
                // wins when it has a value and the two fields are not both from the address book,
                // LinkedIn or Facebook.
                if (!preferNew
                        && !(TextUtils.isEmpty(existing.getValue()) || !TextUtils.isEmpty(field.getValue())
                        && (!isTrustedSource(field.getSourceType()) || !isTrustedSource(existing.getSourceType()))
                        && (!(field instanceof ContactNoteDataCardScanField)
                        || !(existing instanceof ContactNoteDataCardScanField)
                        || ((ContactNoteDataCardScanField) field).getWeight() >= ((ContactNoteDataCardScanField) existing).getWeight()))) {
                    continue;
                }
                fields.remove(existing);
                fields.add(field);
            }
        }
        for (ContactNoteDataField field : fields) {
            // Labels supplied by the caller are kept; only empty or null labels get their type's
            // default.
            if (TextUtils.isEmpty(field.getLabel())) {
                field.setLabel(getFieldLabel(field.getType()));
            }
        }
        // Collections.sort is stable, so fields of equal priority, such as two phones, keep their
        // relative order.
        Collections.sort(fields, fieldOrderComparator);
        result.setFields(fields);
        // Runs after setFields so findField sees the merged list, and missing core types get their
        // label when created.
        for (ContactNoteDataFieldType type : fieldTypes) {
            if (findField(result, type) == null) {
                result.addField(new ContactNoteDataField(type, null, getFieldLabel(type), ""));
            }
        }
        // keeps one name and the best scanned title and company; the rest and all URL/web fields are collected
        EnumMap<ContactNoteDataFieldType, ContactNoteDataField> primaryFields = new EnumMap<>(ContactNoteDataFieldType.class);
        ArrayList<ContactNoteDataField> extraFields = new ArrayList<>();
        for (ContactNoteDataField field : result.getFields()) {
            int ordinal = field.getType().ordinal();
            // Ordinal 0 keeps its first occurrence, and 5 and 6 compete among scanned fields by
            // weight. Ordinals 7 and 8 are always collected for removal, and every other ordinal
            // passes through untouched.
            if (ordinal != 0) {
                if (ordinal != 5 && ordinal != 6) {
                    if (ordinal != 7 && ordinal != 8) {
                        continue;
                    }
                    extraFields.add(field);
                    continue;
                }
                // Title or company fields that are not scanned fields are left in place and never
                // compete.
                if (field instanceof ContactNoteDataCardScanField) {
                    ContactNoteDataCardScanField scanField = (ContactNoteDataCardScanField) field;
                    ContactNoteDataField current = primaryFields.get(field.getType());
                    if (current instanceof ContactNoteDataCardScanField) {
                        // Only a strictly greater weight wins, so on equal weights the earlier
                        // field in sorted order stays and the other is removed.
                        if (scanField.getWeight() > ((ContactNoteDataCardScanField) current).getWeight()) {
                            extraFields.add(current);
                            primaryFields.put(field.getType(), scanField);
                            continue;
                        }
                        extraFields.add(scanField);
                        continue;
                    }
                    primaryFields.put(field.getType(), scanField);
                }
                continue;
            }
            // The first name in the sorted list is the one kept; each later name is removed.
            if (primaryFields.get(ContactNoteDataFieldType.NAME) != null) {
                extraFields.add(field);
                continue;
            }
            primaryFields.put(ContactNoteDataFieldType.NAME, field);
        }
        result.removeFields(extraFields);
        return result;
    }

    public static void openInContacts(@NonNull Activity activity, @NonNull ContactNoteData contactNoteData) {
        try {
            // Catching Throwable covers both a missing contacts app and failures while building
            // the intent; the user sees a toast instead of a crash.
            activity.startActivity(new ContactIntentHelper(activity).createContactIntent(contactNoteData));
        } catch (Throwable t) {
            logger.error("Error launching contacts app", t);
            ToastUtils.show(R.string.add_to_contacts_error, 0, 0);
        }
    }
}
