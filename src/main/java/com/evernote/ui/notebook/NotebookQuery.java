/*
 * Builds SQL from constant fragments and runs it on the account's SQLite database to produce
 * notebook list cursors, per-type and per-stack counts, notebook sizes and recent-contributor
 * avatars. Each list method fills a fresh QueryResult in the same order: it runs a count query,
 * then the list query whose ORDER BY comes from sortOrderClause or the stack ordering. When asked,
 * it then puts a short cursor of the highest nb_order rows in front through a MergeCursor. The
 * instance StringBuilders and argument arrays are shared between calls, so every method that
 * writes them is synchronized on the instance. NotebookViewState holds one row's UI state and
 * round-trips it through a Bundle.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.android.room.notebook.NotificationMode;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.account.UserProfile;
import com.evernote.client.AbstractAccount;
import com.evernote.client.UserProfileCache;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AvatarHelper;
import com.evernote.ui.avatar.Avatar;
import com.evernote.util.ErrorReporter;
import com.evernote.util.LikeEscaper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Builds notebook list cursors and counts from the account database. Row kinds are tagged by
 * nb_type: 1 personal, 2 shared or linked, 3 business. Several SQL builders and argument arrays
 * are held per instance. Each method resets a builder with setLength(0) before
 * appending to it.
 */
public class NotebookQuery {

    /**
     * Tags every debug and error line from these queries with the simple class name.
     */
    protected static final TaggedLogger LOG = new TaggedLogger(NotebookQuery.class.getSimpleName(), null);

    /**
     * Supplies the database, the session info (business id, user id, business count flag) and the
     * notebook provider that each query reads; set once by the constructor.
     */
    AbstractAccount account;

    /** bundle keys */
    private static final String BUNDLE_NB_STATE_ID = "1";
    /**
     * Bundle keys are short numeric strings that fromBundle and saveToBundle must share; changing
     * one makes a Bundle saved earlier read that field back as its default.
     */
    private static final String BUNDLE_NB_GUID = "2";
    private static final String BUNDLE_NB_NAME = "3";
    private static final String BUNDLE_NB_CONTACT = "4";
    private static final String BUNDLE_NB_EXPANDED = "5";
    private static final String BUNDLE_NB_STACK_NAME = "6";
    private static final String BUNDLE_NB_COUNT = "7";
    private static final String BUNDLE_NB_SELECTED = "8";
    private static final String BUNDLE_NB_CHECKABLE = "9";
    private static final String BUNDLE_NB_HIDDEN = "10";
    private static final String BUNDLE_NB_PINNED = "11";
    private static final String BUNDLE_NB_OFFLINE = "12";
    private static final String BUNDLE_NB_ORDER = "13";
    private static final String BUNDLE_NB_SHARED = "14";
    private static final String BUNDLE_NB_SYNC_MODE = "15";
    private static final String BUNDLE_NB_SORT_ORDER = "16";
    private static final String BUNDLE_NB_LINKED = "17";
    private static final String BUNDLE_NB_VISIBLE = "18";
    private static final String BUNDLE_NB_SYNC_MODE_VALUES = "19";
    private static final String BUNDLE_NB_RANK = "20";
    private static final String BUNDLE_NB_SUBSCRIBED = "21";
    private static final String BUNDLE_NB_UPDATED_TIME = "22";
    private static final String BUNDLE_NB_LAST_UPDATE_TIME = "23";
    private static final String BUNDLE_NB_SYNCED = "24";
    private static final String BUNDLE_NB_NAME_FILTER="25";
    private static final String BUNDLE_NB_GUID_FILTER="26";

    /**
     * The account must be non-null, since every query dereferences it without a check.
     */
    public NotebookQuery(@NonNull AbstractAccount account) {
        this.account = account;
    }

    /**
     * Turns each row's column 0 into a user id and adds one Avatar per new id, looking the profile
     * up in UserProfileCache. The first row seen for an id decides, so later duplicates are
     * ignored even if the earlier one was skipped for having no name. Example: rows 5, 7, 5 with
     * me=7 and includeImages true leave only user 5, if 5 has a profile with a name. The cursor is
     * left past its last row; the caller closes it.
     */
    private void fillAvatarMap(Cursor tempCursor, HashMap<Integer, Avatar> avatars, boolean includeImages, int me) {
        if (tempCursor != null && tempCursor.moveToFirst()) {
            do {
                int userId = tempCursor.getInt(0);
                if (!avatars.containsKey(userId)) {
                    Avatar avi = new Avatar();
                    avi.userId = userId;
                    UserProfile profile = UserProfileCache.getInstance().getProfile(account, userId);
                    avi.photoUrl = profile != null ? profile.getPhotoUrl() : null;
                    avi.displayName = profile != null ? profile.getName() : null;
                    avi.email = profile != null ? profile.getEmail() : null;
                    // users without a display name are skipped, as is the current user when requested
                    if (avi.displayName != null && !(includeImages && (avi.userId > 0 && avi.userId == me))) {
                        avatars.put(avi.userId, avi);
                    }
                }
            } while(tempCursor.moveToNext());
        }

    }

    /**
     * Output of one query call. cursor is null when nothing matched, and the count fields stay 0
     * unless the method that built the result sets them.
     */
    public static class QueryResult {
        public Cursor cursor;
        public boolean merged;
        /**
         * Stays null unless loadStackCounts found at least one stacked row; maps a stack name to
         * its notebook count.
         */
        public HashMap<String, Integer> countsByStack;

        /**
         * Rows the caller should expect, including the head rows when merged: 10 list rows plus 3
         * top rows give 13.
         */
        protected int totalCount;

        public int personalCount;
        public int sharedCount;
        public int businessCount;

        /**
         * Sum of all per-stack counts (stackTotal) and number of distinct stacks (stackCount),
         * both added to by loadStackCounts.
         */
        public int stackTotal;
        public int stackCount;

        /**
         * With totalCount 0 the last position is -1, so no position matches.
         */
        public boolean isLastPosition(int position) {
            return position == totalCount - 1;
        }

        /**
         * Indicates whether the specified cursor position is located in the head
         * of a merged cursor.
         */
        public boolean isInMergedHead(int position) {
            // The head size 3 matches the LIMIT 3 of the top queries that are put in front of the
            // list.
            return merged && position >= 0 && position < 3;
        }
    }

    /**
     * Fills the stack fields of result from one of three queries: business with the session's
     * count-all flag reads stackCountSql over every remote notebook, business otherwise reads
     * stackCountBusinessSql filtered by business id, and non-business reads stackCountAllSql over
     * local and remote notebooks. Example: rows (3,"Work") and (2,"Home") give stackCount 2,
     * stackTotal 5 and the map {Work=3, Home=2}. Values are added, not assigned, so it must run
     * once per fresh result.
     */
    private void loadStackCounts(QueryResult result, SQLiteDatabase database, boolean business) throws Exception {
        if (result == null || database == null) {
            LOG.d("null arguments, returning", null);
            return;
        }

        Cursor c = null;
        try {
            if (business) {
                if (account.getSessionInfo().isBusinessCountAll()) {
                    c = database.rawQuery(stackCountSql, null);
                } else {
                    String[] args = {
                            String.valueOf(account.getSessionInfo().getBusinessId())
                    };
                    c = database.rawQuery(stackCountBusinessSql, args);
                }
            } else {
                c = database.rawQuery(stackCountAllSql, null);
            }
            if (c == null) {
                // A null cursor throws, and the callers' catch blocks close their own cursor and
                // rethrow.
                throw new RuntimeException("could not get count");
            }
            // No rows leaves countsByStack null and both totals at 0.
            if (c.moveToFirst() && c.getCount() > 0) {
                result.countsByStack = new HashMap<String, Integer>();
                do {
                    result.stackCount++;
                    int totalCount = c.getInt(0);
                    result.stackTotal += totalCount;
                    String stackName = c.getString(1);
                    result.countsByStack.put(stackName, totalCount);
                } while(c.moveToNext());
            }
        } finally {
            // Closed here on every path, because only the copied numbers survive in result.
            if (c != null) {
                c.close();
            }
        }
    }

    /** Window for recent contributors, in milliseconds */
    private static final long CACHE_DURATION = TimeUnit.HOURS.toMillis(1);

