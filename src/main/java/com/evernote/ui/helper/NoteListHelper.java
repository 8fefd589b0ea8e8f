/*
 * Loads note rows from the notes content provider and splits them into display groups according to
 * a SortOrder. A helper either owns one cursor or holds a list of child helpers whose rows are
 * read back to back, and every row read on such a composite goes through locateChild to the owning
 * child and its local offset. Queries run page by page through queryInSegments; in chunked mode
 * (mode 1) the load is capped and the query is kept so that requeryAllAsync can later swap in a
 * full cursor on a handler. The groups hold row offsets, and cachedCount holds the row count. Both
 * must be rebuilt or reset whenever a cursor is replaced or requeried, which is why regroup and
 * the cachedCount resets follow those steps. A small per-row reminder cache lets reminders be
 * reordered by dragging without touching the cursor.
 */
package com.evernote.ui.helper;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.edam.sharing.Invitation;
import com.evernote.account.Contact;
import com.evernote.account.Notebook;
import com.evernote.account.Privilege;
import com.evernote.client.AbstractAccount;
import com.evernote.enml.EnmlConverter;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.messaging.ContactIdentity;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.sync.query.QueryResult;
import com.evernote.render.DbSchedulers;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.ReminderUtil;
import app.text.TextHelpers;
import com.obnevio.voicenote.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encapsulates heirarchical queries and sorting/grouping
 */
