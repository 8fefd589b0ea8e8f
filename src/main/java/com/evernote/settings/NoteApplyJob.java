/*
 * Keeps a small per-id record of note data (note and notebook guids, title, content, reminder
 * times, save time) in a shared-preferences file, with each key's preference name followed by a
 * suffix derived from the id. Values is the in-memory form: applyTo fills it from a NoteListHelper
 * and NoteContentSource, loadValues reads it from preferences and saveValues writes it back.
 * String values are stored Base64-encoded and decoded on read, while Long values are stored as
 * they are. isCacheValid uses the saved guids and save time to decide whether the stored record
 * can still be used.
 */
package com.evernote.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.bezier.ClientUtils;
import com.evernote.note.NoteContentSource;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.util.MapBasedObject;
import app.text.TextHelpers;

import java.nio.charset.Charset;
import java.util.Date;

public class NoteApplyJob {
    protected static final TaggedLogger LOG = TextHelpers.createWithMarker(NoteApplyJob.class.getSimpleName(), "tag", NoteApplyJob.class.getSimpleName(), null);

    /**
     * Logging in persistNoteGuid and resetAllData is off for custom builds.
     */
    private static final boolean loggingEnabled = !Evernote.isCustomBuild();

    /**
     * Map from Key to value, typed by each key's declared class.
     */
    public static class Values extends MapBasedObject<Key, Values> {
        public Values() {
            super(Key.class);
        }

        public Values putValue(Key key, Object value) {
            return (Values) setFieldIfChanged(key, value);
        }

        /**
         * Falls back to defaultValue when the key is absent.
         */
        public long getLongValue(Key key, long defaultValue) {
            return getObjectOrDefault(key, Long.valueOf(defaultValue)).longValue();
        }

        public String getStringValue(Key key, String defaultValue) {
            return (String) getObjectOrDefault(key, defaultValue);
        }

        /**
         * Returns null for an absent key, whatever the second argument is.
         */
        public Object getValue(Key key, Object defIgnored) {
            return getObjectOrDefault(key, null);
        }

        /**
         * Keys are handled in the given order by applyValue; keys that applyValue skips keep
         * whatever value they already had.
         */
        public void applyTo(Key[] keys, NoteListHelper helper, NoteContentSource content) throws Exception {
            for (Key key : keys) {
                NoteApplyJob.applyValue(key, helper, content, this);
            }
        }