    /** Extended window for recent contributors, in milliseconds */
    private static final long BUSINESS_CACHE_DURATION = TimeUnit.HOURS.toMillis(48);

    /**
     * Holds the SQL built by queryBusinessNotebooks; reset with setLength(0) at the start of each
     * call.
     */
    private final StringBuilder sortedListBuilder = new StringBuilder();
    /**
     * Slot 0 receives the business id at the start of each queryBusinessNotebooks call and is also
     * used by its count and top queries.
     */
    private final String [] singleGuidArgs = new String[1];
    /**
     * Both slots get the business id, but only when queryBusinessNotebooks runs with businessOnly,
     * the only case that passes this array.
     */
    private final String [] doubleGuidArgs = new String[2];

    /**
     * Passed to ErrorReporter rather than thrown, carrying the count as its message when the list
     * cursor is null.
     */
    private static class NullCountException extends Exception {
        public NullCountException(String s) {
            super(s);
        }
    }

    /**
     * Passed to ErrorReporter rather than thrown; its message is the business id whose list query
     * gave a null cursor.
     */
    private static class NullCursorException extends Exception {
        public NullCursorException(String s) {
            super(s);
        }
    }

    /**
     * Available only during synchronized transactions
     */
    private final StringBuilder filterCountBuilder = new StringBuilder();
    /**
     * Shared by filterNotebooks and filterPersonalNotebooks together with filterCountBuilder; each
     * call resets both before appending.
     */
    private final StringBuilder filterListBuilder = new StringBuilder();
    /**
     * Count and list SQL of filterBusinessNotebooks, rebuilt on each call.
     */
    private final StringBuilder businessCountBuilder = new StringBuilder();
    private final StringBuilder businessListBuilder = new StringBuilder();
    /**
     * List SQL of queryPersonalNotebooks, rebuilt on each call.
     */
    private final StringBuilder notebookListBuilder = new StringBuilder();

    private final String[] ownerArgs = new String[1];
    /**
     * Slot 0 holds the business id for the queries of queryPersonalNotebooks that exclude the
     * current business.
     */
    private final String[] queryArgs = new String[1];

    /**
     * List SQL of queryStacks, rebuilt on each call.
     */
    private final StringBuilder stackQueryBuilder = new StringBuilder();
    /**
     * True on development or continuous-integration builds; gates the extra count logging of the
     * filter methods.
     */
    public static final boolean DEBUG_LOGGING = ReleaseProperties.getInstance(Evernote.getAppContext()).isDevelopment()
                                                    || ReleaseProperties.getInstance(Evernote.getAppContext())
                                                            .isContinuousIntegration();

    /**
     * Effective permissions of a row: its permissions bits ANDed with the notebook_restrictions of
     * its workspace. IFNULL gives -1, all bits set, when there is no workspace row or no
     * restriction, so permissions pass unchanged. Example: permissions 6 and restrictions 4 give
     * 4. %NAME% is replaced by a table alias in getPermissionsSql.
     */
    private static final String permissionsTemplate = "(%NAME%.permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = %NAME%.guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))";
    /**
     * Same expression with unqualified columns, placed inside the SELECTs over remote_notebooks.
     */
    private static final String permissionsSubquery = "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))";
    /**
     * Needs the outer table to be aliased lnb; a notebook in no workspace yields NULL.
     */
    private static final String workspaceGuidSubquery = " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)";

    /**
     * Stacked notebooks sort by their stack's fields and unstacked ones by their own share_name
     * fields, so single notebooks interleave with stacks. The trailing comma requires another
     * column after it.
     */
    private static final String stackSortColumns=" CASE when stack IS NULL THEN share_name ELSE stack END as stacksort, "
            + "CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, "
            + "CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,";

    /**
     * Same three sort columns for local notebooks, which use name instead of share_name.
     */
    private static final String stackSortColumnsByName=" CASE when stack IS NULL THEN name ELSE stack END as stacksort, "
            + "CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, "
            + "CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,";

    /**
     * One placeholder, the business id.
     */
    private static final String businessCountSql= "SELECT COUNT(*) FROM remote_notebooks WHERE business_id=?"
            + " AND business_id IS NOT NULL";

    /**
     * Two placeholders: business id, then the LIKE pattern; backslash is the escape character that
     * the escaped filter text relies on.
     */
    private static final String businessFilterCountSql="SELECT COUNT(*) FROM remote_notebooks WHERE (business_id=?"
            +" AND business_id IS NOT NULL) "
            +" AND share_name LIKE ? ESCAPE '\\'";

    /**
     * Rows of the current business, typed nb_type 3, with one placeholder, the business id.
     * Notebooks that back a workspace are left out. Every list SELECT here yields the same 26
     * columns in the same order, because UNION ALL pairs columns by position; adding or moving one
     * means changing each of them. offline is 1 only when sync_mode equals NotebookPrivilege.ALL,
     * and size is the constant -1.
     */
    private static final String businessNotebooksSql =
    "SELECT 3 as nb_type,share_name AS  nbname,"
    + "guid,"
    + "note_count AS ncount, "
    + "contact AS uname,"
    + "sync_mode,"
    + permissionsSubquery + " AS permissions,"
    + "linked_update_count,"
    + "notebook_guid,"
    + "dirty,"
    + "stack,"
    + " CASE WHEN sync_mode=" + NotebookPrivilege.ALL.getValue() + " THEN 1 ELSE 0 END AS offline,"
    + "published_to_business, 0 as share_nb_ids, 0 as business_id,"
    + "nb_order,"
    + "subscription_settings,"
    + "name_string_group as strgrp,"
    + "name_num_val as namenumval,"
    + stackSortColumns
    + " (SELECT MAX(updated)  FROM linked_notes"
    + " WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, "
    + " -1 AS size,"
    +  workspaceGuidSubquery + " AS workspace_guid, "
    + "downloaded FROM remote_notebooks"
    + " lnb WHERE business_id=? AND "
    + "business_id IS NOT NULL AND "
    + "notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";

    /**
     * The caller appends the sort clause after the ORDER BY.
     */
    private static final String businessNotebooksOrderedSql= businessNotebooksSql
                                                             + " ORDER BY ";

    /**
     * Business rows whose share_name matches the pattern; placeholders are business id, then
     * pattern.
     */
    private static final String businessFilterSql ="SELECT 3 as nb_type,share_name AS  nbname,"
            + "guid,"
            + "note_count AS ncount, "
            + "contact AS uname,"
            + "sync_mode,"
            + permissionsSubquery + " AS permissions,"
            + "linked_update_count,"
            + "notebook_guid,"
            + "dirty,"
            + "stack,"
            + " CASE WHEN sync_mode=" + NotebookPrivilege.ALL.getValue() + " THEN 1 ELSE 0 END AS offline,"
            + "published_to_business, 0 as share_nb_ids, 0 as business_id,"
            + "nb_order,"
            + "subscription_settings,"
            + "name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + stackSortColumns
            + " (SELECT MAX(updated)  FROM linked_notes"
            + " WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, "
            + "-1 AS size,"
            + workspaceGuidSubquery + " AS workspace_guid, "
            + "downloaded FROM remote_notebooks"
            + " lnb WHERE (business_id=? AND "
            + "business_id IS NOT NULL ) AND "
            + "share_name LIKE ?  ESCAPE '\\'"
            + " AND "
            + "notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";

    /**
     * Its leading ")" closes the subquery opened by filterSql, so it only works appended after
     * filterSql with UNION ALL; the ORDER BY then sorts the whole union.
     */
    private static final String businessFilterOrderedSql= businessFilterSql
                                                          + " ) ORDER BY ";
    /**
     * The three business notebooks with the highest nb_order, used as the merged head.
     */
    private static final String topNotebooksSql =businessNotebooksSql
            + " ORDER BY nb_order"
            + " DESC LIMIT " +
            3;
    /**
     * Local notebooks, typed nb_type 1, with no placeholders; deleted rows and the cooperation
     * space are left out. uname is NULL, permissions 0 and size comes from the table.
     */
    private static final String personalNotebooksSql ="SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname,"
            + "0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,"
            + "dirty,stack,offline,published,shared_notebook_ids,0 AS business_id ,"
            + "nb_order AS nb_order,0 AS subscription_settings,"
            + "name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + stackSortColumnsByName
            + " (SELECT MAX(updated) FROM notes"
            + " WHERE notebook_guid= nb.guid) AS last_note_change_date, "
            + "size, NULL as workspace_guid,"
            + "downloaded"
            + " FROM notebooks nb  WHERE "
            + "deleted= 0 AND is_cooperation_space= "+0/*false*/;