public class NoteListHelper extends CursorListBase {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteListHelper.class);

    /** query to children notes helpers */
    protected List<NoteListHelper> children;

    /**
     * Groups for the current rows, rebuilt by regroup. Their startOffset values are positions in
     * this helper's combined row space, so the list is stale once any cursor changes. close and
     * deactivate set it to null.
     */
    private List<NoteGroup> groups = new ArrayList<NoteGroup>();

    /** the Uri for the notes table to be queried */
    Uri noteUri;

    /** the uri for the resource table */
    Uri resourceUri;

    /** uri for auxiliary table */
    Uri auxUri;

    /** projection set for the note tables */
    protected Projection projection = null;

    /**
     * 1 selects chunked mode. queryCursor rounds the requested row up to pages of 1000,
     * queryInSegments caps loading there and keeps the uri and selection for requeryCursorAsync.
     * Any other value loads in pages of 100000 rows without a cap.
     */
    protected int mode = 0;

    /** current sort order */
    SortOrder sortOrder = SortOrder.BY_DATE_UPDATED_91;

    /** filter supplying the query uri and selection */
    UriProvider filter = null;

    /** query uri kept for requeries in chunked mode */
    Uri queryUri = null;

    /** selection text kept for requeries in chunked mode */
    String selection = null;

    /** selection args kept for requeries in chunked mode */
    String[] selectionArgs = null;

    /** mark when whole set of data was loaded from provider */
    boolean fullyLoaded = true;

    /**
     * Index into children of the child whose raw cursor count getPrimaryCount reports; -1 means
     * none. detachSharedChildren and reattachSharedChildren shift it by the number of children
     * they move.
     */
    private int primaryIndex = -1;

    // cached value for getCount
    int cachedCount = -1;

    /**
     * When true, buildGroups returns one group named SingleGroup spanning every row and runs no
     * group-by query.
     */
    boolean singleGroup = false;
    /**
     * Set by close. queryInSegments checks it after each page and abandons the load, closing the
     * pages read so far.
     */
    protected boolean closed;
    /**
     * Children with a task clause that detachSharedChildren has taken out of children; null or
     * empty while none are hidden.
     */
    protected List<NoteListHelper> hiddenChildren;

    public enum NoteListType {
        UNKNOWN,
        PERSONAL,
        LINKED,
        BUSINESS,
        SINGLE,
        COOPERATION_SPACE_SHARE_NOTE,
        PUBLIC_SHARE,
    }

    public enum SortOrder {
        BY_TITLE_AZ("sort_title"),
        BY_DATE_CREATED_19("sort_date_created"),
        BY_DATE_CREATED_91("sort_date_created"),
        BY_DATE_UPDATED_19("sort_date_updated"),
        BY_DATE_UPDATED_91("sort_date_updated"),
        BY_NOTEBOOK_AZ("sort_notebook"),
        BY_TASK_DUE_DATE_19("sort_task_due_date"),
        BY_TASK_DATE_19("sort_task_date"),
        BY_REMINDER_DATE_SECTIONS("sort_reminder_date_sections"),
        BY_REMINDER_NOTEBOOK("sort_reminder_notebook"),
        BY_NOTE_SIZE("sort_note_size");


        private String analyaticsLabel;

        SortOrder(String label) {
            analyaticsLabel = label;
        }

        /**
         * Builds the preference key from the tag with TextHelpers.concatTwo, so each tag keeps its
         * own stored order.
         */
        public static String getPrefKeyForTag(@NonNull String tag) {
            return TextHelpers.concatTwo(tag, "SORT_BY");
        }

        public static void save(@NonNull final String tag, @Nullable SortOrder sortOrder) {
            final SharedPreferences sharedPreferences = Prefs.getAppPrefs(Evernote.getAppContext());

            if (sortOrder == null) {
                sharedPreferences.edit().remove(getPrefKeyForTag(tag)).apply();
            } else {
                // The ordinal is stored, so reordering or inserting constants changes which order
                // an already saved value restores. A null order removes the key instead.
                sharedPreferences.edit().putInt(getPrefKeyForTag(tag), sortOrder.ordinal()).apply();
            }
        }

        public static SortOrder load(@NonNull final String tag, @NonNull final SortOrder defaultValue) {
            final SharedPreferences sharedPreferences = Prefs.getAppPrefs(Evernote.getAppContext());

            // -1 stands for a missing key; restoreFromId finds no constant with that ordinal and
            // returns defaultValue.
            return restoreFromId(sharedPreferences.getInt(getPrefKeyForTag(tag), -1), defaultValue);
        }

        /**
         * Linear search over the eleven constants. Any id outside 0 to 10 yields defaultValue.
         */
        public static SortOrder restoreFromId(int id, @NonNull final SortOrder defaultValue) {
            for (SortOrder order : SortOrder.values()) {
                if (order.ordinal() == id) {
                    return order;
                }
            }

            return defaultValue;
        }

        public String getAnalyaticsLabel() {
            return analyaticsLabel;
        }

        /**
         * Runs the aggregate query that buildGroups turns into groups. A filter's non-empty uri
         * replaces the given uri, and its name becomes the where clause. SortQueryHelper supplies
         * the group-by expression, the columns and the ordering, sent as the groupby uri parameter
         * and query arguments. The caller must close the returned cursor, which is null when
         * SortQueryHelper gives no params for the order.
         */
        public static Cursor getGroupByCursor(@NonNull AbstractAccount account, Uri uri, NoteFilter filter, boolean isLinked, SortOrder curSortOrder) {

            String where = null;
            Uri filterUri = uri;
            if (filter != null) {
                String filterWhere = filter.getUri();
                if (!TextUtils.isEmpty(filterWhere)) {
                    filterUri = Uri.parse(filterWhere);
                }
                where = filter.getName();
            }

            SortQueryHelper.QueryParams params = SortQueryHelper.buildQueryParams(isLinked, curSortOrder);
            if (params != null) {

                Uri.Builder builder = filterUri.buildUpon()
                        .appendQueryParameter("groupby", params.groupBy);

                // sort_criteria carries the constant's name from toString, e.g. BY_NOTEBOOK_AZ,
                // not its analytics label.
                if (curSortOrder != null) {
                    builder.appendQueryParameter("sort_criteria",
                            curSortOrder.toString());
                }

                return account.getNotebookProvider().query(builder.build(),
                        params.columns, where, null, params.sortOrder);
            }
            return null;
        }

        /**
         * Title, date and size orders read only the base columns. Every other order, including the
         * notebook and reminder orders, gets NotebookProjection, which appends notebook_name and
         * notebook_str_grp at indexes 34 and 35.
         */
        public static Projection getProjection(SortOrder sortOrder) {
            switch (sortOrder) {
                case BY_TITLE_AZ:
                case BY_DATE_CREATED_19:
                case BY_DATE_CREATED_91:
                case BY_DATE_UPDATED_19:
                case BY_DATE_UPDATED_91:
                case BY_NOTE_SIZE:
                    return new DefaultProjection();
                default:
                    return new NotebookProjection();

            }
        }

    }

    public enum ShareRole {
        NOTEBOOK_SHARE_RECIPIENT,
        NOTEBOOK_SHARE_OWNER,
        SINGLE_SHARE_RECIPIENT,
        SINGLE_SHARE_OWNER
    }

    /* Utility helper classes and interfaces */

    /**
     * used with locateChild to return both the child helper and the index in the child at which the value was
     * found
     */
    public class ChildPosition {
        /**
         * The helper that owns the row; for a helper without children it is the helper itself.
         */
        public NoteListHelper helper;
        /**
         * Row index inside helper's own cursor: the requested row minus the row counts of all
         * earlier children.
         */
        public int offset;

        public ChildPosition(NoteListHelper h, int o) {
            helper = h;
            offset = o;
        }
    }

    /**
     * to implement grouping
     */
    public class NoteGroup extends SortKey {
        /** The index of this item in the list of groups */
        public int index;
        /** used during sort and drawing */
        public boolean sticky;
        /** The zero-based row offset in the cursor where this group starts */
        public int startOffset = -1;
        /** the number of items of this group */
        public int itemCount = 0;
        /**
         * Compared against a row position by findGroupIndex.
         */
        public int rawPosition = 0;
        /**
         * 1 marks the empty header group that addHeaderGroup inserts; ordinary groups keep 0.
         */
        public int kind = 0;
        /** Display text of this group */
        public String title;

        /**
         * startRow and groupSize become startOffset and itemCount. index stays 0 until addGroup
         * sets it.
         */
        public NoteGroup(String title, int startRow, int groupSize) {
            this.title = title;
            startOffset = startRow;
            itemCount = groupSize;
        }

        /**
         * comparable
         */
        @Override
        public int compareTo(Object another) {
            // Orders by startOffset plus index, so groups starting at the same row sort by list
            // position. E.g. startOffset 4 with index 1 against startOffset 4 with index 2 gives
            // -1. Any argument that is not a NoteGroup compares as equal.
            if (another != null && another instanceof NoteGroup) {
                int myPos = startOffset + index;
                int otherPos = ((NoteGroup) another).startOffset + ((NoteGroup) another).index;
                return myPos - otherPos;
            }

            return 0;
        }

        /**
         * debugging
         */
        @Override
        public String toString() {
            return new StringBuilder()
                .append("title=")
                .append(title)
                .append(" startOffset=")
                .append(startOffset)
                .append(" itemCount=")
                .append(itemCount)
                .append(" rawPosition=")
                .append(rawPosition)
                .append(" index=")
                .append(index)
                .toString();
        }

    }

    /**
     * a single group holding all notes, used when sorting by note size
     */
    private ArrayList<NoteGroup> buildSizeGroups() {
        ArrayList<NoteGroup> sections = new ArrayList<NoteGroup>();
        NoteGroup section;
        // One group from row 0 covering every row, titled with the sorted-by-size string. No
        // group-by cursor is read.
        section = new NoteGroup(context.getString(R.string.sorted_by_note_size), 0, cursor.getCount());
        addGroup(sections, section);

        return sections;
    }

    /**
     * add a new group, synchronizing the child index
     *
     * @param sections
     * @param section
     */
    private void addGroup(ArrayList<NoteGroup> sections, NoteGroup section) {
        sections.add(section);
        // index becomes the group's position in the list, which compareTo adds to startOffset.
        sections.get(sections.size() - 1).index = (sections.size() - 1);
    }

    private ArrayList<NoteGroup> createNamedGroup(String name) {
        ArrayList<NoteGroup> sections = new ArrayList<NoteGroup>();
        NoteGroup section;
        // An empty cursor yields no group at all. The group skips addGroup, so its index stays 0,
        // which is its position anyway as the only member.
        if (cursor.getCount() > 0) {
            section = new NoteGroup(name, 0, cursor.getCount());
            sections.add(section);
        }
        return sections;
    }

    /**
     * builds the groups of this helper according to the current sort order
     */
    private List<NoteGroup> buildGroups() {
        List<NoteGroup> sections = new ArrayList<NoteGroup>();

        // Without a context or a row cursor there is nothing to count, and the empty list is
        // returned.
        if (context == null || cursor == null) {
            return sections;
        }
        if (singleGroup) {
            ArrayList<NoteGroup> single = new ArrayList<NoteGroup>();
            addGroup(single, new NoteGroup("SingleGroup", 0, cursor.getCount()));
            return single;
        }
        // Held across the group-by query and the count fix-up, so the row cursor is not swapped or
        // requeried while groups are matched against it.
        synchronized (lock) {

            Cursor gc = null;
            try {
                NoteFilter noteFilter = null;
                if (filter instanceof NoteFilter) {
                    noteFilter = (NoteFilter) filter;
                }

                // TagList helpers pass true as isLinked, which selects the linked variant of the
                // group-by query.
                gc = SortOrder.getGroupByCursor(account, noteUri, noteFilter, this instanceof TagList, sortOrder);

                Resources res = context.getResources();
                switch (sortOrder) {
                    case BY_TITLE_AZ:
                        // Title order reuses name grouping: each row of the group cursor becomes a
                        // group, and an empty name gets the unknown_title string.
                        sections = buildNotebookGroups(gc, res.getString(R.string.unknown_title));
                        break;
                    case BY_DATE_CREATED_19:
                        //noinspection fallthrough
                    case BY_DATE_CREATED_91:
                        sections = buildDateGroups(gc);
                        break;
                    case BY_DATE_UPDATED_19:
                        //noinspection fallthrough
                    case BY_DATE_UPDATED_91:
                        sections = buildDateGroups(gc);
                        break;
                    case BY_NOTEBOOK_AZ:
                        sections = buildNotebookGroups(gc, res.getString(R.string.unknown_notebook));
                        if (!sections.isEmpty() && context != null) {
                            // blockingFirst blocks this thread until the cooperation space id is
                            // emitted, giving the empty string when none is. A group whose title
                            // equals that id is shown under the cooperation_space label instead.
                            String uid = (String) account.getLinkedProvider().getCooperationSpaceId().blockingFirst("");
                            if (!TextUtils.isEmpty(uid)) {
                                for (NoteGroup noteGroup : sections) {
                                    if (TextUtils.equals(uid, noteGroup.title)) {
                                        noteGroup.title = context.getString(R.string.cooperation_space);
                                    }
                                }
                            }
                        }
                        break;
                    case BY_TASK_DUE_DATE_19:
                        // Column 20 is task_due_date in the DefaultProjection order; rows are
                        // split into due-today and upcoming groups.
                        sections = buildReminderGroups(20);
                        for (NoteGroup section : sections) {
                            section.sticky = true;
                        }
                        break;
                    case BY_TASK_DATE_19:
                        // Task-date order puts all rows into one unscheduled group. The reminder
                        // orders all mark their groups sticky.
                        sections = createNamedGroup(res.getString(R.string.reminders_unscheduled));
                        for (NoteGroup section : sections) {
                            section.sticky = true;
                        }
                        break;
                    case BY_REMINDER_NOTEBOOK:
                        sections = buildNotebookGroups(gc, res.getString(R.string.unknown_notebook));
                        for (NoteGroup section : sections) {
                            section.sticky = true;
                        }
                        break;
                    case BY_NOTE_SIZE:
                        sections = buildSizeGroups();
                        break;
                    default:
                        // Only BY_REMINDER_DATE_SECTIONS reaches here. It gets one untitled group
                        // and returns early, skipping fixGroupCounts.
                        ArrayList<NoteGroup> defaultSections = new ArrayList<NoteGroup>();
                        addGroup(defaultSections, new NoteGroup("", 0, cursor.getCount()));
                        return defaultSections;
                }
                // Group counts come from a separate aggregate query, so they are reconciled with
                // the rows actually in the row cursor.
                sections = fixGroupCounts(sections);
            } catch (Exception e) {
                // A failure is logged, and the method returns whatever sections held at that
                // point: possibly the empty initial list or groups not yet fixed.
                LOG.error("Failed to groupBy", e);
            } finally {
                // The group-by cursor is closed on every path; the groups keep only titles and
                // counts copied from it.
                if (gc != null) {
                    gc.close();
                }
            }
        }

        return sections;
    }

    @Nullable
    public static NoteListHelper create(@NonNull AbstractAccount account, Uri uri) {
        NoteListHelper helper;

        // The account's helper store decides through isNoteUri whether the uri gets a TagList or a
        // plain helper. The helper is returned only when loadFromUri produced a cursor; otherwise
        // null.
        if (account.getHelperStore().isNoteUri(uri)) {
            helper = new TagList(account);
        } else {
            helper = new NoteListHelper(account);
        }

        if (helper.loadFromUri(uri)) {
            return helper;
        }

        return null;
    }

    public static NoteListHelper createForSubPath(@NonNull AbstractAccount account, Uri base, String subPath) {
        // appendEncodedPath adds subPath without escaping, so slashes inside it become separate
        // path segments.
        return create(account, base.buildUpon().appendEncodedPath(subPath).build());
    }

    public static NoteListHelper createForId(@NonNull AbstractAccount account, String path, boolean linked) {
        // Picks the linked or personal notes table as base and defers to create, so a failed load
        // yields null.
        return createForSubPath(account, linked ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes, path);
    }

    public static NoteListHelper createForPath(@NonNull AbstractAccount account, String path, boolean linked) {
        // Unlike create, always returns a helper, whether or not loadFromUri succeeded; linked
        // paths always get a TagList.
        NoteListHelper helper;
        if (linked) {
            TagList tagList = new TagList(account);
            helper = tagList;
            tagList.loadFromUri(NoteProviderUris.LinkedNotes.linkedNotes.buildUpon().appendEncodedPath(path).build());
        } else {
            helper = new NoteListHelper(account);
            helper.loadFromUri(NoteProviderUris.Notes.notes.buildUpon().appendEncodedPath(path).build());
        }
        return helper;
    }

    public NoteListHelper(@NonNull AbstractAccount account) {
        super(account);
        // initUris runs from the constructor, so noteUri, resourceUri and auxUri are set before
        // any query method can use them.
        initUris();
    }

    /**
     * a helper combining the given children
     *
     * @param account
     */
    public NoteListHelper(@NonNull AbstractAccount account, List<NoteListHelper> children, int primaryIndex) {
        // Rows of the children are read in list order: row 0 is the first child's row 0, and each
        // later child's rows follow the previous children's counts. primaryIndex names the child
        // for getPrimaryCount, or -1 for none.
        this(account);
        this.children = children;
        this.primaryIndex = primaryIndex;
    }

    public NoteListHelper(@NonNull AbstractAccount account, int mode, @NonNull SortOrder sortOrder, UriProvider uriProvider) {
        this(account);
        this.sortOrder = sortOrder;
        this.singleGroup = false;
        this.filter = uriProvider;
        this.mode = mode;
    }

    public NoteListHelper(@NonNull AbstractAccount account, int mode, @NonNull SortOrder sortOrder, UriProvider uriProvider, boolean singleGroup) {
        this(account);
        this.sortOrder = sortOrder;
        // The plain variant above behaves the same with singleGroup false.
        this.singleGroup = singleGroup;
        this.filter = uriProvider;
        this.mode = mode;
    }

    /**
     * One slot per displayed reminder row. position is the cursor row shown in that slot. order is
     * an override set while reordering, with -1 meaning the row's task_date is used.
     */
    private static class ReminderCacheEntry {

        int position;
        long order;

        public ReminderCacheEntry(int position) {
            this.position = position;
            order = -1;
        }
    }

    /**
     * Indexed by displayed row. Null until rebuildReminderCache runs; while null, the reminder
     * methods read the cursor directly.
     */
    ArrayList<ReminderCacheEntry> reminderCache;

    /* Data retrieval */

    /**
     * gets the NoteListHelper and row offset for a note at the given row position in this cursor
     *
     * @param row
     * @return
     */
    public ChildPosition locateChild(int row) {
        // Walks the children, summing counts. Example: children with 3 and 5 rows and row 4. The
        // test 0+3 > 4 fails, so start becomes 3; 3+5 > 4 holds, giving the second child at offset
        // 1. Row 8 or more falls off the end and returns null.
        if (children != null) {
            int start = 0;
            for (NoteListHelper child : children) {
                if ((start + child.getCount()) > row) {
                    return new ChildPosition(child, row - start);
                }
                start += child.getCount();
            }
            return null;
        } else {
            return new ChildPosition(this, row);
        }
    }

    @Override
    public String getSectionName(int cursorRow) {
        // Column 1 is title in the projection order, so section names are note titles.
        return getString(cursorRow, 1);
    }

    @Override
    public String getItemKey(int row) {
        return getString(row, 0);
    }

    public int getBaseOffset(int position) {
        return 0;
    }

    public String getContentClass(int row) {
        // Column 16 is content_class in the projection order.
        return getString(row, 16);
    }

    /**
     * @return enum value of ContentClass for the note's content class
     */
    public ContentClass getContentClassType(int row) {
        return ContentClass.fromString(getString(row, 16));
    }

    /**
     * gets a convenience bit-mask for the note
     *
     * @param row
     * @return
     */
    public int getBitMask(int row) {
        // Column 32 is bit_mask in the projection order.
        return getInt(row, 32);
    }

    /**
     * returns the restrictions of the note
     *
     * @param row
     * @return
     */
    public Notebook getRestrictions(int row) {
        // Column 25 holds note_restrictions as an int, which DbSchedulers.toNoteRestrictions turns
        // into a Notebook.
        return DbSchedulers.toNoteRestrictions(getInt(row, 25));
    }

    public boolean canShare(int row) {
        Notebook restrictions = DbSchedulers.toNoteRestrictions(getInt(row, 25));
        // A null restrictions object counts as no restriction, so the action is allowed;
        // canUpdateContent and canUpdateTitle follow the same rule.
        return restrictions == null || !restrictions.isNoShare();
    }

    public boolean canUpdateContent(int row) {
        Notebook restrictions = DbSchedulers.toNoteRestrictions(getInt(row, 25));
        return restrictions == null || !restrictions.isNoUpdateContent();
    }

    public boolean canUpdateTitle(int row) {
        Notebook restrictions = DbSchedulers.toNoteRestrictions(getInt(row, 25));
        return restrictions == null || !restrictions.isNoUpdateTitle();
    }

    public int getStateMask(int row) {
        // Column 23 is state_mask; column 7, read by getUsn, is usn.
        return getInt(row, 23);
    }

    public int getUsn(int row) {
        return getInt(row, 7);
    }

    public String getSource(int row) {
        // Column 11 is source; getSourceUrl reads 12 (source_url) and getSourceApp 33
        // (source_app).
        return getString(row, 11);
    }

    /** The hash of the row's note content (content_hash), or null. */
    public byte[] getContentHashBytes(int row) {
        return getBlob(row, 18);
    }

    /** The hash of the row's note content in hex, or null. */
    public String getContentHash(int row) {
        byte[] hash = getContentHashBytes(row);
        // The content_hash blob at column 18 is turned into hex text; a null blob stays null.
        return hash == null ? null : EvernoteStoreUtils.toHexString(hash);
    }

    public String getSourceUrl(int row) {
        return getString(row, 12);
    }

    public String getSourceApp(int row) {
        return getString(row, 33);
    }

    public String getThumbnailMime(int row) {
        return getString(row, 26);
    }

    /**
     * returns true if the note has been modified
     *
     * @param row
     * @return
     */
    public boolean isDirty(int row) {
        // Column 14 is dirty; any non-zero value counts as modified.
        return (getInt(row, 14) != 0);
    }

    public boolean hasUsn(int row) {
        return (getInt(row, 7) > 0);
    }

    public boolean isUnsyncedDirty(int row) {
        // True only when usn is exactly 0 and the dirty flag is set.
        return getInt(row, 7) == 0 && isDirty(row);
    }

    /**
     * returns the names of the tags of the note at the given row
     *
     * @param row
     * @return
     */
    public ArrayList<String> getTagsAt(int row) {
        // Column 0 is the note guid. null adds no supplemental clause.
        String noteGuid = getString(row, 0);
        return getTags(noteGuid, null);
    }

    /**
     * utility method to query the tags in a note
     */
    public ArrayList<String> getTags(String noteGuid, String supplementalSelectionClause) {
        // Tags are read from the tags sub-path under noteUri for the guid, as the name column
        // sorted by upper-cased name with localized collation. Any failure is logged and yields an
        // empty list rather than null.
        Uri baseTagUri = noteUri.buildUpon()
            .appendEncodedPath(noteGuid)
            .appendPath("tags")
            .build();

        try {
            QueryResult queryResult = NoteQueries.newUriQuery(baseTagUri)
                .projection("name")
                .orderBy(" UPPER (name) COLLATE LOCALIZED ASC")
                .execute(account);

            CursorConverter<String> converter = CursorConverter.STRING_CONVERTER;
            ArrayList<String> tags = new ArrayList<String>();
            queryResult.toCollection(converter, tags);
            return tags;
        } catch (Exception e) {
            LOG.error("getTags() failed to retrieve tags", e);
            return new ArrayList<String>(0);
        }
    }

    public boolean isSharedAt(int row) {
        // This reruns the row queries. A composite asks each child in turn and combines the
        // results with &&, which stops at the first child that fails and leaves later children
        // unqueried. A leaf calls queryCursor with its current sort criteria and filter, using row
        // as the position to load up to.
        if (children != null) {
            boolean queried = true;
            for (NoteListHelper neblh : children) {
                queried = queried && neblh.isSharedAt(row);
            }
            return queried;
        } else {
            SortOrder sort = getSortCriteria();
            UriProvider oldFilter = filter;
            boolean ret;
            List<NoteListHelper> cs = children;
            if (cs != null) {
                boolean queried = true;
                for (NoteListHelper neblh : cs) {
                    queried = queried && neblh.queryCursor(sort, oldFilter, row);
                }
                ret = queried;
            } else {
                // refresh passes -1, which queryCursor turns into a single page of 1000 in chunked
                // mode.
                ret = queryCursor(sort, oldFilter, row);
            }
            return ret;
        }
    }

    /**
     * gets the note count
     *
     * @return
     */
    public int getNoteCount(int row) {
        ChildPosition cp = locateChild(row);
        if (cp != null) {
            // The count comes from the helper store, keyed by the owning child's item key (column
            // 0) for that row within noteUri. A row beyond every child is logged and gives 0.
            return account.getHelperStore().getNoteCount(cp.helper.getItemKey(cp.offset), noteUri);
        }
        LOG.error("notes helper doesn't exist at position.", null);
        return 0;
    }

    /**
     * gets the reminder state associated with this Note
     *
     * @param row
     * @return
     */
    public Reminder getReminder(int row) {
        // Columns 22, 20 and 21 are task_date, task_due_date and task_complete_date, passed in
        // that order.
        return new Reminder(getLong(row, 22), getLong(row, 20),
            getLong(row, 21));
    }

    /**
     * get the reminder order, preferring the value cached while reordering
     */
    public long getReminderOrder(int row) {
        // A composite hands the call to the child that holds the row, passing the row as given; -1
        // when no child holds it.
        if (children != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                return cp.helper.getReminderOrder(row);
            }
            return -1;
        }

        // A cached override wins. Otherwise the task_date of the cursor row that the cache slot
        // now holds is used. Rows beyond the cache, or no cache at all, read task_date at the row
        // itself.
        if (reminderCache != null && row < reminderCache.size()) {
            ReminderCacheEntry entry = reminderCache.get(row);
            if (entry != null && entry.order != -1) {
                // bulkReminderEnabled only switches on this diagnostic logging.
                if (NoteListFragment.bulkReminderEnabled) {
                    TextHelpers.appendLongAndLogError(TextHelpers.newBuilderStringIntString("getReminderOrderConsideringCache had cached value for ", row,
                        " of "), entry.order, LOG, null);
                }

                return entry.order;
            }
            if (entry != null) {
                return getTaskDate(entry.position);
            }
        }
        return getLong(row, 22);
    }

    public long getTaskDate(int row) {
        return getLong(row, 22);
    }

    public long getTaskDueDate(int row) {
        return getLong(row, 20);
    }

    public long getTaskCompleteDate(int row) {
        return getLong(row, 21);
    }

    public String getDateStringReminder(int row) {
        try {
            long dueDate = getLong(row, 20);
            // A due date of 0 or less means none and yields the empty string, as does any
            // formatting error.
            if (dueDate > 0L) {
                return ReminderUtil.formatDueDate(Evernote.getAppContext(), new Date(dueDate));
            }
        } catch (Exception e) {
            LOG.error("getDateStringReminder::", e);
        }
        return "";
    }

    /**
     * Moves the cache slot at row to destRow and stamps it with destTime as its override; the
     * slots in between shift one place. Example: positions [0,1,2,3], row 0 to destRow 2 gives
     * [1,2,0,3], with the slot at 2 ordered destTime. Both indexes must lie inside the cache, or
     * nothing happens.
     */
    public void swapReminder(int row, int destRow, long destTime) {
        if (children != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                cp.helper.swapReminder(row, destRow, destTime);
            }
        } else if (reminderCache != null && reminderCache.size() > row && reminderCache.size() > destRow) {
            ReminderCacheEntry move = reminderCache.get(row);
            if (NoteListFragment.bulkReminderEnabled) {
                TaggedLogger taggedLogger = LOG;
                StringBuilder builder = TextHelpers.newBuilderStringIntString("swapping from ", row, " (");
                TextHelpers.appendIntStringIntStringRaw(builder, move.position, ") to ", destRow, " with order ");
                TextHelpers.appendLongAndLogError(builder, destTime, taggedLogger, null);
            }
            move.order = destTime;
            // Removing first means destRow is an index into the list after removal.
            reminderCache.remove(row);
            reminderCache.add(destRow, move);
        }
    }

    /**
     * Walks from destRow back to row. Each slot gets the previous slot's order plus increment, and
     * the destRow slot ends two increments above its own order. Example: increment 10 and orders
     * 100, 105, 108 at rows 0 to 2. Row 2 becomes 128, row 1 becomes 138 and row 0 becomes 148.
     * The walk stops at the first slot already at least increment above its predecessor, leaving
     * it and earlier slots unchanged.
     */
    public void shiftRemindersUp(int row, int destRow, int increment) {
        if (children != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                cp.helper.shiftRemindersUp(row, destRow, increment);
            }
        } else if (reminderCache != null && reminderCache.size() > row && reminderCache.size() > destRow) {

            if (NoteListFragment.bulkReminderEnabled) {
                TaggedLogger taggedLogger = LOG;
                TextHelpers.logAppendedIntCode(TextHelpers.newBuilderFive("updateRemindersInCacheUp from ", row, " to ",
                    destRow, " with inc "), increment, taggedLogger, null);
            }

            ReminderCacheEntry dest = reminderCache.get(destRow);
            long lastOrder = (dest.order != -1) ? dest.order : getTaskDate(dest.position);
            for (int i = destRow; i >= row; i--) {
                ReminderCacheEntry entry = reminderCache.get(i);
                long order = (entry.order != -1) ? entry.order : getTaskDate(entry.position);
                if (order - lastOrder >= increment) {
                    return;
                }
                entry.order = lastOrder + increment;
                if (i == destRow) {
                    entry.order += increment;
                }
                lastOrder = entry.order;
            }
        }
    }

    /**
     * Walks from row to destRow, mirroring shiftRemindersUp downwards. Example: increment 10 and
     * orders 300, 295, 200 at rows 0 to 2. Row 0 becomes 280 (two increments below 300), and row 1
     * becomes 270. Row 2 is already 70 below 270, so the walk stops with 200 kept.
     */
    public void shiftRemindersDown(int row, int destRow, int increment) {
        if (children != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                cp.helper.shiftRemindersDown(row, destRow, increment);
            }
        } else if (reminderCache != null && reminderCache.size() > row && reminderCache.size() > destRow) {

            if (NoteListFragment.bulkReminderEnabled) {
                TaggedLogger taggedLogger = LOG;
                TextHelpers.logAppendedIntCode(TextHelpers.newBuilderFive("updateRemindersInCacheDown from ", row, " to ",
                    destRow, " with inc "), increment, taggedLogger, null);
            }

            ReminderCacheEntry dest = reminderCache.get(row);
            long lastOrder = (dest.order != -1) ? dest.order : getTaskDate(dest.position);

            for (int i = row; i <= destRow; i++) {
                ReminderCacheEntry entry = reminderCache.get(i);
                long order = (entry.order != -1) ? entry.order : getTaskDate(entry.position);
                // Stops once the previous entry is already at least increment above this one;
                // otherwise each entry is set to the previous order minus increment.
                if (lastOrder - order >= increment) {
                    return;
                }
                entry.order = lastOrder - increment;
                if (i == row) {
                    entry.order -= increment;
                }
                lastOrder = entry.order;
            }
        }
    }

    /**
     * rebuilds the reminder cache for all rows
     */
    private void rebuildReminderCache() {
        // Composites rebuild only the children whose NoteFilter has a task clause. A leaf gets one
        // slot per row, mapping row i to cursor row i with no override, which discards earlier
        // moves.
        if (children != null) {
            for (NoteListHelper helper : children) {
                if (helper.filter != null && helper.filter instanceof NoteFilter && ((NoteFilter) helper.filter).hasTaskClause()) {
                    helper.rebuildReminderCache();
                }
            }
        } else {
            int count = getCount();
            reminderCache = new ArrayList<ReminderCacheEntry>();
            for (int i = 0; i < count; i++) {
                reminderCache.add(new ReminderCacheEntry(i));
            }
        }
    }

    public int getReminderCachePosition(int row) {
        // Maps a displayed row to the cursor row it shows after moves; after the swapReminder
        // example, row 2 returns 0. Without a cache, or past its end, the row itself is returned.
        int cachedPosition = row;

        if (children != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                return cp.helper.getReminderCachePosition(row);
            }
        } else if (reminderCache != null && row < reminderCache.size()) {
            ReminderCacheEntry entry = reminderCache.get(row);
            if (entry != null) {
                cachedPosition = entry.position;
            }
        }

        if (cachedPosition != row && NoteListFragment.bulkReminderEnabled) {
            LOG.debug(TextHelpers.concatStringIntStringInt(
                "getReminderCachePosition requested ", row, ", returning ", cachedPosition), null);
        }
        return cachedPosition;

    }

    /**
     * @return the number of notes in children whose filter has no task clause
     */
    public int countNonShareChildren() {
        // Sums the rows of children whose filter is a NoteFilter without a task clause. Children
        // with any other filter, or none, count in neither this sum nor countSharedChildren.
        int ret = 0;
        if (children != null) {
            for (NoteListHelper helper : children) {
                if (helper.filter != null && helper.filter instanceof NoteFilter && !((NoteFilter) helper.filter).hasTaskClause()) {
                    ret += helper.getCount();
                }
            }
        }
        return ret;
    }

    /**
     * @return the number of notes in children whose filter has a task clause
     */
    public int countSharedChildren() {
        // The complementary sum: NoteFilter children that have a task clause.
        int ret = 0;
        if (children != null) {
            for (NoteListHelper helper : children) {
                if (helper.filter != null && helper.filter instanceof NoteFilter && ((NoteFilter) helper.filter).hasTaskClause()) {
                    ret += helper.getCount();
                }
            }
        }
        return ret;
    }

    /**
     * Get all uris for notes in this tag/notebook
     */
    public ArrayList<Uri> getNoteUris(int row) {
        // Null without a context. Otherwise the helper store returns the uris for the owning
        // child's item key, told whether that child is a TagList.
        if (context == null) {
            return null;
        }
        ChildPosition cp = locateChild(row);
        return account.getHelperStore().getNoteUris(cp.helper.getItemKey(cp.offset), cp.helper instanceof TagList);
    }

    public String getResGuid(int row) {
        // Column 31 is res_guid in the projection order.
        return getString(row, 31);
    }

    public String getNotebookName(int row0) {
        // The DEFAULT_GUID notebook is shown under the localized default notebook name. Others
        // read column 34, notebook_name, which only NotebookProjection appends.
        if ("DEFAULT_GUID".equals(getNotebookGuid(row0))) {
            return context.getString(R.string.default_notebook);
        }
        return getString(row0, 34);
    }

    public String getNotebookGuid(int row) {
        return getString(row, 15);
    }

    /** The note's title (column 1, which the section names also show). */
    public String getTitle(int row) {
        return getString(row, 1);
    }

    /** The note's guid (column 0, the row key). */
    public String getGuid(int row) {
        return getString(row, 0);
    }

    public String getNoteGuid(int row) {
        return getGuid(row);
    }

    /** The linked notebook of a linked note's row; null for a note of the account's own notebooks. */
    public String getLinkedNotebookGuid(int row) {
        // isLinked is false here, so this class returns null; column 15 is notebook_guid.
        return isLinked() ? getNotebookGuid(row) : null;
    }

    public boolean isLinked() {
        return false;
    }

    /** @return snippet text of note */
    public String getSnippet(int row) {
        // Column 30 is snippet in the projection order.
        return getString(row, 30);
    }

    @NonNull
    protected SortOrder getSortCriteria() {
        // Linked helpers do not sort by size. BY_DATE_UPDATED_91 is used instead with a warning,
        // while the stored sortOrder stays BY_NOTE_SIZE.
        if (isLinked() && sortOrder == SortOrder.BY_NOTE_SIZE) {
            LOG.warn("getSortCriteria - is linked and sorting by size; defaulting to recents", null);
            return SortOrder.BY_DATE_UPDATED_91;
        }
        return sortOrder;
    }

    public AbstractAccount getAccount() {
        return account;
    }

    /* Grouping */

    /**
     * in chunked mode, whether all rows have been loaded
     */
    private boolean isFullyLoaded() {
        // Outside chunked mode this is always false, which also makes isChunked false and stops
        // requeryCursorAsync early.
        if (mode == 1) {
            return fullyLoaded;
        }
        return false;
    }

    /**
     * builds month groups from the group-by cursor
     *
     * @param gc
     * @return
     */
    private ArrayList<NoteGroup> buildDateGroups(Cursor gc) {
        ArrayList<NoteGroup> sections = new ArrayList<NoteGroup>();

        // Each group-cursor row holds a year-month text in column 0 and a note count in column 1.
        // The first two numbers matched become year and month, with month reduced by 1 because
        // Calendar months start at 0, e.g. a text ending in -3 sets MONTH to 2. Groups are laid
        // end to end: the first starts at 0 and each next one at the running sum of counts.
        if (gc != null && gc.moveToFirst()) {
            StringBuilder sb = new StringBuilder(50);
            // One Formatter over sb is reused; sb is emptied before each use because
            // formatDateRange appends to it.
            Formatter formatter = new Formatter(sb, Locale.getDefault());

            Matcher m = Pattern.compile("([0-9]+)-([0-9]+)").matcher("");
            int currentCursorPos = 0;
            do {
                String dateString = gc.getString(0);
                // A row with an empty date makes no group, and its count is not added to
                // currentCursorPos.
                if (!TextUtils.isEmpty(dateString)) {
                    // clear resets every field, so the instant is the first moment of that month
                    // before formatting.
                    calendar.clear();
                    String name;
                    try {
                        m.reset(dateString);
                        m.find();
                        calendar.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
                        calendar.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);//0 based
                        Date d = calendar.getTime();
                        long start = d.getTime();
                        sb.setLength(0);
                        // FORMAT_SHOW_YEAR with FORMAT_NO_MONTH_DAY renders month and year only.
                        // Start and end are the same instant.
                        name = DateUtils.formatDateRange(context, formatter, start, start,
                            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY).toString();
                    } catch (Exception e) {
                        LOG.error("error while setting time or fetching formatted time", e);
                        // If parsing or formatting fails, the raw text becomes the title.
                        name = gc.getString(0);
                    }
                    int pos = gc.getInt(1);
                    addGroup(sections, new NoteGroup(name, currentCursorPos, pos));
                    currentCursorPos += pos;
                }
            } while (gc.moveToNext());
        }

        return sections;
    }

    /**
     * makes the group counts agree with the number of rows in the notes cursor
     */
    private List<NoteGroup> fixGroupCounts(List<NoteGroup> sections) {
        // The last group's end, startOffset plus itemCount, should equal getCount. Chunked helpers
        // hold a capped cursor, so surplus groups are trimmed. Otherwise the cursor is requeried
        // silently. If the count still differs, a shortfall is absorbed by the last group, e.g.
        // groups ending at 10 with 12 rows add 2 to its itemCount. An excess is trimmed.
        if (!sections.isEmpty()) {
            int count = getCount();
            NoteGroup last = (NoteGroup) TextHelpers.getFromEnd(sections, 1);
            int groupedCount = last.startOffset + last.itemCount;
            if (count == groupedCount) {
                return sections;
            }
            if (isChunked()) {
                sections = trimGroups(sections);
            } else {
                // requery resets cachedCount, so getCount below counts the requeried cursor;
                // silent skips regroup and the listener.
                requery(true);
                int newCount = getCount();
                if (newCount != groupedCount) {
                    LOG.warn("Notes and groups cursors are inconsistent!", null);
                    if (newCount > groupedCount) {
                        last.itemCount = newCount - groupedCount + last.itemCount;
                    } else {
                        sections = trimGroups(sections);
                    }
                }
            }
        }
        return sections;
    }

    /**
     * trims a list of groups to the number of items in the list
     *
     * @param sections
     */
    private List<NoteGroup> trimGroups(List<NoteGroup> sections) {
        // Keeps groups until their counts cover getCount and shrinks the last kept one. Example: 7
        // rows and counts 3, 5, 4. After the first group 4 remain; after the second -1, so its
        // count becomes 4 and the third is dropped.
        int total = getCount();
        int trimTo = 0;
        for (NoteGroup section : sections) {
            trimTo++;
            total -= section.itemCount;
            if (total <= 0) {
                section.itemCount += total;//the amount left over
                break;
            }
        }
        if (trimTo < sections.size()) {
            // subList is a view over the original list, not a copy.
            return sections.subList(0, trimTo);
        }
        return sections;
    }

    /**
     * builds one group per name from the group-by cursor; empty names get the given fallback
     *
     * @param cursor
     * @param unknownNotebook
     * @return
     */
    private ArrayList<NoteGroup> buildNotebookGroups(Cursor cursor, String unknownNotebook) {
        // Column 0 names each group and column 1 gives its row count; starts accumulate, so counts
        // 4 and 2 give groups at rows 0 and 4. The parameter shadows the row cursor field, so only
        // the group-by cursor is read here.
        ArrayList<NoteGroup> sections = new ArrayList<NoteGroup>();
        int row = 0;
        if (cursor.moveToFirst()) {
            do {
                String notebook = cursor.getString(0);
                if (TextUtils.isEmpty(notebook)) {
                    notebook = unknownNotebook;
                }
                int count = cursor.getInt(1);
                addGroup(sections, new NoteGroup(notebook, row, count));
                row += count;
            } while (cursor.moveToNext());
        }
        return sections;
    }

    /**
     * Splits rows, in cursor order, into at most two groups by the given column: due today, then
     * upcoming. Example: 5 rows, the first two due today and the rest later. Row 2 breaks the
     * inner loop, giving due-today rows 0 to 1. The next pass starts at row 2 and, with the cutoff
     * disabled, runs to the end, giving upcoming rows 2 to 4.
     */
    private ArrayList<NoteGroup> buildReminderGroups(int reminderColumn) {
        ArrayList<NoteGroup> sections = new ArrayList<NoteGroup>();
        NoteGroup section;
        long cutoff;
        int rows = cursor.getCount();
        cursor.moveToFirst();

        // cutoff is 23:59:59 today in the calendar's time zone; milliseconds keep their current
        // value.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        cutoff = calendar.getTimeInMillis();
        for (int i = 0; i < rows; i++) {
            cursor.moveToPosition(i);
            //check the date: due today or upcoming
            int groupLength = 0;
            String name;
            long reminderDate = cursor.getLong(reminderColumn);
            if (reminderDate <= cutoff) {
                name = context.getString(R.string.reminders_due_today);
            } else {
                name = context.getString(R.string.reminders_upcoming);
                // Setting cutoff to -1 disables the split test below, so once an upcoming row is
                // seen all remaining rows join its group.
                cutoff = -1;
            }
            section = new NoteGroup(name, i, groupLength);
            //ok, we have a new group
            for (i += 1; i < rows; i++) {
                cursor.moveToPosition(i);
                //a row past the end of today starts the next group
                long date = cursor.getLong(reminderColumn);
                if (cutoff > 0 && date > cutoff) {
                    //the next section
                    section.itemCount = (i - section.startOffset);
                    addGroup(sections, section);
                    // Undoes the loop increment, so the outer loop's i++ lands on the row that
                    // starts the next group.
                    i--;//move the cursor back a row
                    break;
                }
            }
            //this could be the end or we could have broken out
            if (section.itemCount == 0) {
                section.itemCount = (i - section.startOffset);//at end
                addGroup(sections, section);
            }
        }
        return sections;
    }

    /**
     * For a composite, each child builds its own groups, shifted by the rows of earlier children:
     * with children of 3 and 5 rows, the second child's startOffsets gain 3. The reminder cache is
     * rebuilt too, discarding reorder overrides. The new list replaces groups in one assignment
     * after the lock is released.
     */
    public void regroup() {
        long currentTimeMillis = System.currentTimeMillis();
        List<NoteGroup> sections;

        synchronized (lock) {
            LOG.debug("groupBy - start", null);

            if (children != null) {
                sections = new ArrayList<NoteGroup>();
                int offset = 0;
                for (NoteListHelper helper : children) {
                    List<NoteGroup> moreGroups = helper.buildGroups();
                    // offset is 0 for the first child, whose groups need no shift.
                    if (offset > 0) {
                        for (NoteGroup group : moreGroups) {
                            group.startOffset += offset;
                        }
                    }
                    sections.addAll(moreGroups);
                    offset += helper.getCount();
                }
                rebuildReminderCache();
                LOG.debug("groupBy - end", null);
            } else {
                sections = buildGroups();
            }
        }
        groups = sections;
    }

    public List<NoteGroup> getGroups() {
        // Returns the live list, which addHeaderGroup changes in place. It is null after close or
        // deactivate.
        return groups;
    }

    /**
     * inserts an empty header group at the top, unless there already is one
     */
    public void addHeaderGroup() {
        // The header is a kind-1 group of 0 rows put at the front; nothing is added if the first
        // group already is one. Other groups keep their index values, and a null list is left
        // alone.
        List<NoteGroup> current = groups;
        if (current != null) {
            if (current.size() > 0 && groups.get(0).kind == 1) {
                return;
            }
            NoteGroup header = new NoteGroup("", 0, 0);
            header.kind = 1;
            groups.add(0, header);
        }
    }

    public void setChangeListener(CursorListener listener) {
        // Each child gets the same listener, so a change in any child's cursor reaches it with
        // that child as the argument.
        if (children != null) {
            for (NoteListHelper helper : children) {
                helper.setChangeListener(listener);
            }
            this.listener = listener;
        } else {
            this.listener = listener;
        }
    }

    /**
     * initializes the table uris for queries
     */
    protected void initUris() {
        noteUri = NoteProviderUris.Notes.notes;
        resourceUri = NoteProviderUris.Resources.resources;
        auxUri = NoteProviderUris.Tags.tags;
    }

    /**
     * Replaces this leaf's cursor. sortOrder is set first so getSortCriteria sees the new order.
     * Then the projection is chosen, uri and where are taken from the filter, pos is rounded in
     * chunked mode, and the rows are loaded through queryInSegments.
     */
    private boolean queryCursor(@NonNull SortOrder sort, UriProvider filter, int pos) {
        sortOrder = sort;
        String[] colProjection;

        if (filter instanceof NoteFilter) {
            NoteFilter noteTableFilter = (NoteFilter) filter;
            // Query type 9 and linked filters read TagList.TagProjection's columns. Other filters
            // use resolveProjection, which subclasses can override.
            if (noteTableFilter.getQueryType() == 9 || noteTableFilter.isLinked()) {
                DefaultProjection tagProjection = new TagList.TagProjection();
                projection = tagProjection;
                colProjection = tagProjection.columns;
            } else {
                projection = resolveProjection(getSortCriteria(), filter);
                colProjection = ((DefaultProjection) projection).columns;
            }
        } else {
            projection = resolveProjection(getSortCriteria(), filter);
            colProjection = ((DefaultProjection) projection).columns;
        }
        Uri uri = noteUri;
        String where = null;
        if (filter != null) {
            String filterUri = filter.getUri();
            // A filter with an empty uri keeps noteUri; the filter's name becomes the where
            // clause.
            uri = TextUtils.isEmpty(filterUri) ? uri : Uri.parse(filterUri);
            where = filter.getName();
        }

        // in chunked mode the limit is rounded up to whole pages of 1000 rows
        if (mode == 1) {
            // Rounds the requested row up to a whole page of 1000, e.g. 2500 becomes 3000; an
            // exact multiple such as 2000 becomes 3000, and 0 or less becomes 1000.
            if (pos > 0) {
                pos = (pos / 1000 + 1) * 1000;
            } else {
                pos = 1000;
            }
        }

        // SortQueryHelper gives the ordering text, using its TagList variant for TagList helpers.
        String sortString = SortQueryHelper.getSortString(getSortCriteria(), this instanceof TagList);

        // params: note uri, projection columns, sort criterion, where,
        Cursor previousCursor = this.cursor;
        // In chunked mode the rounded pos is both page limit and cap: pos 2500 loads at most one
        // page of 3000. Otherwise pages hold 100000 rows and queryInSegments drops any cap.
        this.cursor = queryInSegments(uri, colProjection,
            sortString, where, null, 0,
            (mode == 1 && pos > 0 && pos < 100000) ? pos
                : 100000, pos);
        // The old cursor is closed only after the new one is in place, and not when the provider
        // returned the same object.
        if (previousCursor != null && previousCursor != this.cursor) {
            previousCursor.close();
        }
        // A null cursor means the load failed or was cancelled.
        return this.cursor != null;
    }

    private boolean loadUri(Uri nextNoteUri) {
        // Loads with no where clause and no sort, in pages of 100000 without a cap.
        projection = resolveProjection(getSortCriteria(), null);

        this.cursor = queryInSegments(nextNoteUri, ((DefaultProjection) this.projection).columns, null,
            null, null, 0, 100000, 0);
        return this.cursor != null;
    }

    public boolean loadFromUri(Uri uri) {
        List<NoteListHelper> cs = children;
        // A composite loads the same uri into every child and stops at the first failure, since &&
        // short-circuits. The composite holds no cursor of its own.
        if (cs != null) {
            boolean loaded = true;
            for (NoteListHelper neblh : cs) {
                loaded = loaded && neblh.loadUri(uri);
            }
            return loaded;
        }
        return loadUri(uri);
    }

    protected Projection resolveProjection(SortOrder sortOrder, UriProvider filter) {
        // filter is not consulted here; the sort order alone chooses the columns.
        return SortOrder.getProjection(sortOrder);
    }

    /**
     * queries the uri page by page, merging the pages into a single cursor
     */
    protected Cursor queryInSegments(Uri uri, String[] columns, String sort, String where, String[] whereArgs,
                                     int offset, int limit, int maxLimit) {
        LOG.debug("queryInSegments uri: " + uri + " maxLimit: " + maxLimit, null);
        // A cap only works in chunked mode; elsewhere it is reset to 0.
        if (mode != 1 && maxLimit > 0) {
            LOG.warn("You can't cap the query if you're not using MODE_CHUNK. Removing the cap.", null);
            maxLimit = 0;
        }
        // Kept so requeryCursorAsync can rerun the same query later without the caller's
        // arguments.
        if (mode == 1) {
            queryUri = uri;
            selection = where;
            selectionArgs = whereArgs;
        }
        // Pages of limit rows are requested with limit and offset uri parameters until a page
        // comes back short, the provider returns null, or, with a cap, offset reaches maxLimit.
        // One page is returned as is; several are joined into a MergeCursor that reads as one
        // cursor.
        ArrayList<Cursor> cursors = new ArrayList<Cursor>();
        long startTime = System.currentTimeMillis();
        Cursor result = null;
        boolean more = true;
        try {
            do {
                Uri.Builder builder = uri.buildUpon().appendQueryParameter("limit", Integer.toString(limit));
                if (offset != 0) {
                    builder.appendQueryParameter("offset", Integer.toString(offset));
                }
                result = account.getNotebookProvider().query(builder.build(), columns, where, whereArgs, sort);
                if (result == null) {
                    more = false;
                } else {
                    int count = result.getCount();
                    offset += count;
                    cursors.add(result);
                    // fullyLoaded becomes true once offset reaches maxLimit, e.g. maxLimit 3000
                    // with a first page of 3000. A short first page of 1200 leaves it false, yet
                    // still ends the loop because 1200 differs from limit. Without a cap it is set
                    // true after every page.
                    if (maxLimit > 0) {
                        if (offset < maxLimit) {
                            fullyLoaded = false;
                        } else {
                            fullyLoaded = true;
                            more = false;
                        }
                    } else {
                        fullyLoaded = true;
                    }
                    // Only a full page can have rows after it, so only then is another page
                    // requested at the new offset.
                    more = more && count == limit;
                }
                // Thread.interrupted clears the interrupt flag while testing it. Interruption or
                // close ends the load by throwing, which the catch below treats as a quiet cancel.
                if (Thread.interrupted() || closed) {
                    throw new Exception("break");
                }
            } while (more);
            if (cursors.size() > 1) {
                result = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
            }
        } catch (Exception e) {
            // The break message is the cancel signal and is not logged. Any failure closes the
            // merged cursor and every page read, and returns null.
            if (!"break".equals(e.getMessage())) {
                LOG.error("createList()::error=", e);
            }
            if (result != null) {
                result.close();
            }
            for (Cursor page : cursors) {
                if (page != null && !page.isClosed()) {
                    page.close();
                }
            }
            result = null;
        }
        LOG.debug("queryInSegments uri: " + uri + " maxLimit: " + maxLimit + " time: "
            + (System.currentTimeMillis() - startTime) + "ms cursors: " + cursors.size(), null);
        return result;
    }

    /**
     * Reruns the existing cursor's query in place through Cursor.requery, under the lock. Unless
     * silent, a successful requery regroups and calls onCursorChanged. Returns false when the
     * cursor is null or closed, and also when it ends with no rows even after a successful
     * requery.
     */
    private boolean requery(boolean silent) {
        // Cleared first so getCount recounts after the requery.
        cachedCount = -1;
        Cursor current = this.cursor;
        boolean requeried = false;
        if (current != null && !current.isClosed()) {
            synchronized (lock) {
                requeried = this.cursor.requery();
                if (requeried && !silent) {
                    regroup();
                    if (listener != null) {
                        listener.onCursorChanged(this);
                    }
                }
                if (this.cursor.getCount() == 0) {
                    return false;
                }
            }
        }
        return requeried;
    }

    /**
     * Runs only with a handler and a listener, and only while isFullyLoaded holds, i.e. in chunked
     * mode. It reruns the stored query into a new cursor on the calling thread. If that cursor has
     * rows and a different count, the swap is posted to the handler and true is returned.
     * Otherwise the new cursor is closed and false returned, so a changed result with the same
     * count is not swapped.
     */
    private boolean requeryCursorAsync(final Handler heandler) {
        if (heandler != null && listener != null) {
            if (!isFullyLoaded()) {
                return false;
            }
            final Cursor oldCursor = this.cursor;
            if (oldCursor != null) {
                int countOld = oldCursor.getCount();
                // Limit 100000 with maxLimit 0 loads the whole result instead of the capped chunk,
                // and queryInSegments sets fullyLoaded true while doing so.
                final Cursor newCursor = queryInSegments(queryUri, ((DefaultProjection) projection).columns,
                    SortQueryHelper.getSortString(getSortCriteria(), this instanceof TagList), selection,
                    selectionArgs, 0, 100000, 0);
                if (newCursor != null) {
                    int countNew = newCursor.getCount();
                    if (countNew > 0 && countNew != countOld) {
                        // Cleared before posting, so further calls return false at once until a
                        // chunked query sets it again.
                        fullyLoaded = false;
                        // the cursors are swapped on the handler's thread
                        heandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    // The new cursor's count is cached and the old cursor closed
                                    // under the lock, so reads made under the lock do not land on
                                    // the closed cursor.
                                    cachedCount = (cursor = newCursor).getCount();
                                    oldCursor.close();
                                }
                            }
                        });
                        return true;
                    }
                    newCursor.close();
                }
            }
        }
        return false;
    }

    /**
     * For a composite, only chunked children are tried, with results combined by &=; with no
     * chunked child, swapped stays true and a regroup is still posted. When swapped, a regroup and
     * onCursorReady are posted after the swaps. A handler runs its posts in order, so with one
     * handler the regroup sees the new cursors.
     */
    public boolean requeryAllAsync(Handler handler) {
        synchronized (lock) {
            boolean swapped;
            if (children != null) {
                swapped = true;
                for (NoteListHelper helper : children) {
                    if (helper.isChunked()) {
                        swapped &= helper.requeryCursorAsync(handler);
                    }
                }
            } else {
                swapped = requeryCursorAsync(handler);
            }
            if (swapped) {
                // Cleared now for readers before the post runs, and again inside it, after a
                // leaf's own swap has cached the new count.
                cachedCount = -1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            cachedCount = -1;
                            regroup();
                        }
                        CursorListBase base = NoteListHelper.this;
                        CursorListener changeListener = base.listener;
                        if (changeListener != null) {
                            changeListener.onCursorReady(base);
                        }
                    }
                });
            }
            return swapped;
        }
    }

    /**
     * gets a group for the given position (0-based)
     */
    public int findGroupIndex(int row, List<NoteGroup> groups) {
        // Returns the index of the last group whose rawPosition is at most row. Example:
        // rawPositions 0, 10 and 25 with row 12 give 1, and row 30 gives 2. An empty list gives
        // -1; a null list gives 0.
        int index = 0;
        if (groups == null)
            return 0;
        for (NoteGroup section : groups) {
            if (section.rawPosition > row) {
                index--;
                return index;
            }
            index++;
        }
        index--;
        return index;
    }

    public String findFirstTitle() {
        // Among task-clause children in order, returns the title of the first row whose column 21,
        // task_complete_date, reads as null or empty text. Gives null when none qualifies or when
        // this helper has no children.
        if (children != null) {
            for (NoteListHelper helper : children) {
                if (helper.filter != null && helper.filter instanceof NoteFilter && ((NoteFilter) helper.filter).hasTaskClause()) {
                    for (int i = 0; i < helper.getCount(); i++) {
                        String completeDateString = helper.getString(i, 21);
                        if (TextUtils.isEmpty(completeDateString)) {
                            return helper.getString(i, 1);
                        }
                    }
                }
            }
        }

        return null;
    }

    public boolean hasResourceOfMimeType(int row, Set<String> mimeTypes) {
        // Queries the owning child's resource table for the distinct mime values of the note's
        // resources and returns true at the first one found in mimeTypes. No match, a null cursor
        // or an error gives false; the cursor is closed on every path.
        ChildPosition cp = locateChild(row);
        if (cp == null) {
            return false;
        }
        Uri uri = cp.helper.resourceUri;

        boolean ret = false;
        Cursor resCursor = null;
        try {
            String noteGuid = getString(row, 0);
            //select distinct mime (returns only unique mime values)
            resCursor = account.getNotebookProvider()
                .query(uri, new String[]{" DISTINCT mime"},
                    "note_guid=?", new String[]{noteGuid}, null);
            if (resCursor != null && resCursor.moveToFirst()) {
                do {
                    if (mimeTypes.contains(resCursor.getString(0))) {
                        return true;
                    }
                } while (resCursor.moveToNext());
            }
        } catch (Exception ex) {
            LOG.error("Error in hasResourceOfMimeType", ex);
        } finally {
            if (resCursor != null) {
                resCursor.close();
            }
        }
        return ret;
    }

    /**
     * uris of the image and video resources referenced by the note's ENML
     */
    public ArrayList<Uri> getMediaResourceUris(int row, String extraSelection) {
        // Reads the note content stream to collect resource hashes in document order. It then
        // finds which of those hashes belong to image or video resources of this note and returns
        // their resource uris in that order, repeating a uri when its hash occurs twice. Returns
        // null when there is no stream, no hash or a read error.
        ChildPosition cp = locateChild(row);
        Uri uri = cp.helper.resourceUri;
        ArrayList<Uri> uris = new ArrayList<Uri>();
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            EnmlConverter converter = new EnmlConverter();
            String noteGuid = getString(row, 0);
            List<String> hashes;
            try {
                // Editing of the note is locked while its content is opened and parsed. The lock
                // is released in finally, even when the stream is null or parsing throws.
                EditingSessionManager.getInstance().lockEditing(noteGuid);
                stream = account.getLinkedNoteProvider().openNoteStream(noteGuid, cp.helper.isLinked());
                if (stream == null) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(stream), 2048);
                hashes = converter.extractResourceHashes(reader);
            } finally {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            }
            if (hashes.size() == 0) {
                return null;
            }
            try {
                stream.close();
                reader.close();
            } catch (Exception ignored) {
            }
            // One ? per hash, e.g. three hashes give (?,?,?). args holds the note guid first and
            // then the hashes in the same order.
            String placeholders = "(" + TextUtils.join(",", Collections.nCopies(hashes.size(), "?")) + ")";
            HashMap<String, String> guidsByHash = new HashMap<String, String>();
            Cursor resCursor = null;
            try {
                // hash is a blob compared as lowercase hex, so extracted hashes match only in that
                // form. extraSelection is appended as raw SQL with no arguments of its own.
                String where = "note_guid=? AND lower(hex(hash) ) IN " + placeholders;
                if (extraSelection != null) {
                    where = where + " AND " + extraSelection;
                }
                String[] args = new String[hashes.size() + 1];
                args[0] = noteGuid;
                for (int i = 0; i < hashes.size(); i++) {
                    args[i + 1] = hashes.get(i);
                }
                resCursor = account.getNotebookProvider().query(uri, null, where, args, null);
                if (resCursor != null && resCursor.moveToFirst()) {
                    while (!resCursor.isAfterLast()) {
                        String mime = resCursor.getString(resCursor.getColumnIndex("mime"));
                        if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
                            // Keys are the blob's toHexString, which must equal the extracted hash
                            // text for the lookup below to find them.
                            guidsByHash.put(EvernoteStoreUtils.toHexString(resCursor.getBlob(resCursor.getColumnIndex("hash"))),
                                resCursor.getString(resCursor.getColumnIndex("guid")));
                        }
                        resCursor.moveToNext();
                    }
                }
            } catch (Exception ignored) {
                // resources that cannot be queried are left out
            } finally {
                if (resCursor != null) {
                    resCursor.close();
                }
            }
            // Iterating hashes rather than the map keeps document order; hashes with no image or
            // video resource are skipped.
            for (String hash : hashes) {
                String resGuid = guidsByHash.get(hash);
                if (!TextUtils.isEmpty(resGuid)) {
                    uris.add(EInkGlHelper.getResourceUri(account.getInfo(), cp.helper.isLinked(), resGuid));
                }
            }
            return uris;
        } catch (IOException e) {
            LOG.error("exception reading resources from ENML", e);
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * true if any helper is in chunked mode with all rows loaded
     *
     * @return
     */
    public boolean isChunked() {
        // A composite is chunked if any child is chunked with all rows loaded; a leaf reports its
        // own isFullyLoaded.
        if (children != null) {
            for (NoteListHelper helper : children) {
                boolean fullyLoadedFlag = helper.isFullyLoaded();
                if (fullyLoadedFlag) {
                    return true;
                }
            }
            return false;
        } else {
            return isFullyLoaded();
        }
    }

    /**
     * Moves every child whose NoteFilter has a task clause into hiddenChildren and lowers
     * primaryIndex by their number. Example: children [T1, T2, P] with primaryIndex 2 leave [P]
     * with primaryIndex 0. The index stays on the same child only if all hidden children came
     * before it.
     */
    public boolean detachSharedChildren() {
        boolean changed = false;
        if (children != null) {
            // Runs only while nothing is hidden, so a second call before reattaching changes
            // nothing and returns false.
            if (hiddenChildren == null || hiddenChildren.size() == 0) {
                hiddenChildren = new ArrayList<NoteListHelper>();
                for (NoteListHelper helper : children) {
                    UriProvider child = helper != null ? helper.filter : null;
                    if (child != null && child instanceof NoteFilter && ((NoteFilter) child).hasTaskClause()) {
                        hiddenChildren.add(helper);
                        changed = true;
                    }
                }
                children.removeAll(hiddenChildren);
                this.primaryIndex -= hiddenChildren.size();
                cachedCount = -1;
            }
        }
        return changed;
    }

    /**
     * Puts the hidden children back at the front in their saved order and raises primaryIndex by
     * the same number, undoing detachSharedChildren when they had been at the front.
     */
    public boolean reattachSharedChildren() {
        boolean changed = false;
        if (hiddenChildren != null && children != null && hiddenChildren.size() > 0) {
            int offset = 0;
            for (NoteListHelper helper : hiddenChildren) {
                children.add(offset, helper);
                offset++;
            }
            this.primaryIndex += hiddenChildren.size();
            hiddenChildren = null;
            changed = true;
            cachedCount = -1;
        }
        return changed;
    }

    /**
     * replaces the children with a task clause by the children of the given helper
     */
    public void replaceSharedChildren(NoteListHelper other) {
        // Drops this helper's task-clause children, inserts other's children at the front in their
        // order, closes the dropped helpers and regroups. The inserted helpers are the same
        // objects still listed in other's children, so closing other afterwards closes them too.
        if (children != null && other != null) {
            ArrayList<NoteListHelper> removed = new ArrayList<NoteListHelper>();
            for (NoteListHelper helper : children) {
                UriProvider child = helper.filter;
                if (child != null && child instanceof NoteFilter && ((NoteFilter) child).hasTaskClause()) {
                    removed.add(helper);
                }
            }
            children.removeAll(removed);
            int offset = 0;
            for (NoteListHelper helper : other.children) {
                children.add(offset, helper);
                offset++;
            }
            for (NoteListHelper helper : removed) {
                helper.close();
            }
            cachedCount = -1;
            regroup();
        }
    }

    public boolean refresh() {
        synchronized (lock) {
            // isSharedAt(-1) reruns every leaf's query (one page of 1000 in chunked mode), and
            // regroup then rebuilds groups for the new cursors.
            boolean refreshedFullCursor = isSharedAt(-1);
            regroup();
            return refreshedFullCursor;
        }
    }

    /**
     * Requeries each child and combines with &&, so the first failure leaves later children
     * unrequeried. Each requery is not silent, so it regroups that child and notifies the
     * listener.
     */
    public boolean requeryAll() {
        List<NoteListHelper> cs = children;
        if (cs != null) {
            boolean queried = true;
            for (NoteListHelper neblh : cs) {
                queried = queried && neblh.requery(false);
            }
            return queried;
        } else {
            return requery(false);
        }
    }

    /**
     * Sums countOwnNotes over the children, or counts this leaf alone.
     */
    public int countNotes(UriProvider filter) {
        List<NoteListHelper> cs = children;
        if (cs != null) {
            int count = 0;
            for (NoteListHelper helper : cs) {
                count += helper.countOwnNotes(filter);
            }
            return count;
        }
        return countOwnNotes(filter);
    }

    /**
     * An open cursor's count is used as is, and filter is ignored then. Only without a usable
     * cursor is a count query run on noteUri/count with the filter's name as where. Failures give
     * 0.
     */
    private int countOwnNotes(UriProvider filter) {
        Cursor current = this.cursor;
        if (current != null && !current.isClosed()) {
            try {
                return this.cursor.getCount();
            } catch (Exception e) {
                LOG.error("getCount() failed mCursor: ", e);
            }
        }
        Uri uri = noteUri.buildUpon().appendPath("count").build();
        try {
            NoteQueries.UriQuery query = NoteQueries.newUriQuery(uri);
            if (filter != null) {
                query.where(filter.getName());
            }
            // An empty result gives 0.
            return (Integer) query.execute(account).convertFirst(CursorConverter.INT_CONVERTER).orElse(0);
        } catch (Exception e) {
            LOG.error("getCountBySql() : failed ", e);
            return 0;
        }
    }

    /**
     * With primaryIndex set and more than one child, the primary child's raw cursor count is
     * returned. Otherwise this is the total, or for a leaf the base count without the cache.
     */
    public int getPrimaryCount() {
        List<NoteListHelper> cs = children;
        if (cs != null) {
            if (primaryIndex != -1 && cs.size() != 1) {
                return children.get(primaryIndex).getCursorCount();
            }
            return getCount();
        }
        return super.getCount();
    }

    @Override
    public int getCount() {
        // Cached until something resets cachedCount to -1, as requery, close, deactivate and the
        // child-list changes do. A composite sums its children, each of which may serve its own
        // cache.
        int count = cachedCount;
        if (count != -1) {
            return count;
        }
        List<NoteListHelper> cs = children;
        if (cs != null) {
            int total = 0;
            for (CursorListBase helper : cs) {
                total += helper.getCount();
            }
            cachedCount = total;
        } else {
            cachedCount = super.getCount();
        }
        return cachedCount;
    }

    @Override
    public void close() {
        // Each child is flagged closed, which also stops an in-flight queryInSegments for it, then
        // its cursor is closed and its groups and count cleared. A leaf does the same for itself.
        List<NoteListHelper> cs = children;
        if (cs != null) {
            for (NoteListHelper helper : cs) {
                helper.closed = true;
                helper.closeChildCursor();
                helper.groups = null;
                helper.cachedCount = -1;
            }
        } else {
            closed = true;
            super.close();
            groups = null;
            cachedCount = -1;
        }
    }

    @Override
    public void deactivate() {
        // Deactivates each child's cursor through the base implementation and clears its groups
        // and cached count; a leaf does this for itself.
        List<NoteListHelper> cs = children;
        if (cs != null) {
            for (NoteListHelper helper : cs) {
                helper.deactivateCursor();
                helper.groups = null;
                helper.cachedCount = -1;
            }
        } else {
            super.deactivate();
            groups = null;
            cachedCount = -1;
        }
    }

    public boolean isClosed() {
        // A composite counts as closed as soon as any child is closed. A leaf with no cursor, or
        // whose check throws, counts as closed.
        List<NoteListHelper> cs = children;
        if (cs != null) {
            boolean isClosed = false;
            for (NoteListHelper helper : cs) {
                isClosed = helper.isClosed();
                if (isClosed) {
                    break;
                }
            }
            return isClosed;
        }
        try {
            if (cursor != null) {
                return cursor.isClosed();
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public String getStringValue(int row, int column) {
        // Composites forward to the owning child with its local offset and return null for rows
        // beyond every child; getString and getInt do the same, getInt returning -1.
        if (children != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                return cp.helper.getStringValue(cp.offset, column);
            }
            return null;
        }
        return super.getStringValue(row, column);
    }

    @Override
    public String getString(int row, int column) {
        if (children != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                return cp.helper.getString(cp.offset, column);
            }
            return null;
        }
        return super.getString(row, column);
    }

    @Override
    public int getInt(int row, int column) {
        if (children != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                return cp.helper.getInt(cp.offset, column);
            }
            return -1;
        }
        return super.getInt(row, column);
    }

    /**
     * Composites forward like the other getters and return -1 for rows beyond every child. A leaf
     * positions and reads under the lock so another thread cannot move the cursor in between.
     * Errors give 0.
     */
    public long getLong(int row, int column) {
        if (children != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                return cp.helper.getLong(cp.offset, column);
            }
            return -1L;
        }
        long value = 0L;
        try {
            synchronized (lock) {
                cursor.moveToPosition(row);
                value = cursor.getLong(column);
            }
        } catch (Exception e) {
            CursorListBase.logger.error("getLong()::error=", e);
        }
        return value;
    }

    /**
     * A SQL NULL, or an error, gives null rather than 0. Unlike the other getters, a composite
     * throws IllegalArgumentException for a row beyond every child.
     */
    public Double getNullableDouble(int row, int column) {
        if (children == null) {
            Double value = null;
            try {
                synchronized (lock) {
                    cursor.moveToPosition(row);
                    if (!cursor.isNull(column)) {
                        value = cursor.getDouble(column);
                    }
                }
            } catch (Exception e) {
                CursorListBase.logger.error("getNullableDouble()::error=", e);
            }
            return value;
        }
        ChildPosition cp = locateChild(row);
        if (cp == null) {
            throw new IllegalArgumentException(TextHelpers.concatStringInt("Could not find helper for position ", row));
        }
        return cp.helper.getNullableDouble(cp.offset, column);
    }

    /**
     * Composites forward to the owning child. A leaf reads under the lock, and any error is
     * dropped and gives null.
     */
    public byte[] getBlob(int row, int column) {
        List<NoteListHelper> cs = children;
        byte[] value = null;
        if (cs != null) {
            ChildPosition cp = locateChild(row);
            if (cp != null) {
                return cp.helper.getBlob(cp.offset, column);
            }
            return null;
        }
        try {
            synchronized (lock) {
                cursor.moveToPosition(row);
                value = cursor.getBlob(column);
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Runs the base-class close for this helper, bypassing this class's close override.
     */
    private void closeChildCursor() {
        super.close();
    }

    private void deactivateCursor() {
        super.deactivate();
    }

    /**
     * The base count, bypassing cachedCount and any summing over children.
     */
    private int getCursorCount() {
        return super.getCount();
    }

    public interface Projection {}

    /**
     * Getters read these columns by index, so entries may only be appended: inserting or
     * reordering shifts every index used above, such as 20 for task_due_date.
     */
    public static class DefaultProjection implements Projection {
        protected String[] columns =
            new String[]{"guid", "title", "created", "updated", "latitude", "longitude", "altitude", "usn",
                "author", "city", "country", "source", "source_url", "state", "dirty", "notebook_guid",
                "content_class", "content_length", "content_hash", "cached", "task_due_date",
                "task_complete_date", "task_date", "state_mask", "titleQuality", "note_restrictions",
                "thumbnail_mime", "resource_count", "has_multiple_mime_types", "thumbnail_usn", "snippet",
                "res_guid", "bit_mask", "source_app"};

        public String[] getColumns() {
            return columns;
        }
    }

    /**
     * Copies the base columns and appends notebook_name at 34 and notebook_str_grp at 35.
     */
    public static class NotebookProjection extends DefaultProjection implements Projection {
        public NotebookProjection() {
            String[] slot = new String[columns.length + 2];
            System.arraycopy(columns, 0, slot, 0, columns.length);
            slot[columns.length] = "notebook_name";
            slot[columns.length + 1] = "notebook_str_grp";
            columns = slot;
        }
    }

    public static class NotebookRecipient extends ContactIdentity {
        /**
         * -1 until fromRecipient copies the invitation's privilege value.
         */
        public int privilege = -1;

        public NotebookRecipient(Contact contact) {
            super(contact);
        }

        /**
         * Builds a contact from the invitation's display name and copies its recipient identity id
         * and privilege value.
         */
        public static NotebookRecipient fromRecipient(Invitation suggestion) {
            Contact contact = new Contact();
            contact.setName(suggestion.getDisplayName());
            NotebookRecipient notebookRecipient = new NotebookRecipient(contact);
            notebookRecipient.identityId = suggestion.getRecipientIdentityId();
            notebookRecipient.privilege = suggestion.getPrivilege().getValue();

            return notebookRecipient;
        }

        /**
         * With no permissions nothing changes. If sharing is allowed, the privilege becomes
         * FULL_ACCESS. Otherwise, if content updates are allowed and the privilege is not
         * FULL_ACCESS, it becomes MODIFY_NOTE. Otherwise any value other than FULL_ACCESS or
         * MODIFY_NOTE becomes READ_NOTE. Example: noShare and noUpdateContent both set with
         * MODIFY_NOTE keeps MODIFY_NOTE.
         */
        public void clampPrivilege(@Nullable Permissions permissions) {
            if (permissions == null) {
                return;
            }
            Privilege priv = Privilege.findByValue(privilege);

            if (!permissions.noShare) {
                privilege = Privilege.FULL_ACCESS.getValue();
            } else if (!permissions.noUpdateContent && priv != Privilege.FULL_ACCESS) {
                privilege = Privilege.MODIFY_NOTE.getValue();
            } else if (priv != Privilege.FULL_ACCESS && priv != Privilege.MODIFY_NOTE) {
                privilege = Privilege.READ_NOTE.getValue();
            }
        }
    }
}
