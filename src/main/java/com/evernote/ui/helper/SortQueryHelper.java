/*
 * Turns a NoteListHelper.SortOrder into SQL fragments for the notes or linked_notes tables.
 * buildQueryParams gives the columns, GROUP BY and ORDER BY for a grouped count query that splits
 * a note list into sections. findQueryParams does the same from a sort order's string form.
 * getSortString gives the ORDER BY for the notes themselves. Both switches key on the enum's
 * ordinal, so reordering its constants changes which SQL each order gets.
 */
package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

public final class SortQueryHelper {
    private static final TaggedLogger LOG = TaggedLogger.forClass(SortQueryHelper.class);
    /**
     * Read once when the class loads, so later changes to the debug setting do not affect logging
     * here.
     */
    private static final boolean debugEnabled = AppLocator.features().isDebugLoggingEnabled();

    private SortQueryHelper() {
    }

    @Nullable
    public static QueryParams buildQueryParams(boolean linked, NoteListHelper.SortOrder sortOrder) {
        String notesTable = linked ? "linked_notes" : "notes";
        String notebooksTable = linked ? "remote_notebooks" : "notebooks";
        String notebookNameColumn = linked ? "share_name" : "name";
        String orderBy = "month DESC";
        String groupBy = "month";
        String[] columns;
        switch (sortOrder.ordinal()) {
            case 0:
                columns = new String[]{"string_group", "count(" + notesTable + ".guid)", "notebook_str_grp"};
                orderBy = notesTable + ".string_group COLLATE LOCALIZED ASC, "
                        + notesTable + ".string_group COLLATE UNICODE ASC";
                groupBy = "string_group";
                break;
            case 1:
                // created is divided by 1000 before unixepoch, treating it as milliseconds, and
                // formatted as a year-month key in local time, so all notes from one calendar
                // month share a group.
                columns = new String[]{"strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + ".guid)", "notebook_str_grp"};
                // Ordinals 1 and 3 switch to oldest month first; 2 and 4 keep the default month
                // DESC.
                orderBy = "month ASC";
                break;
            case 2:
                columns = new String[]{"strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + ".guid)", "notebook_str_grp"};
                break;
            case 3:
                columns = new String[]{"strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + ".guid)", "notebook_str_grp"};
                orderBy = "month ASC";
                break;
            case 4:
                columns = new String[]{"strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + ".guid)", "notebook_str_grp"};
                break;
            case 5:
                columns = new String[]{"notebook_name", "count(" + notesTable + ".guid)", "notebook_str_grp"};
                // Groups by the notebook guid column of the chosen notes table:
                // linked_notebook_guid for linked notes and notebook_guid otherwise.
                groupBy = notesTable + "." + (linked ? "linked_notebook_guid" : "notebook_guid");
                // Orders notebooks by name group, then numeric name value, then name under
                // localized and then unicode collation; the linked table keeps its name in
                // share_name.
                orderBy = notebooksTable + ".name_string_group COLLATE LOCALIZED ASC, "
                        + notebooksTable + ".name_num_val ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE LOCALIZED ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE UNICODE ASC";
                break;
            case 9:
                columns = new String[]{"notebook_name", "count(" + notesTable + ".guid)", "notebook_str_grp"};
                // Unlike ordinal 5, this case groups by notebook_guid even on linked_notes.
                groupBy = notesTable + ".notebook_guid";
                orderBy = notebooksTable + ".name_string_group COLLATE LOCALIZED ASC, "
                        + notebooksTable + ".name_num_val ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE LOCALIZED ASC, "
                        + notebooksTable + "." + notebookNameColumn + " COLLATE UNICODE ASC";
                break;
            default:
                return null;
        }
        // The constructor order is columns, then ORDER BY, then GROUP BY.
        return new QueryParams(columns, orderBy, groupBy);
    }

    @Nullable
    public static QueryParams findQueryParams(boolean linked, @Nullable String string) {
        // Compares the string against toString of every constant. Null input or no match returns
        // null, and so does a matched order that buildQueryParams has no case for.
        if (string != null) {
            for (NoteListHelper.SortOrder sortOrder : NoteListHelper.SortOrder.values()) {
                if (sortOrder.toString().equals(string)) {
                    return buildQueryParams(linked, sortOrder);
                }
            }
        }
        return null;
    }

    /**
     * Returns an ORDER BY clause for the notes table, or the linked_notes table when linked is true.
     * Ordinals with no case return null, and a null result is still logged.
     */
    public static String getSortString(NoteListHelper.SortOrder sortOrder, boolean linked) {
        String str;
        String notesTable = linked ? "linked_notes" : "notes";
        String notebookTable = linked ? "remote_notebooks" : "notebooks";
        // Ordinals 1 to 4 and 6 onward use bare column names, which SQL resolves only when the
        // name is unambiguous among the query's tables.
        switch (sortOrder.ordinal()) {
            case 0:
                str = notesTable + ".string_group COLLATE LOCALIZED ASC, "
                        + notesTable + ".string_group COLLATE UNICODE ASC, "
                        + notesTable + ".title_num_val ASC, "
                        + notesTable + ".title COLLATE LOCALIZED ASC";
                break;
            case 1:
                str = "created ASC ";
                break;
            case 2:
                str = "created DESC ";
                break;
            case 3:
                str = "updated ASC ";
                break;
            case 4:
                str = "updated DESC ";
                break;
            case 5:
                String notebookNameColumn = linked ? "share_name" : "name";
                str = notebookTable + ".name_string_group COLLATE LOCALIZED ASC, "
                        + notebookTable + ".name_num_val ASC, "
                        + notebookTable + "." + notebookNameColumn + " COLLATE LOCALIZED ASC, "
                        + notebookTable + "." + notebookNameColumn + " COLLATE UNICODE ASC, "
                        + notesTable + ".string_group COLLATE LOCALIZED ASC, "
                        + notesTable + ".title_num_val ASC, "
                        + notesTable + ".title COLLATE LOCALIZED ASC";
                break;
            case 6:
                str = "task_due_date ASC , task_date DESC, title COLLATE LOCALIZED ASC";
                break;
            case 7:
                str = "task_date DESC, title COLLATE LOCALIZED ASC";
                break;
            case 9:
                // Puts notebook name group and name ahead of task date and title, like ordinal 5's
                // notebook order but without table prefixes.
                str = "name_string_group COLLATE LOCALIZED ASC, name_num_val ASC, notebook_name COLLATE LOCALIZED ASC, task_date DESC , title_num_val COLLATE LOCALIZED ASC, title COLLATE LOCALIZED ASC";
                break;
            case 10:
                str = "size DESC";
                break;
            default:
                // Ordinal 8 and any ordinal above 10 land here.
                str = null;
                break;
        }
        if (debugEnabled) {
            TextHelpers.logConcat("getSortString()::sortOrder=", str, LOG, null);
        }
        return str;
    }

    /**
     * Carries the three fragments in final fields; sortOrder holds ORDER BY text, not an enum.
     */
    public static class QueryParams {
        public final String[] columns;
        public final String groupBy;
        public final String sortOrder;

        public QueryParams(String[] columns, String sortOrder, String groupBy) {
            this.columns = columns;
            this.sortOrder = sortOrder;
            this.groupBy = groupBy;
        }
    }
}