    /**
     * Remote notebooks outside the current business, typed nb_type 2; rows of another business
     * also land here. uname falls back from contact to user_name. One placeholder, the business
     * id.
     */
    private static final String otherNotebooksSql ="SELECT 2 as nb_type,share_name as nbname,guid,note_count AS ncount, "
            + "CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, "
            + "sync_mode,"
            + permissionsSubquery + " AS permissions,"
            + "linked_update_count,"
            + "notebook_guid,"
            + "dirty,"
            + "stack"
            + ", CASE WHEN sync_mode="+NotebookPrivilege.ALL.getValue() + " THEN 1 ELSE 0 END AS offline,"
            + "0 AS published,NULL AS shared_notebook_ids,"
            + "business_id,"
            + "nb_order AS nb_order, "
            + "subscription_settings,"
            + "name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + stackSortColumns
            + " (SELECT MAX(updated) FROM linked_notes"
            + " WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, "
            + "-1 AS size, "
            + workspaceGuidSubquery + " AS workspace_guid, "
            + "downloaded FROM remote_notebooks"
            + " lnb WHERE business_id IS NULL OR business_id!= ?" ;

    /**
     * Wrapped in SELECT * so an appended ORDER BY sorts the whole union and can use the column
     * aliases. In SQLite the union's column names come from its first SELECT, here the local one.
     */
    private static final String allNotebooksSql = "SELECT * from (" + personalNotebooksSql + " UNION ALL " + otherNotebooksSql + ")";

    /**
     * Counts the same rows personalNotebooksSql lists, with no placeholders.
     */
    private static final String personalCountSql = "SELECT count(*) "
                                                   + " FROM notebooks"
                                                   + " WHERE deleted"
                                                   + "= 0 AND is_cooperation_space"
                                                   + "= "
                                                   + 0/*false*/;

    /**
     * Two rows, local count first and remote-other count second; UNION ALL keeps both rows even
     * when the counts are equal, where UNION would fold them into one.
     */
    private static final String otherCountSql = personalCountSql +
                                                " UNION ALL SELECT count(*) "
                                                + " FROM remote_notebooks"
                                                + " WHERE business_id"
                                                + " IS NULL OR business_id"
                                                + "!= ?";

    /**
     * One placeholder, the pattern matched against name.
     */
    private static final String personalFilterCountSql = "SELECT count(*) "
            + " FROM notebooks"
            + " WHERE deleted"
            + "= 0 AND "
            + "name LIKE ? ESCAPE '\\' AND is_cooperation_space"
            + "= "
            + 0;

    /**
     * Placeholders: pattern, business id, pattern; yields the local count row, then the shared
     * count row.
     */
    private static final String filterCountWithBusinessSql = personalFilterCountSql +
                                                " UNION ALL SELECT count(*) "
                                                + " FROM remote_notebooks"
                                                + " WHERE (business_id"
                                                + " IS NULL OR business_id"
                                                + "!= ?) AND "
                                                + "share_name LIKE ? ESCAPE '\\'";

    /**
     * Local notebooks whose name matches the pattern, one placeholder.
     */
    private static final String personalFilterSql = "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname,"
            + "0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,"
            + "dirty,stack,offline,published,shared_notebook_ids,0 AS business_id ,"
            + "nb_order AS nb_order,0 AS subscription_settings,"
            + "name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + stackSortColumnsByName
            + " (SELECT MAX(updated) FROM notes"
            + " WHERE notebook_guid= nb.guid) AS last_note_change_date, "
            + "size, NULL as workspace_guid,"
            + "downloaded FROM notebooks nb  WHERE "
            + "deleted= 0 AND name LIKE ? ESCAPE '\\' AND is_cooperation_space= " + 0;


    /**
     * Opens a "SELECT * from (" that it does not close: the caller must append either " ) ORDER
     * BY" or UNION ALL with businessFilterOrderedSql. Placeholders are the local pattern, the
     * remote pattern, then the business id. Its remote rows set offline to 0.
     */
    private static final String filterSql = "SELECT * from ( " + personalFilterSql +
                                            " UNION ALL SELECT 2 as nb_type,share_name as nbname,"
                                            + "guid,"
                                            + "note_count AS ncount, "
                                            + "CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, "
                                            + "sync_mode,"
                                            + permissionsSubquery + " AS permissions,"
                                            + "linked_update_count,"
                                            + "notebook_guid,"
                                            + "dirty,"
                                            + "stack,"
                                            + "0 AS offline,"
                                            + "0 AS published,NULL AS shared_notebook_ids,"
                                            + "business_id,"
                                            + "nb_order AS nb_order, "
                                            + "subscription_settings,"
                                            + "name_string_group as strgrp,"
                                            + "name_num_val as namenumval,"
                                            + stackSortColumns
                                            + " (SELECT MAX(updated) FROM linked_notes"
                                            + " WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, "
                                            + " -1 AS size, "
                                            + workspaceGuidSubquery + " AS workspace_guid, "
                                            + "downloaded FROM remote_notebooks"
                                            + " lnb WHERE share_name LIKE ? ESCAPE '\\'"
                                            + " AND (business_id IS NULL OR business_id!= ?) " ;

    /**
     * The three local notebooks with the highest nb_order, no placeholders.
     */
    private static final String personalTopSql = personalNotebooksSql +
                                                 " ORDER BY nb_order DESC LIMIT " +
                                                 3;

    /**
     * Top three over local and remote-other rows; one placeholder, the business id.
     */
    private static final String topAllNotebooksSql = allNotebooksSql +
                                                                  " ORDER BY "+
                                                                  "nb_order"+
                                                                  " DESC LIMIT "+
                                                                  3;

    /**
     * Column 0 is the count and column 1 the stack name, the positions loadStackCounts reads; this
     * one spans every remote notebook.
     */
    private static final String stackCountSql = "SELECT count(*) AS total, stack"
                                                + " FROM remote_notebooks"
                                                + " WHERE stack IS NOT NULL"
                                                + " GROUP BY stack";

    /**
     * Same shape limited to one business id.
     */
    private static final String stackCountBusinessSql = "SELECT count(*) AS total, stack"
                                                        + " FROM remote_notebooks"
                                                        + " WHERE stack IS NOT NULL"
                                                        + " AND business_id=?"
                                                        + "GROUP BY stack";

    /**
     * Counts per stack in each table, then sums them, so a stack name used in both merges: "Work"
     * with 2 local and 3 remote rows gives 5.
     */
    private static final String stackCountAllSql = "SELECT sum(total), stack"
                                                   + " FROM ("
                                                   + "SELECT count(*) AS total, stack"
                                                   + " FROM notebooks"
                                                   + " WHERE stack IS NOT NULL"
                                                   + " GROUP BY stack"
                                                   + " UNION ALL SELECT count(*) AS total, stack"
                                                   + " FROM remote_notebooks"
                                                   + " WHERE stack IS NOT NULL"
                                                   + " GROUP BY stack"
                                                   + ") GROUP BY stack";

