/*
 * Reads note creation and edit parameters from an Intent's extras, after the constructor turns
 * note-link data URIs into extras. For a link accepted by the first NoteLinkUtils check, path
 * segment 3 is stored as GUID. If there are more than five segments, the last one is stored as
 * LINKED_NB, and the data is then cleared. Other note-link URIs add only their guid. Accessors
 * read extras, several of them trying a list of alternative keys in order. A null intent,
 * including the shared EMPTY instance, makes each accessor return null, 0, false or
 * Position.UNSET.
 */
package com.evernote.note;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.location.Position;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Helps parse an intent extracting note creation/edit parameters
 * from different kinds of intents
 */
public class NoteIntentParser {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteIntentParser.class);
    /**
     * Shared parser for a null intent, returned by fromIntent instead of allocating a new one.
     */
    private static final NoteIntentParser EMPTY = new NoteIntentParser(null);

    /**
     * Tried in this order by getGuid; the first non-empty string value wins.
     */
    private static final List<String> GUID_KEYS =
            Arrays.asList("GUID", "guid", "note_guid", "NOTE_GUID", "KEY");
    private static final List<String> NOTEBOOK_KEYS =
            Arrays.asList("notebook_guid", "LINKED_NB", "LINKED_NOTEBOOK_GUID", "NOTEBOOK_GUID");
    /**
     * Extras whose mere presence makes hasNoteExtras true; the GUID keys are not among them.
     */
    private static final List<String> ALL_EXTRA_KEYS = new ArrayList<>();

    static {
        ALL_EXTRA_KEYS.addAll(NOTEBOOK_KEYS);
        ALL_EXTRA_KEYS.addAll(Arrays.asList(
                Intent.EXTRA_STREAM,
                Intent.EXTRA_TITLE,
                "TAG_NAME_LIST",
                "SOURCE_URL",
                "LATITUDE",
                "LONGITUDE"));
    }

    private final Intent intent;

    /**
     * Constructor for this class. It's preferable that you get instance of this class
     * using {@link #fromIntent(Intent)}
     *
     * @param intent to be parsed
     */
    public NoteIntentParser(Intent intent) {
        this.intent = intent;
        // handle note link case
        if (intent == null) return;
        if (intent.getData() == null) return;
        Uri uri = intent.getData();
        if (NoteLinkUtils.isEvernoteNoteLink(uri)) {
            // parse from note link
            List<String> strs = uri.getPathSegments();
            try {
                // put guid into the intent
                intent.putExtra("GUID", strs.get(3));
                // With six or more segments the last one is taken as the linked notebook, e.g. six
                // segments give index 5.
                if (strs.size() > 5) {
                    try {
                        // put linked notebook into the intent
                        String linnb = strs.get(strs.size() - 1);
                        if (!TextUtils.isEmpty(linnb)) {
                            intent.putExtra("LINKED_NB", linnb);
                        }
                    } catch (Exception e) {
                        LOG.error("Can't parse linked notebook", e);
                    }
                }
                // On success the intent is marked as a shortcut and its data cleared; if anything
                // above throws, the data is kept and EXTRA_SHORTCUT_INVALID is set instead.
                intent.putExtra("EXTRA_SHORTCUT", true);
                intent.setData(null);
            } catch (Exception e) {
                LOG.error("Can't parse note link", e);
                intent.putExtra("EXTRA_SHORTCUT_INVALID", true);
            }
        } else if (NoteLinkUtils.isNoteLinkUri(uri)) {
            String guid = NoteLinkUtils.getNoteGuid(uri);
            if (guid != null) {
                intent.putExtra("GUID", guid);
            }
        }
    }


    private String getFirstExtra(Collection<String> keys) {
        if (intent == null) {
            return null;
        }
        for (String key : keys) {
            String val = intent.getStringExtra(key);
            // Empty strings are skipped like missing ones, so a later key can still supply the
            // value.
            if (!TextUtils.isEmpty(val)) {
                return val;
            }
        }
        return null;
    }

    /**
     * Convenience method for creating instances of this class.
     *
     * @param intent to be parsed
     * @return an instance of {@link NoteIntentParser} for the specified intent
     */
    public static NoteIntentParser fromIntent(Intent intent) {
        return intent == null ? EMPTY : new NoteIntentParser(intent);
    }

    public CharSequence getUpdateText() {
        if (intent != null && "com.obnevio.voicenote.action.UPDATE_NOTE".equals(intent.getAction())) {
            CharSequence cs = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            // For the update action, a missing text extra yields an empty string, which keeps it
            // distinct from the null returned for any other action.
            return cs == null ? "" : cs;
        } else {
            return null;
        }
    }

    public String getGuid() {
        return getFirstExtra(GUID_KEYS);
    }

    public int getNoteType() {
        if (intent == null) {
            return 0;
        }
        // Any non-empty guid forces type 4 whatever NOTE_TYPE says; without a guid, a missing
        // NOTE_TYPE gives 0.
        if (!TextUtils.isEmpty(getGuid())) {
            // there's guid so we're editing an existing note
            return 4;
        }
        return intent.getIntExtra("NOTE_TYPE", 0);
    }

    public String getNotebookGuid() {
        return getFirstExtra(NOTEBOOK_KEYS);
    }

    @NonNull
    public Position getPosition() {
        // Only LATITUDE is checked; if LONGITUDE is absent it defaults to 0.
        if (intent == null || !intent.hasExtra("LATITUDE")) {
            return Position.UNSET;
        }
        double latitude = intent.getDoubleExtra("LATITUDE", 0d);
        double longitude = intent.getDoubleExtra("LONGITUDE", 0d);
        return new Position(latitude, longitude);
    }

    public ArrayList<String> getTagNames() {
        if (intent == null) {
            return null;
        }
        return intent.getStringArrayListExtra("TAG_NAME_LIST");
    }

    public String getTitle() {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(Intent.EXTRA_TITLE);
    }

    public boolean hasNoteExtras() {
        if (intent == null) {
            return false;
        }

        // This action counts as carrying note extras even when no extras are set.
        if ("com.obnevio.voicenote.action.UPDATE_NOTE".equals(intent.getAction())) {
            return true;
        }

        for (String extra : ALL_EXTRA_KEYS) {
            if (intent.hasExtra(extra)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLinkedNotebook() {
        if (intent == null) {
            return false;
        }
        // LINKED_NB counts by presence alone, even if empty, while LINKED_NOTEBOOK_GUID must hold
        // a non-empty string.
        return intent.hasExtra("LINKED_NB")
                || !StringUtils.isNullOrEmpty(intent.getStringExtra("LINKED_NOTEBOOK_GUID"));
    }
}
