/*
 * Turns a ContactNoteData's fields into per-type lists of FieldEntry objects, each carrying a
 * display label, the value text and the chosen source field, and builds editable views bound to
 * them. The constructor runs populate, which merges fields so single-valued types keep one entry
 * and decides which field wins each entry by card scan weight, user edits and source. It then
 * writes the winners back to the data, sorted by FIELD_PRIORITY. createFieldView and getEntries
 * read the resulting map, so they reflect the last populate call. fillMissingFields separately
 * pads the data with empty default fields and prunes lower-weighted scanned names, titles and
 * companies; setImageAspectHeight is an independent view helper.
 */
package com.evernote.cardscan;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFieldsHelper {

    /**
     * Orders fields by descending FIELD_PRIORITY; e.g. compare(email, name) gives 6 - 3 = 3, so
     * the name sorts first. Types without a priority score 0 and sort after addresses.
     */
    private static final Comparator<ContactNoteDataField> FIELD_PRIORITY_COMPARATOR;
    private static final Map<ContactNoteDataField.ContactNoteDataFieldType, String> FIELD_TYPE_LABELS;

    /**
     * Indexed by enum ordinal; every type not set below stays 0.
     */
    protected static final int[] FIELD_PRIORITY = new int[ContactNoteDataField.ContactNoteDataFieldType.values().length];
    static {
        FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.NAME.ordinal()] = 6;
        FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.TITLE.ordinal()] = 5;
        FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.COMPANY.ordinal()] = 4;
        FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.EMAIL.ordinal()] = 3;
        FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.PHONE.ordinal()] = 2;
        FIELD_PRIORITY[ContactNoteDataField.ContactNoteDataFieldType.ADDRESS.ordinal()] = 1;

        FIELD_PRIORITY_COMPARATOR = new Comparator<ContactNoteDataField>() {
            public int compare(ContactNoteDataField lhs, ContactNoteDataField rhs) {
                return FIELD_PRIORITY[rhs.getType().ordinal()] - FIELD_PRIORITY[lhs.getType().ordinal()];
            }
        };
        // Default label text per type, used by createFieldView to spot a field label that only
        // repeats its type name; types absent here, such as NAME, map to null.
        Map<ContactNoteDataField.ContactNoteDataFieldType, String> map = new HashMap<>();
        map.put(ContactNoteDataField.ContactNoteDataFieldType.EMAIL, "email");
        map.put(ContactNoteDataField.ContactNoteDataFieldType.PHONE, "phone");
        map.put(ContactNoteDataField.ContactNoteDataFieldType.FAX, "fax");
        map.put(ContactNoteDataField.ContactNoteDataFieldType.MOBILE, "mobile");
        map.put(ContactNoteDataField.ContactNoteDataFieldType.TWITTER, "Twitter");
        map.put(ContactNoteDataField.ContactNoteDataFieldType.WEIBO, "Weibo");
        map.put(ContactNoteDataField.ContactNoteDataFieldType.LINKEDIN, "LinkedIn");
        map.put(ContactNoteDataField.ContactNoteDataFieldType.FACEBOOK, "Facebook");
        map.put(ContactNoteDataField.ContactNoteDataFieldType.ADDRESS, "Address");
        FIELD_TYPE_LABELS = Collections.unmodifiableMap(map);
    }

    /**
     * Types that fillMissingFields guarantees at least one field for.
     */
    private static final ContactNoteDataField.ContactNoteDataFieldType[] DEFAULT_FIELD_TYPES = new ContactNoteDataField.ContactNoteDataFieldType[] {
            ContactNoteDataField.ContactNoteDataFieldType.NAME, ContactNoteDataField.ContactNoteDataFieldType.TITLE,
            ContactNoteDataField.ContactNoteDataFieldType.COMPANY, ContactNoteDataField.ContactNoteDataFieldType.EMAIL,
            ContactNoteDataField.ContactNoteDataFieldType.PHONE, ContactNoteDataField.ContactNoteDataFieldType.NOTE
    };
    /**
     * Which fields types are considered part of a list
     * and cannot exist more than once in an list.
     */
    private static boolean isMultiValued(ContactNoteDataField.ContactNoteDataFieldType fieldType) {
        // A null type counts as single-valued, so findMatchingEntry reuses the type's first entry.
        if (fieldType == null) {
            return false;
        }
        // Dispatches on the ordinal, so each case number must match the enum constant named in its
        // comment. The empty cases fall through to the next return, giving false for the first six
        // cases and true for the rest.
        int type = fieldType.ordinal();
        switch (type) {
            case 5: {
                // Title
            }
            case 6: {
                // Company
            }
            case 0: {
                // Name
            }
            case 13: {
                // Linkedin
            }
            case 14: {
                // Facebook
            }
            case 15: {
                // Note
                return false;
            }
            case 1: {
                // Email
            }
            case 2: {
                // Phone
            }
            case 3: {
                // Fax
            }
            case 4: {
                // Mobile
            }
            case 7: {
                // Url
            }
            case 8: {
                // Web
            }
            case 9: {
                // Address
            }
            case 10: {
                // Twitter
            }
            case 11: {
                // Picture
            }
            case 12: {
                // Weibo
                return true;
            }
        }
        // Any ordinal without a case reaches here and throws rather than picking a default.
        throw new kotlin.NotImplementedError("Type " + fieldType + " not implemented");
    }

    /**
     * Returns the entry holding the given field from the given list of entries, or null if there is none
     */
    private static FieldEntry findMatchingEntry(@NonNull List<FieldEntry> entries, @NonNull ContactNoteDataField field) {
        // A new type's empty list yields null, telling populate to create an entry.
        if (entries.isEmpty()) return null;

        // Single-valued types share one entry per type, so every name field, for example, merges
        // into the same entry.
        if (!isMultiValued(field.getType())) {
            // Just return the first value always
            return entries.get(0);
        }

        // Multi-valued types match only an entry holding an equal field, so two different emails
        // get two entries.
        for (FieldEntry entry : entries) {
            if (entry.field != null && entry.field.equals(field)) return entry;
        }
        return null;
    }

    // Sets the height of the view from the image's aspect ratio, once the view has been measured
    public static void setImageAspectHeight(final View view, final Uri uri) {
        // Runs on each layout pass until the view has a width, then unregisters itself so the
        // height is applied once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (view.getMeasuredWidth() == 0) return;
                ViewUtils.removeLayoutListener(view.getViewTreeObserver(), this);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the bounds, filling outWidth and outHeight without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                ContentResolver cr = view.getContext().getContentResolver();
                try (InputStream inputStream = cr.openInputStream(uri)) {

                    BitmapFactory.decodeStream(inputStream, null, options);
                    // E.g. a 1000×400 image gives 0.4 and, for a 600 px wide view, a height of
                    // 240; a square image is capped at 0.5, giving 300.
                    float aspect = ((float)options.outHeight) / ((float)options.outWidth);
                    if (aspect > 0.5f) aspect = 0.5f;    // Don't allow a height of more than 50% of the view width

                    int desiredHeight = (int)(view.getMeasuredWidth() * aspect);
                    // A zero-height image gives aspect 0 and so height 0, which leaves the layout
                    // untouched.
                    if (desiredHeight <= 0) return;
                    view.getLayoutParams().height = desiredHeight;
                    view.requestLayout();
                } catch (IOException e) {
                    // Read errors are only printed; the view keeps its existing height.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bundles a field view's label and value widgets with its type; createFieldView attaches it to
     * the view as a keyed tag.
     */
    private class FieldViewHolder {
        public TextView nameView;
        public TextView valueView;
        public ContactNoteDataField.ContactNoteDataFieldType fieldType;
    }

    /**
     * The map must exist before populate fills it; populate also rewrites contactNoteData's field
     * list and may set labels on its fields.
     */
    public ContactFieldsHelper(Context context, ContactNoteData contactNoteData) {
        mEntriesByType = new EnumMap<>(ContactNoteDataField.ContactNoteDataFieldType.class);
        populate(context, contactNoteData);
    }

    // Keyed by field type. Lists are used because we allow entries multiple entries for things like email.
    private final Map<ContactNoteDataField.ContactNoteDataFieldType, List<FieldEntry>> mEntriesByType;

    /**
     * One row of the form: label is the localized type name, hint is the value text the view
     * starts with, and field is the ContactNoteDataField that currently wins this row.
     */
    public class FieldEntry {
        public String label;
        public String hint;
        public ContactNoteDataField field;

        /**
         * True if the user has edited the value of this field.
         */
        public boolean userEdited;
    }

    /**
     * Inflates the given layout and fills its label and value views from the entry matching the field.
     * Returns null if no layout is given.
     */
    public View createFieldView(LayoutInflater inflater, ContactNoteDataField field, Integer layoutId, int labelViewId, int valueViewId) {
        if (layoutId == null) {
            return null;
        }
        // Inflated without a parent, so the caller must attach the view.
        View view = inflater.inflate(layoutId.intValue(), null);
        TextView labelView = view.findViewById(labelViewId);
        TextView valueView = view.findViewById(valueViewId);
        // With no entry of this type or no match, the view comes back without text or a listener
        // but is still tagged.
        List<FieldEntry> typeEntries = mEntriesByType.get(field.getType());
        FieldEntry entry = typeEntries == null ? null : findMatchingEntry(typeEntries, field);
        if (labelView != null && entry != null) {
            if (field.getLabel() != null) {
                String label = field.getLabel();
                ContactNoteDataField.ContactNoteDataFieldType labelType = field.getType();
                // A label equal to the type's default name is shown as the entry's label instead
                if (!(label != null && label.equalsIgnoreCase(FIELD_TYPE_LABELS.get(labelType)))) {
                    labelView.setText(field.getLabel().toLowerCase());
                } else {
                    labelView.setText(entry.label);
                }
            } else {
                labelView.setText(entry.label);
            }
        }
        if (valueView != null && entry != null) {
            // The field value serves as both hint and starting text.
            valueView.setHint(entry.hint);
            valueView.setText(entry.hint);
            ContactNoteDataField entryField = entry.field;
            // Edits flow back through this watcher, which receives the helper, the entry's field
            // and the entry.
            valueView.addTextChangedListener(new FieldEntryTextWatcher(this, entryField, entry));
        }
        ContactNoteDataField.ContactNoteDataFieldType fieldType = field.getType();
        FieldViewHolder holder = new FieldViewHolder();
        holder.nameView = view.findViewById(labelViewId);
        holder.valueView = view.findViewById(valueViewId);
        holder.fieldType = fieldType;
        // Stores the holder under a fixed int key rather than as the plain tag.
        view.setTag(-7325299, holder);
        return view;
    }

    /**
     * Returns fields by type. Lists are used since we allow entries multiple entries for things like email.
     */
    public List<FieldEntry> getEntries(ContactNoteDataField.ContactNoteDataFieldType fieldType) {
        // Returns the live list, or null for a type that no populated field had.
        return mEntriesByType.get(fieldType);
    }

    public void populate(Context context, ContactNoteData contactNoteData) {
        // With no data or field list, the existing map is left as is.
        if(contactNoteData == null || contactNoteData.getFields() == null ) {
            return;
        }

        for (ContactNoteDataField field : contactNoteData.getFields()) {

            // Lists are created lazily the first time a type is seen.
            List<FieldEntry> entries = mEntriesByType.get(field.getType());
            if (entries == null) {
                entries = new ArrayList<>();
                mEntriesByType.put(field.getType(), entries);
            }

            // A null result means a new entry is appended; it then always takes this field, since
            // it has no field, edit flag or source yet.
            FieldEntry entry = findMatchingEntry(entries, field);
            if (entry == null) {
                entry = new FieldEntry();
                entries.add(entry);
            }


            // The new field replaces the existing one only when both are card scan fields of a
            // single-valued type and the new weight is strictly higher; e.g. name weights 40 then
            // 70 switch to 70, while 70 then 70 keeps the first.
            ContactNoteDataField currentField = entry.field;

            // A card scan field replaces the current card scan field
            //  if it has a higher weight
            boolean replaceCurrentField =
                    (currentField instanceof ContactNoteDataCardScanField) &&
                            (field instanceof ContactNoteDataCardScanField) &&
                            field.getType() == field.getType() &&
                            !isMultiValued(field.getType()) &&
                            ((ContactNoteDataCardScanField) currentField).getWeight() <
                                    ((ContactNoteDataCardScanField) field).getWeight();


            // Don't use the new field if the existing one has
            // changed or is from a business card
            if (!replaceCurrentField && (entry.userEdited || (currentField instanceof ContactNoteDataCardScanField) || (currentField != null && currentField.getSourceType() == ContactNoteDataField.ContactNoteDataFieldSourceType.BUSINESS_CARD))) {
                // An entry the user edited, or one already holding a card scan or business card
                // field, keeps its field; a plain unedited field is replaced by each later field
                // of the same single-valued type.
                continue;
            }

            // The hint takes the winning value, so the view starts with the latest winner.
            entry.hint = field.getValue();

            final ContactNoteDataField.ContactNoteDataFieldType fieldType = field.getType();
            final Resources resources = context.getResources();
            // Label comes from string resources; unmatched types fall back below to the enum name.
            switch (fieldType) {
                case NAME:
                    entry.label = resources.getString(R.string.cardscan_contactfield_name);
                    break;
                case EMAIL:
                    entry.label = resources.getString(R.string.cardscan_contactfield_email);
                    break;
                case PHONE:
                    entry.label = resources.getString(R.string.cardscan_contactfield_phone);
                    break;
                case FAX:
                    entry.label = resources.getString(R.string.cardscan_contactfield_fax);
                    break;
                case MOBILE:
                    entry.label = resources.getString(R.string.cardscan_contactfield_mobile);
                    break;
                case ADDRESS:
                    entry.label = resources.getString(R.string.cardscan_contactfield_address);
                    break;
                case TITLE:
                    entry.label = resources.getString(R.string.cardscan_contactfield_title);
                    break;
                case COMPANY:
                    entry.label = resources.getString(R.string.cardscan_contactfield_company);
                    break;
                case URL:
                    entry.label = resources.getString(R.string.cardscan_contactfield_url);
                    break;
                case WEB:
                    entry.label = resources.getString(R.string.cardscan_contactfield_web);
                    break;
                case TWITTER:
                    entry.label = resources.getString(R.string.cardscan_contactfield_twitter);
                    break;
                case WEIBO:
                    entry.label = resources.getString(R.string.cardscan_contactfield_weibo);
                    break;
                case FACEBOOK:
                    entry.label = resources.getString(R.string.cardscan_contactfield_facebook);
                    break;
                case PICTURE_URL:
                    entry.label = resources.getString(R.string.cardscan_contactfield_picture_url);
                    break;
                case LINKEDIN:
                    entry.label = resources.getString(R.string.cardscan_contactfield_linkedin);
                    break;
                case NOTE:
                    entry.label = resources.getString(R.string.cardscan_contactfield_note);
                    break;
                default:
                    entry.label = null;
                    break;
            }

            if (TextUtils.isEmpty(entry.label)) {
                entry.label = field.getType().toString();
            }
            // Set label only if empty
            if (field.getLabel() == null) {
                // Only a missing label is filled in, on the incoming field object itself; an
                // existing label is kept and later shown by createFieldView.
                field.setLabel(entry.label);
            }
            entry.field = field;
        }

        // Save the re-sorted ContactNoteData
        List<ContactNoteDataField> fields = new ArrayList<>(mEntriesByType.size());
        // EnumMap iterates in ordinal order, and each entry contributes exactly its winning field,
        // so fields merged into another entry drop out of the data.
        for (List<FieldEntry> entries : mEntriesByType.values()) {
            for (FieldEntry entry : entries) {
                fields.add(entry.field);
            }
        }
        // Sort by priority
        Collections.sort(fields, FIELD_PRIORITY_COMPARATOR);
        // The preceding sort is stable, so equal-priority fields keep that ordinal order; the data
        // now holds this merged, sorted list.
        contactNoteData.setFields(fields);
    }

    /**
     * Adds an empty field for every missing default type and removes all but the
     * highest weighted card scan Name, Title and Company fields.
     */
    public void fillMissingFields(ContactNoteData contactNoteData) {
        // Add an empty field for each missing default type
        for (final ContactNoteDataField.ContactNoteDataFieldType fieldType : DEFAULT_FIELD_TYPES) {
            // A type counts as present if any field has it, even one with an empty value.
            boolean foundField = false;
            if (contactNoteData != null) {
                for (final ContactNoteDataField field : contactNoteData.getFields()) {
                    if (field.getType() == fieldType) {
                        foundField = true;
                        break;
                    }
                }
            }
            if (!foundField) {
                // Put in an empty field
                ContactNoteDataField field = new ContactNoteDataField(fieldType, null, null, "");
                // The placeholder has an empty value and null other arguments; with null data,
                // nothing is added.
                if (contactNoteData != null) {
                    contactNoteData.addField(field);
                }
            }
        }

        // Remove least confident Name, Title, and Company fields
        HashMap<ContactNoteDataField.ContactNoteDataFieldType, ContactNoteDataCardScanField> topFields = new HashMap<>();
        // topFields keeps the heaviest card scan field seen per type; the others collect here and
        // are removed after the loop, so the iterated list is not changed mid-loop.
        List<ContactNoteDataCardScanField> removedFields = new ArrayList<>();

        for (final ContactNoteDataField field : contactNoteData.getFields()) {

            // Only card scan fields are pruned; other fields of any type stay.
            if (!(field instanceof ContactNoteDataCardScanField)) {
                continue;
            } else {
                ContactNoteDataCardScanField topField = (ContactNoteDataCardScanField) field;
                switch (field.getType()) {
                    case NAME:
                    case TITLE:
                    case COMPANY:
                        ContactNoteDataCardScanField fieldOfType = null;
                        if (topFields.containsKey(field.getType())){
                            fieldOfType = topFields.get(field.getType());
                        }
                        if (fieldOfType != null) {
                            // Strict > keeps the earlier field on ties; e.g. name weights 40, 70,
                            // 70 remove the 40 and then the second 70.
                            if (topField.getWeight() > fieldOfType.getWeight()) {
                                removedFields.add(fieldOfType);
                                topFields.put(field.getType(), topField);
                            } else {
                                removedFields.add(topField);
                            }
                        } else {
                            topFields.put(field.getType(), topField);
                        }
                        break;
                }
            }
        }

        // The double cast lets the card scan list pass where a List<ContactNoteDataField> is
        // expected.
        contactNoteData.removeFields((List<ContactNoteDataField>) (List<?>) removedFields);
    }
}