    /**
     * Notebooks of one stack whose name matches, as local plus remote rows; the caller appends a
     * WHERE on nb_type and an ORDER BY. Five placeholders in order: stack, local pattern, business
     * id, stack, remote pattern. Remote rows become nb_type 3 when their business id matches and 2
     * otherwise. Local rows have NULL stack sort columns.
     */
    private static final String stackFilterSql = "SELECT * FROM (" +
                                                 "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname,"
                                                 + "0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,"
                                                 + "dirty,stack,offline,published,shared_notebook_ids,"
                                                 + "0 AS business_id ,nb_order AS nb_order,0 AS subscription_settings,"
                                                 + "NULL AS stacksort,"
                                                 + "NULL AS stackstringgroup,"
                                                 + "NULL AS stacknumval,"
                                                 + "name_string_group as strgrp,"
                                                 + "name_num_val as namenumval,"
                                                 + " (SELECT MAX(updated) FROM notes"
                                                 + " WHERE notebook_guid= nb.guid) AS last_note_change_date, "
                                                 + "size, NULL as workspace_guid,"
                                                 + "downloaded FROM notebooks nb  WHERE "
                                                 + "stack=?  AND name LIKE ? ESCAPE '\\'  AND is_cooperation_space= 0"
                                                 + " UNION ALL SELECT CASE WHEN business_id =? THEN 3 ELSE 2 END as nb_type,"
                                                 + "share_name as nbname,"
                                                 + "guid,"
                                                 + "note_count AS ncount, "
                                                 + "CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, "
                                                 + "sync_mode,"
                                                 + permissionsSubquery + " AS permissions,"
                                                 + "linked_update_count,"
                                                 + "notebook_guid,"
                                                 + "dirty,"
                                                 + "stack,"
                                                 + "0 AS offline,"
                                                 + "0 AS published,NULL AS shared_notebook_ids,"
                                                 + "business_id,"
                                                 + "nb_order AS nb_order, "
                                                 + "subscription_settings,"
                                                 + stackSortColumns
                                                 + "name_string_group as strgrp,"
                                                 + "name_num_val as namenumval,"
                                                 + " (SELECT MAX(updated)  FROM linked_notes"
                                                 + " WHERE linked_notebook_guid= lnb.guid) AS last_note_change_date, "
                                                 + " -1 AS size, "
                                                 + workspaceGuidSubquery + " AS workspace_guid, "
                                                 + "downloaded FROM remote_notebooks"
                                                 + " lnb  WHERE stack=?  AND "
                                                 + "share_name LIKE ?  ESCAPE '\\' )";

    /**
     * Placeholders are a subscription setting value, then the business id.
     */
    private static final String subscribedCountSql = "SELECT count(*) from remote_notebooks" +
                                                     " WHERE subscription_settings!=?  AND business_id=?"
                                                     + " AND business_id"
                                                     + " IS NOT NULL";

    private static final String otherSubscriptionCountSql = "SELECT count(*) from remote_notebooks" +
                                                     " WHERE subscription_settings!=?  AND "
                                                     + "business_id"
                                                     + " IS NULL OR business_id!= ?";

    /**
     * Placeholders are a sync mode value, then the business id.
     */
    private static final String syncModeCountSql = "SELECT count(*) from remote_notebooks" +
                                                   " WHERE sync_mode=? AND business_id=?"
                                                   + " AND business_id"
                                                   + " IS NOT NULL";

    /**
     * Counts remote notebooks outside the business with a given sync mode together with local
     * notebooks with a given offline value; three placeholders in that order.
     */
    private static final String offlineCountSql = "SELECT count(*) FROM (SELECT 1 as ab FROM "
            + "remote_notebooks"
            + " WHERE sync_mode=? AND (business_id"
            + "!=? OR business_id"
            + " IS NULL) UNION ALL "
            + " SELECT 2 as ab FROM "
            + "notebooks"
            + " WHERE offline"
            + "=? AND deleted"
            + "= 0 AND is_cooperation_space= " + 0 +")";

    /**
     * The inner part gives one row from note content and one from resources, each with total
     * length and cached-only length; the outer SUM adds them. Example: 100 bytes of cached content
     * plus 400 of resources, 300 cached, give total_size 500 and size 400. Both placeholders take
     * the same notebook guid.
     */
    private static final String notebookSizeSql = "SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM ("
                                                  + "SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid"
                                                  + " UNION ALL "
                                                  + "SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid"
                                                  + ") a1 GROUP BY notebook_guid";

    /**
     * Same sums for linked notes; resources must match both the note guid and the linked notebook
     * guid.
     */
    private static final String linkedNotebookSizeSql =  "SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM ("
            + "SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid"
            + " UNION ALL "
            + "SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid"
            + ") a1 GROUP BY linked_notebook_guid";


    /**
     * Four placeholders: guid, cutoff time, guid, cutoff time. UNION drops only identical (editor,
     * time) pairs, so one editor can appear several times; ORDER BY 2 means the updated column,
     * newest first, at most 10 rows.
     */
    private static final String recentEditorsSql = "SELECT distinct last_editor_id,updated FROM linked_notes " +
                                                   "WHERE linked_notebook_guid=? " +
                                                   "AND updated> ? " +
                                                   " AND last_editor_id> 0 " +
                                                   " UNION " +
                                                   " SELECT distinct last_editor_id,updated FROM notes " +
                                                   "WHERE notebook_guid=? " +
                                                   "AND updated> ? " +
                                                   " AND last_editor_id> 0 " +
                                                   " ORDER BY 2 DESC LIMIT 10";
    /**
     * Takes the owning user_id of the remote notebook when one of its recent notes has creator or
     * last editor 0. Placeholders run cutoff time then guid, the reverse of recentEditorsSql.
     */
    private static final String contributorsSql = "SELECT DISTINCT remote_notebooks.user_id FROM linked_notes,remote_notebooks WHERE " +
                                                  "linked_notes.linked_notebook_guid = remote_notebooks.guid " +
                                                  "AND (linked_notes.creator_id = 0 OR linked_notes.last_editor_id = 0) " +
                                                  "AND linked_notes.updated> ?" +
                                                  " AND remote_notebooks.guid= ? ORDER BY linked_notes.updated LIMIT 10";

    private static final String allTopSql =
            businessNotebooksSql
            + " UNION ALL "
            + allNotebooksSql
            + " ORDER BY nb_order"
            + " DESC LIMIT " +
            3;

    /**
     * Business rows first, then remote-other rows; two placeholders, both the business id. With
     * business rows first, column names come from businessNotebooksSql.
     */
    private static final String allSortedSql =
            "SELECT * from ("
            + businessNotebooksSql
            + " UNION ALL "
            + otherNotebooksSql
            + ")  ORDER BY ";

    /**
     * 48 hours when the test preference is on, otherwise 1 hour; recentContributors makes the same
     * choice inline.
     */
    public static long getCacheDuration() {
        if (AppPrefs.TestPrefs.increaseNotebookPresenceWindow.get()) {
            return BUSINESS_CACHE_DURATION;
        }
        return CACHE_DURATION;
    }

    /** Returns the effective permissions expression for the given table alias. */
    public static String getPermissionsSql(@NonNull String tableAlias) {
        // Example: alias "n" gives "(n.permissions & IFNULL(... WHERE notebook_guid = n.guid ...),
        // -1))".
        return permissionsTemplate.replace("%NAME%", tableAlias);
    }