        /**
         * Compares only the given keys. Pairs where both sides are empty per Key.isEmptyValue
         * count as equal, so null and "" match for a String key and null and 0L match for a Long
         * key; otherwise both must be non-null and equal.
         */
        public boolean valuesEqual(Key[] keys, Values other) {
            for (Key key : keys) {
                Object first = this.getObjectOrDefault(key, null);
                Object second = other.getObjectOrDefault(key, null);

                if (first != second && (!key.isEmptyValue(first) || !key.isEmptyValue(second))) {
                    if (first == null || second == null) {
                        return false;
                    }

                    if (!first.equals(second)) {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        protected Values self() {
            return this;
        }
    }

    static void applyValue(Key key, NoteListHelper helper, NoteContentSource content, Values target) throws Exception {
        switch (key) {
            case TITLE:
                // Title comes from the helper's first item.
                String title = helper.getItemKey(0);
                target.putValue(key, title);
                break;
            case CONTENT:
                String htmlContent = content.getContent();
                // Removes one fixed ENML document header with its opening div, and the matching
                // closing tags, then Html.fromHtml turns the remaining markup into plain text.
                // Content starting with any other header keeps it and is passed to fromHtml whole.
                String plainText = htmlContent
                        .replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>", "")
                        .replace("</div></en-note>", "");
                target.putValue(key, Html.fromHtml(plainText).toString());
                break;
            // Save time and the guid keys are not derived from the note here; persistNoteGuid
            // writes them.
            case TIMESAVED:
                break;
            case REMINDER_TASK_ORDER:
                Date taskOrder = helper.getReminder(0).order;
                // Reminder times are stored as epoch milliseconds, with 0 when unset, which
                // isEmptyValue treats as empty.
                target.putValue(key, taskOrder != null ? taskOrder.getTime() : 0L);
                break;
            case REMINDER_DUE_DATE:
                Date dueDate = helper.getReminder(0).time;
                target.putValue(key, dueDate != null ? dueDate.getTime() : 0L);
                break;
            case NOTEGUID:
            case NOTEBOOKGUID:
            case LINKEDNOTEBOOKGUID:
                break;
        }
    }

    /**
     * Each key carries its preference name, which toString returns, and its value type, String or
     * Long.
     */
    public enum Key implements MapBasedObject.TypedField {
        NOTEGUID("note", String.class),
        NOTEBOOKGUID("notebook", String.class),
        LINKEDNOTEBOOKGUID("linkedNotebook", String.class),
        TITLE("title", String.class),
        CONTENT("content", String.class),
        REMINDER_DUE_DATE("reminder", Long.class),
        REMINDER_TASK_ORDER("reminder_task_order", Long.class),
        TIMESAVED("timeSaved", Long.class);

        private final String mPrefKey;
        private final Class<?> mTypeClass;

        Key(String prefKey, Class<?> typeClass) {
            mPrefKey = prefKey;
            mTypeClass = typeClass;
        }

        public boolean isString() {
            return mTypeClass.equals(String.class);
        }

        public boolean isLong() {
            return mTypeClass.equals(Long.class);
        }

        public boolean validateValue(Object value) {
            return value != null && mTypeClass.isInstance(value);
        }

        @Override
        public Class<?> type() {
            return mTypeClass;
        }

        /**
         * Null, an empty String for a String key, or 0 for a Long key counts as empty.
         */
        public boolean isEmptyValue(Object value) {
            return (value == null) || (isString()
                    && TextUtils.isEmpty((String) value))
                    || (isLong()
                    && ((Long) value)
                    == 0L);
        }

        @Override
        public String toString() {
            return mPrefKey;
        }
    }

    private String suffix;

    private NoteApplyJob(String id) {
        // The suffix comes from TextHelpers.concatTwo on "-" and the id, and is appended to every
        // preference name this instance reads or writes.
        suffix = TextHelpers.concatTwo("-", id);
    }

    public static NoteApplyJob forSuffix(String id) {
        // Returns null for a null or empty id, so callers must check the result.
        return TextUtils.isEmpty(id) ? null : new NoteApplyJob(id);
    }

    public static void clearPreferences(Context appContext) {
        // Clears every entry in the file for all ids, not only this suffix; commit writes
        // synchronously, unlike the apply calls elsewhere.
        appContext.getSharedPreferences("QuickNotePreferences", 0).edit().clear().commit();
    }

    /**
     * prefKey and suffixedKey build the same name: the key's preference name followed by the
     * suffix.
     */
    private String prefKey(Key key) {
        StringBuilder builder = TextHelpers.newBuilderWith(key.mPrefKey);
        builder.append(suffix);
        return builder.toString();
    }

    private String suffixedKey(String prefKey) {
        StringBuilder builder = TextHelpers.newBuilderWith(prefKey);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Reverses the Base64 encoding done by putValue, using default Base64 flags and the platform
     * default charset. A missing or empty entry, or one that fails to decode, yields null.
     */
    private String readDecoded(SharedPreferences prefs, Key key) {
        String prefKey = this.prefKey(key);
        String prefValue = prefs.getString(prefKey, null);
        if (!TextUtils.isEmpty(prefValue)) {
            try {
                byte[] bytes = prefValue.getBytes();
                byte[] decoded = Base64.decode(bytes, 0);
                Charset charset = Charset.defaultCharset();
                return new String(decoded, charset);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Present means a non-empty decoded string, so an entry that fails to decode counts as absent.
     */
    private boolean hasValue(SharedPreferences prefs, Key key) {
        String value = this.readDecoded(prefs, key);
        return !TextUtils.isEmpty(value);
    }

    @Nullable
    public String getNoteGuid() {
        SharedPreferences prefs = getPreferences();
        return readDecoded(prefs, Key.NOTEGUID);
    }

    @Nullable
    public boolean hasLinkedNotebook() {
        SharedPreferences prefs = this.getPreferences();
        return this.hasValue(prefs, Key.LINKEDNOTEBOOKGUID);
    }

    @Nullable
    public Values loadValues(Key[] keysIn) {
        Values values = new Values();
        SharedPreferences prefs = this.getPreferences();
        if (prefs == null) {
            return null;
        } else {
            Key[] keys = keysIn == null ? Key.values() : keysIn;

            for (Key key : keys) {
                String prefKey = this.prefKey(key);
                if (prefs.contains(prefKey)) {
                    if (key.isString()) {
                        String strVal = this.readDecoded(prefs, key);
                        if (strVal != null) {
                            values.putValue(key, strVal);
                        }
                    } else if (key.isLong()) {
                        // Long keys are read raw, without decoding.
                        Long longVal = prefs.getLong(prefKey, 0L);
                        if (longVal != null) {
                            values.putValue(key, longVal);
                        }
                    }
                }
            }

            return values;
        }
    }

    /**
     * True when the file is unavailable or none of this suffix's keys exist.
     */
    public boolean hasNoData() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            for (Key key : Key.values()) {
                final String prefString = suffixedKey(key.mPrefKey);
                if (prefs.contains(prefString)) {
                    return false;
                }
            }
        }

        return true;
    }

    public void persistNoteGuid(String noteGuid, String notebookGuid, boolean isLinkedNotebook) {
        if (NoteApplyJob.loggingEnabled) {
            StringBuilder builder = TextHelpers.newBuilderTriple("persistNoteGUID - noteGuid = ", noteGuid, "; persistanceKey = ");
            TextHelpers.logAppendedError(builder, suffix, LOG, null);
        }

        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // A null noteGuid removes the note entry, since putValue removes on null, and sets the
        // save time to 0.
        putValue(editor, Key.NOTEGUID, noteGuid);
        // Only one notebook key is written; the other one is removed.
        Key nbKey = isLinkedNotebook ? Key.LINKEDNOTEBOOKGUID : Key.NOTEBOOKGUID;
        putValue(editor, nbKey, notebookGuid);
        putValue(editor, isLinkedNotebook ? Key.NOTEBOOKGUID : Key.LINKEDNOTEBOOKGUID, null);
        // The save time is what isCacheValid measures the record's age against.
        putValue(editor, Key.TIMESAVED, noteGuid == null ? 0L : System.currentTimeMillis());
        editor.apply();
    }

    public void saveValues(Values values) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // Only keys set in values are written; a null value removes the entry and a value of any
        // other type is logged and skipped.
        for (Key key : values.getFieldKeys()) {
            Object value = values.getValue(key, null);
            putValue(editor, key, value);
        }

        editor.apply();
    }

    public boolean isCacheValid(long cacheMaxAge) {
        SharedPreferences prefs = getPreferences();
        // A record counts only when the note guid and at least one notebook guid decode to
        // non-empty strings.
        if (hasValue(prefs, Key.NOTEGUID) && (hasValue(prefs, Key.LINKEDNOTEBOOKGUID) || hasValue(prefs, Key.NOTEBOOKGUID))) {
            // A max age of 0 disables the age check.
            if (cacheMaxAge != 0L) {
                Key timeSaved = Key.TIMESAVED;
                long timestamp = 0L;
                try {
                    timestamp = this.getPreferences().getLong(this.prefKey(timeSaved), 0L);
                } catch (Exception e) {
                    // an unreadable timestamp counts as 0
                }
                // Expired when save time plus max age is before now: saved 1000, max age 500, now
                // 1600 gives 1500 < 1600, so false. A missing or unreadable save time reads as 0,
                // which expires the record for any realistic max age.
                if (timestamp + cacheMaxAge < System.currentTimeMillis()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public void resetAllData() {
        if (NoteApplyJob.loggingEnabled) {
            StringBuilder builder = TextHelpers.newBuilderWith("resetAllData - persistanceKey = ");
            TextHelpers.logAppendedError(builder, suffix, LOG, null);
        }

        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // Removes only this suffix's entries; other ids keep theirs.
        for (Key key : Key.values()) {
            editor.remove(suffixedKey(key.mPrefKey));
        }

        editor.apply();
    }

    /**
     * All writes go through here; it returns the same editor and leaves apply or commit to the
     * caller.
     */
    private SharedPreferences.Editor putValue(SharedPreferences.Editor editor, Key key, Object value) {
        String prefKey = suffixedKey(key.mPrefKey);

        if (value == null) {
            editor.remove(prefKey);
        } else if (value instanceof String) {
            editor.putString(prefKey, ClientUtils.base64Encode((String) value));
        } else if (value instanceof Long) {
            editor.putLong(prefKey, (Long) value);
        } else {
            LOG.error("putValue: Unknown type for value:  " + String.valueOf(value), null);
        }

        return editor;
    }

    SharedPreferences getPreferences() {
        return Prefs.getPrefsFile(Evernote.getAppContext(), "QuickNotePreferences");
    }
}