    @NonNull
    public synchronized QueryResult queryStacks(int sortFilter,
                                   String stackName, String filterText) throws Exception {
        // Stays empty with a null cursor when no row matches.
        QueryResult result = new QueryResult();

        final SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        Cursor cursor = null;

        try {
            String text = filterText;
            if (text == null) {
                text = "";
            }
            // A null filter becomes "", so the pattern is "%%" and every non-null name matches.
            // Trimming happens after escaping.
            String filter = LikeEscaper.escapeLikePattern(text).trim();
            String queryText = "%"+filter+"%";

            stackQueryBuilder.setLength(0);
            stackQueryBuilder.append(stackFilterSql);

            // Local-only accounts keep just the nb_type 3 rows; all others drop them.
            if (account.isLocalOnly()) {
                stackQueryBuilder.append(" WHERE nb_type=3");
            } else {
                stackQueryBuilder.append(" WHERE nb_type!=3");
            }

            stackQueryBuilder.append(" ORDER BY ");
            stackQueryBuilder.append(sortOrderClause(sortFilter));

            // Order must follow the placeholders of stackFilterSql: stack, pattern, business id,
            // stack, pattern.
            String[] filterArgs = { stackName, queryText, String.valueOf(account.getSessionInfo().getBusinessId()),
                                    stackName, queryText };

            cursor = db.rawQuery(stackQueryBuilder.toString(), filterArgs);

            if (cursor != null && cursor.moveToFirst()) {
                result.totalCount = cursor.getCount();
                result.cursor = cursor;

                result.merged = false;


                // Counts each row kind by walking the whole cursor, since this query has no
                // separate count query.
                for (int i = 0; i < result.totalCount; i++) {
                    cursor.moveToPosition(i);
                    int objType = cursor.getInt(cursor.getColumnIndex("nb_type"));
                    switch (objType) {
                        case 1:
                            result.personalCount++;
                            break;
                        case 3:
                            result.businessCount++;
                            break;
                        case 2:
                            result.sharedCount++;
                            break;
                    }
                }
                // Returns the cursor to row 0 so callers start at the first notebook.
                cursor.moveToFirst();
                LOG.d("getStack total count =" + result.totalCount, null);

            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

            // The cursor is closed before rethrowing because the caller never receives it.
            if (cursor != null) {
                cursor.close();
            }

            throw e;
        }
        return result;
    }

    /**
     * With businessOnly the list is allSortedSql, business plus remote-other rows, with
     * doubleGuidArgs; otherwise only business rows with singleGuidArgs. When useStacks is set and
     * sortFilter is 1 it orders by stack first and fills the stack counts; any other sortFilter
     * outside 1..7 makes sortOrderClause throw. With getTop and at least 7 rows, the top business
     * rows are put in front.
     */
    public synchronized QueryResult queryBusinessNotebooks(int sortFilter,
                                   boolean getTop,
                                   boolean useStacks,
                                   boolean businessOnly) throws Exception {

        // These argument arrays are overwritten on every call.
        singleGuidArgs[0] = String.valueOf(account.getSessionInfo().getBusinessId());

        if(businessOnly){
            doubleGuidArgs[0] = singleGuidArgs[0] ;
            doubleGuidArgs[1] = singleGuidArgs[0];
        }
        Cursor cursor = null;
        QueryResult result = new QueryResult();


        final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

            sortedListBuilder.setLength(0);
            sortedListBuilder.append(businessOnly ? allSortedSql : businessNotebooksOrderedSql);

            if (useStacks && sortFilter == 1) {
                sortedListBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC");
            } else {
                sortedListBuilder.append(sortOrderClause(sortFilter));
            }

            try {
                db.beginTransaction();

                // Load stack count, if the filter requires it
                if (useStacks && sortFilter == 1) {
                    loadStackCounts(result, db, true);
                }

                // Runs inside a transaction that is ended in the finally block without being
                // marked successful; these statements only read.
                cursor = db.rawQuery(sortedListBuilder.toString(), businessOnly ? doubleGuidArgs : singleGuidArgs);

                if (cursor == null) {
                    ErrorReporter.reportException(new NullCursorException(String.valueOf(account.getSessionInfo().getBusinessId())));
                }

                if (cursor.moveToFirst()) {
                    result.totalCount = cursor.getCount();
                    // Only the union needs a separate business count; the shared count is the
                    // rest. Example: 12 rows of which 5 are business give businessCount 5 and
                    // sharedCount 7. countQuery takes the monitor again on the same thread, which
                    // Java allows.
                    result.businessCount = businessOnly
                            ? countQuery(businessCountSql, singleGuidArgs) : result.totalCount;
                    result.sharedCount = result.totalCount - result.businessCount;

                    result.cursor = cursor;
                    result.merged = false;

                    if (getTop && cursor != null) {
                        // Lists under 7 rows get no head.
                        if (result.totalCount >= 7) {
                            Cursor topCursor = null;

                            try {
                                topCursor = db.rawQuery(topNotebooksSql, singleGuidArgs);

                                // Example: 10 list rows and 3 top rows give a MergeCursor of 13
                                // rows, totalCount 13 and merged true, so positions 0 to 2 are the
                                // head. One top row is not enough and that cursor is closed.
                                if (topCursor != null && topCursor.moveToFirst() && topCursor.getCount() > 1) { // count must be 2+
                                    Cursor[] cursors = new Cursor[2];
                                    cursors[0] = topCursor;
                                    cursors[1] = result.cursor;
                                    result.cursor = new MergeCursor(cursors);
                                    int mergedCount = topCursor.getCount();

                                    result.totalCount += mergedCount;
                                    result.merged = true;
                                } else if (topCursor != null) {
                                    topCursor.close();
                                }
                            } catch (Throwable e) {
                                // Any failure while building the head is logged and the plain list
                                // is kept.
                                LOG.e( "", e);
                                if (topCursor != null) {
                                    topCursor.close();
                                }
                            }
                        }


                    }
                } else {
                    // No rows: the cursor is closed and result.cursor stays null.
                    cursor.close();
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            } finally {
                db.endTransaction();
            }

        return result;
    }

    /**
     * aGuid is used as the filter text against share_name. With businessOnly the pattern gets no %
     * around it, so only the whole escaped name matches; otherwise it matches anywhere in the
     * name. Counts and cursor are set only when both the count and the list have rows.
     */
    public synchronized QueryResult filterBusinessNotebooks(
                                   String aGuid, int sortFilter,
                                   boolean businessOnly) throws Exception {
        Cursor cursor = null;
        String text = LikeEscaper.escapeLikePattern(aGuid).trim(); // escape _ %
        String filter = text;
        if (!businessOnly) {
            filter = "%" + filter + "%";
        }

        // Both arrays hold business id then pattern, matching the placeholder order of their
        // queries.
        String [] filterCountArgs = { String.valueOf(account.getSessionInfo().getBusinessId()), filter };
        String [] filterArgs = { String.valueOf(account.getSessionInfo().getBusinessId()), filter};
        QueryResult result = new QueryResult();


        final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

            businessCountBuilder.setLength(0);
            businessCountBuilder.append(businessFilterCountSql);
            businessListBuilder.setLength(0);
            businessListBuilder.append(businessFilterSql);
            businessListBuilder.append(" ORDER BY ")
                    .append(sortOrderClause(sortFilter));

            Cursor countCursor = null;
            try {
                db.beginTransaction();

                countCursor = db.rawQuery(businessCountBuilder.toString(), filterCountArgs);

                // The count cursor yields one row, but the loop sums whatever rows come back.
                if (countCursor != null && countCursor.moveToFirst()) {
                    int totalCount = 0;
                    do {
                        totalCount += countCursor.getInt(0);
                    } while(countCursor.moveToNext());

                    cursor = db.rawQuery(businessListBuilder.toString(), filterArgs);

                    // An empty list leaves result empty even if the count was non-zero.
                    if (cursor != null && cursor.moveToFirst()) {
                        result.businessCount = totalCount;
                        result.totalCount = totalCount;
                        result.cursor = cursor;

                        if (DEBUG_LOGGING) {
                            LOG.d("getFilterBusinessNotebooks text =" + text, null);
                            LOG.d("getFilterBusinessNotebooks biz =" + result.businessCount, null);
                            LOG.d("getFilterBusinessNotebooks total count =" + result.totalCount, null);

                            LOG.d("getFilterBusinessNotebooks cursor total count =" + result.cursor.getCount(), null);
                        }
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            } finally {
                // The count cursor is closed here on every path; the list cursor belongs to the
                // caller on success.
                db.endTransaction();
                if (countCursor != null) {
                    countCursor.close();
                }
            }

        return result;
    }

    /**
     * Filters local, shared and, when businessIncluded, business notebooks by name. allOneLetter
     * skips the surrounding % so the escaped text must match the whole name. The count query
     * yields one row per kind in that order, read by position.
     */
    public synchronized QueryResult filterNotebooks(
                                   String aGuid, int sortFilter,
                                   boolean allOneLetter, boolean businessIncluded) throws Exception {
        Cursor cursor = null;
        String text = LikeEscaper.escapeLikePattern(aGuid).trim(); // escape _ %
        String filter = text;

        if (!allOneLetter) {
            filter = "%" + filter + "%";
        }

        String [] filterCountArgs;
        String [] filterArgs;
        if(businessIncluded){
            // Count placeholders: local pattern, business id and pattern for shared, business id
            // and pattern for business.
            filterCountArgs = new String[] { filter, String.valueOf(account.getSessionInfo().getBusinessId()), filter, String.valueOf(account.getSessionInfo().getBusinessId()), filter};
            // List placeholders: local pattern, shared pattern, business id, then business id and
            // pattern for businessFilterSql.
            filterArgs = new String[] {filter, filter, String.valueOf(account.getSessionInfo().getBusinessId()), String.valueOf(account.getSessionInfo().getBusinessId()), filter};
        }else {
            filterCountArgs = new String[] { filter, String.valueOf(account.getSessionInfo().getBusinessId()), filter };
            filterArgs = new String[] {filter, filter, String.valueOf(account.getSessionInfo().getBusinessId())};
        }
        QueryResult result = new QueryResult();


        final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

            filterCountBuilder.setLength(0);
            filterCountBuilder.append(filterCountWithBusinessSql);
            // Adds a third count row for business notebooks.
            if(businessIncluded){
                filterCountBuilder.append(" UNION ALL ").append(businessFilterCountSql);
            }

            filterListBuilder.setLength(0);
            filterListBuilder.append(filterSql);

            // Either branch closes the subquery opened by filterSql: businessFilterOrderedSql
            // starts with " )".
            if(businessIncluded){
                filterListBuilder.append(" UNION ALL ").append(businessFilterOrderedSql).append(sortOrderClause(sortFilter));
            }else {
                filterListBuilder.append(" ) ORDER BY ").append(sortOrderClause(sortFilter));
            }


            Cursor countCursor = null;
            try {
                db.beginTransaction();

                countCursor = db.rawQuery(filterCountBuilder.toString(), filterCountArgs);

                if (countCursor != null) {
                    if (countCursor.moveToFirst()) {
                        int i = 0;
                        int sharedCount = 0;
                        int personalCount = 0;
                        int businessCount = 0;
                        int totalCount = 0;
                        // Row 0 is local, row 1 shared and any later row business. Example: rows
                        // 4, 2, 1 give personal 4, shared 2, business 1 and total 7.
                        do {
                            totalCount += countCursor.getInt(0);
                            if(i==0){
                                personalCount = countCursor.getInt(0);
                            }else if(i==1){
                                sharedCount = countCursor.getInt(0);
                            }else {
                                businessCount = countCursor.getInt(0);
                            }
                            i++;
                        } while(countCursor.moveToNext());

                        cursor = db.rawQuery(filterListBuilder.toString(), filterArgs);

                        // Counts are copied only when the list has rows, so an empty list returns
                        // all zeros.
                        if (cursor != null && cursor.moveToFirst()) {
                            result.personalCount = personalCount;
                            result.sharedCount = sharedCount;
                            result.businessCount = businessCount;
                            result.totalCount = totalCount;
                            result.cursor = cursor;

                            if (DEBUG_LOGGING) {
                                LOG.d("getFilter text =" + text, null);
                                LOG.d("getFilter pers =" + result.personalCount, null);
                                LOG.d("getFilter shared =" + result.sharedCount, null);
                                LOG.d("getFilter biz =" + result.businessCount, null);
                                LOG.d("getFilter total count =" + result.totalCount, null);

                                LOG.d("cursor total count =" + result.cursor.getCount(), null);
                            }
                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            } finally {
                db.endTransaction();
                if (countCursor != null) {
                    countCursor.close();
                }
            }

        return result;
    }

    /**
     * Filters personal notebooks only.
     */
    public synchronized QueryResult filterPersonalNotebooks(
                                   String aGuid, int sortFilter) throws Exception {
        Cursor cursor = null;
        String text = LikeEscaper.escapeLikePattern(aGuid).trim(); // escape _ %
        // The pattern is always wrapped in %, unlike the other filter methods, so the text matches
        // anywhere in the name.
        String filter = "%" + text + "%";


        String [] filterCountArgs = { filter };
        String [] filterArgs = { filter};
        QueryResult result = new QueryResult();


        final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

        filterCountBuilder.setLength(0);
        filterCountBuilder.append(personalFilterCountSql);
        filterListBuilder.setLength(0);
        filterListBuilder.append(personalFilterSql);
        filterListBuilder.append(" ORDER BY ")
                .append(sortOrderClause(sortFilter));

            Cursor countCursor = null;
            // This method runs its two queries without a transaction.
            try {
                countCursor = db.rawQuery(filterCountBuilder.toString(), filterCountArgs);

                if (countCursor != null && countCursor.moveToFirst()) {
                    int totalCount = 0;
                    do {
                        totalCount += countCursor.getInt(0);
                    } while(countCursor.moveToNext());

                    cursor = db.rawQuery(filterListBuilder.toString(), filterArgs);

                    if (cursor != null && cursor.moveToFirst()) {
                        result.personalCount = totalCount;
                        result.totalCount = totalCount;
                        result.cursor = cursor;

                        if (DEBUG_LOGGING) {
                            LOG.d("getFilterPersonalOnlyNotebooks text =" + text, null);
                            LOG.d("getFilterPersonalOnlyNotebooks pers =" + result.personalCount, null);
                            LOG.d("getFilterPersonalOnlyNotebooks total count =" + result.totalCount, null);

                            LOG.d("cursor total count =" + result.cursor.getCount(), null);
                        }
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            } finally {
                if (countCursor != null) {
                    countCursor.close();
                }
            }

        return result;
    }

    /** Runs a query and returns the integer in its first column, or 0 if there is no row. */
    public synchronized int countQuery(String sql, String[] args) throws Exception {
        Cursor cursor = null;
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();

        try {
            // Args may be null for SQL without placeholders. Only column 0 of the first row is
            // read, and the finally block closes the cursor even after the early return.
            cursor = db.rawQuery(sql, args);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    public synchronized int countBusinessNotebooks() throws Exception {
        // Accounts without a business get 0 without touching the database.
        if (!account.getSessionInfo().hasBusiness()) {
            return 0;
        }
        return countQuery(businessCountSql, new String[] { String.valueOf(account.getSessionInfo().getBusinessId()) });
    }

    /**
     * View state of a notebook row that can be saved to and restored from a Bundle.
     */
    public static class NotebookViewState {
        /**
         * Must be non-zero for fromBundle to return a state; 0 in a Bundle means nothing was
         * saved.
         */
        public int stateId;
        public boolean visible;
        public boolean dirtyFlag;
        /**
         * Never null: fromBundle and reset fall back to NONE.
         */
        public @NonNull NotebookPrivilege syncMode = NotebookPrivilege.NONE;
        public int sortOrder;
        public String name;
        public String guid;
        public String stackName;
        public boolean selected;
        public int count;
        public boolean hidden;
        public boolean offlineFlag;
        public int order;
        public boolean pinned;
        public boolean linked;
        public boolean shared;
        public boolean checkable;
        public boolean expanded;
        /**
         * Never null: fromBundle and reset fall back to NONE.
         */
        public @NonNull NotificationMode syncModeValues = NotificationMode.NONE;
        public boolean subscribed;
        public long updatedTime;
        public int rank;
        public String contact;
        public boolean synced;
        public long lastUpdateTime;
        public String nameFilter;
        public String guidFilter;
        /** Guid of the workspace the notebook belongs to; null when it is in none. Not saved to a Bundle. */
        public String workspace;
        /** Filled from a notebook row by NotebookUtil; not saved to a Bundle. */
        public String linkedNotebookGuid;
        public boolean personal;
        public boolean business;
        public int shareCount;
        public long size;
        /**
         * Subscription tied to this row, disposed by reset; clone and the Bundle do not carry it.
         */
        public io.reactivex.disposables.Disposable disposable;


        /**
         * Returns null when stateId or rank is 0 or absent, so both must have been saved as
         * non-zero. Fields not in the Bundle (dirtyFlag, workspace, size and the other extras)
         * keep their defaults.
         */
        public static NotebookViewState fromBundle(Bundle bundle) {

            int stateId = bundle.getInt(BUNDLE_NB_STATE_ID, 0);
            if (stateId == 0) {
                return null;
            }

            NotebookViewState state = new NotebookViewState();
            state.stateId = stateId;
            state.guid = bundle.getString(BUNDLE_NB_GUID);
            state.name = bundle.getString(BUNDLE_NB_NAME);
            state.contact = bundle.getString(BUNDLE_NB_CONTACT);
            state.expanded = bundle.getBoolean(BUNDLE_NB_EXPANDED);
            state.stackName = bundle.getString(BUNDLE_NB_STACK_NAME);
            state.count = bundle.getInt(BUNDLE_NB_COUNT);
            state.selected = bundle.getBoolean(BUNDLE_NB_SELECTED);
            state.checkable = bundle.getBoolean(BUNDLE_NB_CHECKABLE);
            state.hidden = bundle.getBoolean(BUNDLE_NB_HIDDEN);
            state.pinned = bundle.getBoolean(BUNDLE_NB_PINNED);
            state.offlineFlag = bundle.getBoolean(BUNDLE_NB_OFFLINE);
            state.order = bundle.getInt(BUNDLE_NB_ORDER);
            state.shared = bundle.getBoolean(BUNDLE_NB_SHARED);
            // A stored value that maps to no enum constant falls back to NONE.
            NotebookPrivilege syncMode = NotebookPrivilege.Companion.fromValue(bundle.getInt(BUNDLE_NB_SYNC_MODE));
            state.syncMode = syncMode==null? NotebookPrivilege.NONE : syncMode;
            state.sortOrder = bundle.getInt(BUNDLE_NB_SORT_ORDER);
            state.linked = bundle.getBoolean(BUNDLE_NB_LINKED);
            state.visible = bundle.getBoolean(BUNDLE_NB_VISIBLE);
            NotificationMode syncModeValues = NotificationMode.Companion.fromValue(bundle.getInt(BUNDLE_NB_SYNC_MODE_VALUES));
            state.syncModeValues = syncModeValues == null? NotificationMode.NONE : syncModeValues;
            state.updatedTime = bundle.getLong(BUNDLE_NB_UPDATED_TIME);

            // Checked after most fields are read; with rank 0 the filled object is dropped.
            int rank = bundle.getInt(BUNDLE_NB_RANK, 0);
            if (rank == 0) {
                return null;
            }
            state.rank = rank;
            state.subscribed = bundle.getBoolean(BUNDLE_NB_SUBSCRIBED);

            state.lastUpdateTime = bundle.getLong(BUNDLE_NB_LAST_UPDATE_TIME);
            state.synced = bundle.getBoolean(BUNDLE_NB_SYNCED);

            state.nameFilter= bundle.getString(BUNDLE_NB_NAME_FILTER);
            state.guidFilter= bundle.getString(BUNDLE_NB_GUID_FILTER);
            return state;
        }

        @Override
        public NotebookViewState clone() {
            NotebookViewState state = new NotebookViewState();

            state.stateId = stateId;
            state.guid = guid;
            state.name = name;
            state.contact = contact;
            state.expanded = expanded;
            state.stackName = stackName;
            state.count = count;
            state.selected = selected;
            state.checkable = checkable;
            state.hidden = hidden;
            state.pinned = pinned;
            state.offlineFlag = offlineFlag;
            state.order= order;
            state.shared = shared;
            state.syncMode = syncMode;
            state.sortOrder = sortOrder;
            state.linked = linked;
            state.visible = visible;
            state.syncModeValues = syncModeValues;
            state.rank = rank;
            state.subscribed = subscribed;
            state.updatedTime = updatedTime;

            state.dirtyFlag = dirtyFlag;
            state.lastUpdateTime = lastUpdateTime;
            state.synced = synced;

            state.nameFilter = nameFilter;
            state.guidFilter = guidFilter;
            return state;
        }

        /**
         * Clears row content for reuse but keeps stateId, count and rank. lastUpdateTime becomes
         * -1, not 0. A live subscription is disposed, but the reference is kept.
         */
        void reset() {
            guid = null;
            name = null;
            contact = null;
            expanded = false;
            stackName = null;
            selected = false;
            checkable = false;
            hidden = false;
            pinned = false;
            offlineFlag = false;
            dirtyFlag = false;
            order = 0;
            shared = false;
            syncMode = NotebookPrivilege.NONE;
            sortOrder = 0;
            linked = false;
            visible = false;
            syncModeValues = NotificationMode.NONE;
            subscribed = false;
            updatedTime =0;
            lastUpdateTime=-1;
            synced = false;
            if(disposable!=null && !disposable.isDisposed()){
                disposable.dispose();
            }
            nameFilter = null;
            guidFilter = null;
        }

        /**
         * Writes stateId and rank even when 0, and fromBundle then returns null for that Bundle.
         * Enums are stored through getValue and read back with fromValue.
         */
        public void saveToBundle(Bundle bundle) {
            bundle.putInt(BUNDLE_NB_STATE_ID, stateId);
            bundle.putString(BUNDLE_NB_GUID, guid);
            bundle.putString(BUNDLE_NB_NAME, name);
            bundle.putString(BUNDLE_NB_CONTACT, contact);
            bundle.putBoolean(BUNDLE_NB_EXPANDED, expanded);
            bundle.putString(BUNDLE_NB_STACK_NAME, stackName);
            bundle.putInt(BUNDLE_NB_COUNT, count);
            bundle.putBoolean(BUNDLE_NB_SELECTED, selected);
            bundle.putBoolean(BUNDLE_NB_CHECKABLE, checkable);
            bundle.putBoolean(BUNDLE_NB_HIDDEN, hidden);
            bundle.putBoolean(BUNDLE_NB_PINNED, pinned);
            bundle.putBoolean(BUNDLE_NB_OFFLINE, offlineFlag);
            bundle.putInt(BUNDLE_NB_ORDER, order);
            bundle.putBoolean(BUNDLE_NB_SHARED, shared);
            bundle.putInt(BUNDLE_NB_SYNC_MODE, syncMode.getValue());
            bundle.putInt(BUNDLE_NB_SORT_ORDER, sortOrder);
            bundle.putBoolean(BUNDLE_NB_LINKED, linked);
            bundle.putBoolean(BUNDLE_NB_VISIBLE, visible);
            bundle.putInt(BUNDLE_NB_SYNC_MODE_VALUES, syncModeValues.getValue());
            bundle.putInt(BUNDLE_NB_RANK, rank);
            bundle.putBoolean(BUNDLE_NB_SUBSCRIBED, subscribed);
            bundle.putLong(BUNDLE_NB_UPDATED_TIME, updatedTime);
            bundle.putLong(BUNDLE_NB_LAST_UPDATE_TIME, lastUpdateTime);
            bundle.putBoolean(BUNDLE_NB_SYNCED, synced);
            bundle.putString(BUNDLE_NB_NAME_FILTER, nameFilter);
            bundle.putString(BUNDLE_NB_GUID_FILTER, guidFilter);
        }
    }

    /**
     * Returns column 0, total_size, which counts all content and resources, not only cached data.
     * Any exception or an empty result gives 0.
     */
    public synchronized long notebookSize(String aGuid, boolean linked) {
        Cursor count = null;

        // Both placeholders of the size queries take the same guid.
        String[] countArgs =  new String[] { aGuid, aGuid };

        long result = 0;
        try {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();

                count = linked ? db.rawQuery(linkedNotebookSizeSql, countArgs)
                        : db.rawQuery(notebookSizeSql, countArgs);

                if (count != null && count.moveToFirst()) {
                    result = count.getLong(0);
                }
         } catch (Exception ignored) {
        } finally {
            if (count != null) {
                count.close();
            }
        }

        return result;
    }


    /**
     * Every notebook of the account in one cursor placed on its first row: the local and shared
     * ones (queryPersonalNotebooks) and, for a business user, the business ones
     * (queryBusinessNotebooks). Null when there is none.
     */
    public synchronized QueryResult queryAllNotebooks(int sortFilter, boolean getTop,
                                   boolean useStacks, boolean businessOnly) throws Exception {
        // The local and shared query always runs; the business query runs only when the business
        // id is above 0, and its cursor goes after the first one. Counts and flags of the returned
        // result come from the first query.
        QueryResult result = queryPersonalNotebooks(sortFilter, getTop, useStacks, businessOnly);
        Cursor business = account.getSessionInfo().getBusinessId() > 0
                ? queryBusinessNotebooks(sortFilter, getTop, useStacks, false).cursor : null;
        if (business != null) {
            result.cursor = result.cursor == null ? business : new MergeCursor(new Cursor[]{result.cursor, business});
            // Puts the combined cursor back on its first row, as the single-query methods leave
            // theirs.
            result.cursor.moveToFirst();
        }
        return result.cursor == null ? null : result;
    }

    public synchronized QueryResult queryPersonalNotebooks(int sortFilter,
                                   boolean getTop,
                                   boolean useStacks,
                                   boolean businessOnly) throws Exception {
        // Written on every call; used only when businessOnly is false.
        queryArgs[0]= String.valueOf(account.getSessionInfo().getBusinessId());


        QueryResult result = new QueryResult();


        final SQLiteDatabase db = account.getDatabase().getWritableDatabase();

            notebookListBuilder.setLength(0);
            // businessOnly selects the local-only SQL without placeholders; otherwise local plus
            // remote-other rows, which need the business id.
            notebookListBuilder.append(businessOnly ? personalNotebooksSql : allNotebooksSql);
            notebookListBuilder.append(" ORDER BY ");

            // Stack ordering applies only with sortFilter 1; then stack counts over local and
            // remote notebooks are loaded first.
            if (useStacks && sortFilter == 1) {
                notebookListBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, stacknumval COLLATE LOCALIZED ASC, UPPER (stacksort) COLLATE LOCALIZED ASC, strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC");
            } else {
                notebookListBuilder.append(sortOrderClause(sortFilter));
            }

            Cursor cursor = null;
            Cursor countCursor = null;

            try {
                db.beginTransaction();

                // Load stack count, if the filter requires it
                if (useStacks && sortFilter == 1) {
                    loadStackCounts(result, db, false);
                }

                long t1 = System.currentTimeMillis();
                // personalCountSql yields one row and otherCountSql two; the loop takes the first
                // as local and any later one as shared.
                countCursor = db.rawQuery(businessOnly
                    ? personalCountSql : otherCountSql, businessOnly ? null : queryArgs);

                int count = 0;

                if (countCursor != null && countCursor.moveToFirst()) {
                    boolean personal = true;
                    do {
                        count += countCursor.getInt(0);
                        if (personal) {
                            result.personalCount = countCursor.getInt(0);
                            personal = false;
                        } else {
                            result.sharedCount = countCursor.getInt(0);
                        }
                    } while(countCursor.moveToNext());
                } else {
                    // Thrown inside the try, so the catch rethrows it and the finally block still
                    // ends the transaction.
                    throw new RuntimeException("could not get count");
                }

                LOG.d("mPersonalNBCount = "
                        + result.personalCount
                        +" mSharedNBCount = "+
                        result.sharedCount, null);
                long t2 = System.currentTimeMillis();
                LOG.d("query-pers count =" + count + " time =" + (t2 - t1), null);

                cursor = db.rawQuery(notebookListBuilder.toString(), businessOnly ? null : queryArgs);

                if (cursor != null && cursor.moveToFirst()) {
                    // totalCount comes from the count query, not from the cursor's own row count.
                    result.totalCount = count;
                    result.cursor = cursor;

                    result.merged = false;

                    // Same rule as the business list: at least 7 notebooks, and a head only when
                    // the top query returns 2 or more rows.
                    if (getTop && count >= 7) {
                        Cursor topCursor = null;

                        try {
                            topCursor = db.rawQuery(businessOnly
                                ? personalTopSql : topAllNotebooksSql, businessOnly ? null : queryArgs);

                            if (topCursor != null && topCursor.moveToFirst() && topCursor.getCount() > 1)  { // count must be 2+

                                Cursor[] cursors = new Cursor[2];
                                cursors[0] = topCursor;
                                cursors[1] = result.cursor;
                                result.cursor = new MergeCursor(cursors);
                                int mergedCount = topCursor.getCount();
                                result.totalCount += mergedCount;
                                result.merged = true;
                            } else if (topCursor!=null) {
                                topCursor.close();
                            }
                        } catch (Throwable t) {
                            LOG.e( "", t);
                            if (topCursor!=null) {
                                topCursor.close();
                            }
                        }

                    }

                } else {
                    if (cursor != null) {
                        cursor.close();
                    } else {
                        // A non-null cursor with no rows is just closed; only a null cursor is
                        // reported, with the count as its message.
                        ErrorReporter.reportException(new NullCountException(Integer.toString(count)));
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            } finally {
                db.endTransaction();
                if (countCursor != null) {
                    countCursor.close();
                }
            }

        return result;
    }

    public synchronized int countNotebooks(boolean shared) throws Exception {

            // shared picks personalCountSql with no args, otherwise otherCountSql with the
            // business id; countQuery returns column 0 of the first row only.
            return countQuery(
                shared ? personalCountSql : otherCountSql,
                shared ? null : new String[] { String.valueOf(account.getSessionInfo().getBusinessId()) });

    }

    /**
     * Map of user id to Avatar for people active in the notebook within the time window. Editors
     * are read first, so when the contributors query returns a user already present, the entry
     * from the editors query stays. doAvatars also drops the current user. The test preference
     * returns a built map instead of querying.
     */
    public HashMap recentContributors(String aGuid, boolean doAvatars){


        if (AppPrefs.TestPrefs.testFakeViewPresence.get()){
            return AvatarHelper.buildAvatarMap();
        }
        final HashMap<Integer, Avatar> avatarMap = new HashMap<>();
        long now = System.currentTimeMillis();
        long maxRetention = AppPrefs.TestPrefs.increaseNotebookPresenceWindow.get() ? BUSINESS_CACHE_DURATION : CACHE_DURATION ;
        // Example: now 10,000,000 ms with the 1-hour window (3,600,000 ms) gives a cutoff of
        // 6,400,000; only rows updated after it count.
        long maxAge = now - maxRetention;
        int me = account.getSessionInfo().getUserId();

            Cursor tempCursor = null;
            Cursor sqlCursor = null;
            try {
                String[] realArgs = new String[4];
                SQLiteDatabase db = account.getDatabase().getReadableDatabase();

                realArgs[0] = aGuid;
                realArgs[1] = Long.toString(maxAge);
                realArgs[2] = aGuid;
                realArgs[3] = Long.toString(maxAge);
                tempCursor = db.rawQuery(recentEditorsSql, realArgs);
                fillAvatarMap(tempCursor, avatarMap, doAvatars, me);

                realArgs = new String[2];
                realArgs[0] = Long.toString(maxAge);
                realArgs[1] = aGuid;
                sqlCursor = db.rawQuery(contributorsSql,realArgs);
                fillAvatarMap(sqlCursor, avatarMap, doAvatars, me);

            } catch (Exception e){
                // Database errors become unchecked, after the finally block has closed both
                // cursors.
                throw new RuntimeException(e);
            } finally {
                if(tempCursor != null) {
                    tempCursor.close();
                }

                if(sqlCursor != null) {
                    sqlCursor.close();
                }
            }


        return avatarMap;
    }

    /**
     * Maps a sort mode 1..7 to an ORDER BY body; any other value throws, so callers must pass a
     * valid mode. Every column it names must exist in the query it is appended to. Mode 1 orders
     * by string group, then numeric value, then upper-cased name. Modes 6 and 7 group rows by
     * nb_type, local first or business first, then by name.
     */
    private static String sortOrderClause(int filterMode) {
        switch (filterMode) {
            case 1:
                return "strgrp COLLATE LOCALIZED ASC, namenumval ASC, UPPER (nbname) COLLATE LOCALIZED ASC";
            case 2:
                return "ncount DESC";
            case 3:
                return "uname COLLATE LOCALIZED ASC";
            case 4:
                return "last_note_change_date DESC";
            case 5:
                return "offline DESC";
            case 6:
                return "nb_type ASC , nbname ASC ";
            case 7:
                return "nb_type DESC , nbname ASC ";
            default:
                throw new RuntimeException("invalid sort filter");
        }
    }

    /**
     * Cold Observable: each subscription queries the notebook provider for the cooperation-space
     * notebook and emits one value from the column named by returnValues, then completes. No row
     * or any error emits the initial empty default, so subscribers never get onError from the
     * query.
     */
    public Observable<String> cooperationSpaceGuid(String returnValues){
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String guid="";

                Cursor c = null;
                try {
                    c = account.getNotebookProvider().query(NoteProviderUris.Notebooks.notebooks,
                            new String[]{returnValues},
                            "is_cooperation_space=?",
                            new String[]{String.valueOf(1)},
                            null);

                    // moveToNext on a fresh cursor moves to the first row; only that row is read.
                    if (c != null && c.moveToNext()) {
                        guid = c.getString(c.getColumnIndex(returnValues));
                    }
                }catch(Exception e){
                    LOG.d("getCooperationSpaceNotebookGuid():: get an exception "+e, null);
                    guid = "";
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                emitter.onNext(guid);
                emitter.onComplete();
            }
        });
    }


}
