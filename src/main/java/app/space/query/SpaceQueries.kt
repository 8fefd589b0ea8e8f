/*
 * Holds the SQL text run against the local space tables: per-notebook note counts, notebook rows
 * with their space name and member count, note rows joined with title, snippet and resource, and a
 * few count and name lookups. Each template pair is formatted once when the object is initialised.
 * One copy adds an is_active filter and the other does not, so the copies differ in how many ?
 * arguments they need. Callers read the strings through getters and bind arguments positionally,
 * in the order the placeholders appear.
 */
package app.space.query

object SpaceQueries {
    /**
     * Binds space_id, then is_active. The inner JOIN with notes drops co_space_note rows whose
     * guid has no note row, and links with a null or empty notebook guid are skipped. A notebook
     * holding notes n1 and n2 therefore yields one row with count 2, while loose notes yield no
     * row.
     */
    private var activeNotebookNoteCountsSql = """
                    SELECT co_space_note.space_notebook_guid, COUNT(DISTINCT co_space_note.guid) AS notebook_note_count FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? %s AND co_space_note.space_notebook_guid IS NOT NULL AND co_space_note.space_notebook_guid <> ''GROUP BY co_space_note.space_notebook_guid;
                """.trimIndent().format("AND co_space_note.is_active=?")

    /**
     * The %s is replaced by nothing, so this copy binds only space_id and also counts inactive
     * links.
     */
    private var notebookNoteCountsSql = """
                    SELECT co_space_note.space_notebook_guid, COUNT(DISTINCT co_space_note.guid) AS notebook_note_count FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? %s AND co_space_note.space_notebook_guid IS NOT NULL AND co_space_note.space_notebook_guid <> ''GROUP BY co_space_note.space_notebook_guid;
                """.trimIndent().format("")

    /**
     * Each getter returns the string built at initialisation; no formatting happens per call.
     */
    val notebookNoteCounts get() = notebookNoteCountsSql

    val activeNotebookNoteCounts get() = activeNotebookNoteCountsSql

    /**
     * Takes space_id, then is_active. The LEFT JOINs keep notebooks whose space or member rows are
     * missing. Members are joined on space_id, so notebook_member_count is the distinct member
     * count of the whole space, and a space with no member rows gives 0. Grouping by notebook guid
     * folds the one row per member back into one row per notebook.
     */
    private val activeNotebookSql = """
                    SELECT co_space_notebook.guid AS notebook_guid, co_space_notebook.space_id AS notebook_space_id, co_space_notebook.name AS notebook_name, co_space_notebook.update_time AS notebook_update_time, co_space_notebook.create_time AS notebook_create_time, co_space_notebook.has_outer AS notebook_has_outer, co_space_notebook.create_user_id, co_space_notebook.update_user_id, co_space.name AS note_space_name, COUNT(DISTINCT co_space_member.user_id) AS notebook_member_count FROM co_space_notebook LEFT JOIN co_space ON co_space_notebook.space_id=co_space.guid LEFT JOIN co_space_member ON co_space_notebook.space_id=co_space_member.space_id WHERE co_space_notebook.space_id=? %s GROUP BY co_space_notebook.guid;
                    """.trimIndent().format("AND co_space_notebook.is_active=?")

    /**
     * Unfiltered copy that binds only space_id.
     */
    private val notebookSql = """
                    SELECT co_space_notebook.guid AS notebook_guid, co_space_notebook.space_id AS notebook_space_id, co_space_notebook.name AS notebook_name, co_space_notebook.update_time AS notebook_update_time, co_space_notebook.create_time AS notebook_create_time, co_space_notebook.has_outer AS notebook_has_outer, co_space_notebook.create_user_id, co_space_notebook.update_user_id, co_space.name AS note_space_name, COUNT(DISTINCT co_space_member.user_id) AS notebook_member_count FROM co_space_notebook LEFT JOIN co_space ON co_space_notebook.space_id=co_space.guid LEFT JOIN co_space_member ON co_space_notebook.space_id=co_space_member.space_id WHERE co_space_notebook.space_id=? %s GROUP BY co_space_notebook.guid;
                    """.trimIndent().format("")


    /**
     * Needs three arguments in order: space_id, the note is_active value, and the notebook
     * is_active value used in the subquery. The last condition keeps notes with no notebook, an
     * empty notebook guid, or a guid that matches no active notebook, so notes filed in an active
     * notebook are left to the notebook queries. total_user_count adds outer_user_count to the
     * space's distinct members: 3 outer users and 5 members give 8. GROUP BY folds rows repeated
     * by the snippet and resource joins, and SQLite takes the non-aggregated columns from one of
     * the grouped rows.
     */
    private val activeSpaceNotesSql = """
                    SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;
                    """.trimIndent().format("co_space_note.space_id", "AND co_space_note.is_active=?", "AND (co_space_note.space_notebook_guid IS NULL OR co_space_note.space_notebook_guid='' OR co_space_note.space_notebook_guid NOT IN (SELECT co_space_notebook.guid FROM co_space_notebook WHERE co_space_note.space_notebook_guid=co_space_notebook.guid AND co_space_notebook.is_active=?))")


    val activeSpaceNotesQuery get() = activeSpaceNotesSql

    /**
     * Leaves out the note is_active filter, so it binds two arguments: space_id, then the notebook
     * is_active value.
     */
    private val spaceNotesSql = """
                    SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;
                    """.trimIndent().format("co_space_note.space_id", "", "AND (co_space_note.space_notebook_guid IS NULL OR co_space_note.space_notebook_guid='' OR co_space_note.space_notebook_guid NOT IN (SELECT co_space_notebook.guid FROM co_space_notebook WHERE co_space_note.space_notebook_guid=co_space_notebook.guid AND co_space_notebook.is_active=?))")

    val spaceNotesQuery get() = spaceNotesSql


    /**
     * Matches on the notebook guid instead of the space and has no notebook exclusion. Binds the
     * notebook guid, then is_active.
     */
    private var notebookNotesActiveSql = """
                    SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;
                    """.trimIndent().format("co_space_note.space_notebook_guid","AND co_space_note.is_active=?", "")

    /**
     * Binds only the notebook guid and also returns inactive links.
     */
    private var notebookNotesSql = """
                    SELECT co_space_note.guid AS note_guid, co_space_note.space_id AS note_space_guid, co_space_note.has_outer_user AS has_outer_user, co_space_note.outer_user_count+COUNT(DISTINCT co_space_member.user_id) AS total_user_count, co_space.name AS note_space_name, notes.title AS note_title,notes.created AS note_create_time, notes.updated AS note_update_time, notes.dirty AS note_status, notes.state_mask AS note_status_mask, notes.task_due_date AS reminder_due_date, notes.task_complete_date AS reminder_complete_date, notes.task_date AS reminder_order, snippets_table.mime_type AS note_mime_type, snippets_table.snippet AS note_snippet, resources.guid AS note_resource_id, resources.usn AS note_resource_usn FROM co_space_note JOIN notes ON notes.guid=co_space_note.guid LEFT JOIN co_space ON co_space_note.space_id=co_space.guid LEFT JOIN co_space_member ON co_space.guid=co_space_member.space_id LEFT JOIN snippets_table ON snippets_table.note_guid=co_space_note.guid LEFT JOIN resources ON resources.note_guid=co_space_note.guid AND resources.mime=note_mime_type WHERE %s=? %s %s GROUP BY co_space_note.guid;
                    """.trimIndent().format("co_space_note.space_notebook_guid", "", "")


    // Single quotes are doubled so the guid cannot break out of the SQL literal.
    fun countMembersSql(spaceGuid: String) = "SELECT COUNT(DISTINCT user_id) FROM co_space_member WHERE space_id='${spaceGuid.replace("'", "''")}' AND is_active=1;"

    /**
     * Builds the same statement as userNameById. The Int is written inside quotes, so it is
     * compared as text. Because only user_id is matched, a user who belongs to several spaces
     * returns one row per space.
     */
    fun userNameForId(userId: Int) = "SELECT user_name FROM co_space_member WHERE user_id='$userId';"

    fun userNameById(userId: Int) = "SELECT user_name FROM co_space_member WHERE user_id='$userId';"

    /**
     * Counts distinct notebook guids flagged is_active=1 in the space. Quotes in the guid are
     * escaped the same way as in countMembersSql.
     */
    fun countNotebooksSql(spaceGuid: String) = "SELECT COUNT(DISTINCT guid) FROM co_space_notebook WHERE space_id='${spaceGuid.replace("'", "''")}' AND is_active=1;"

    val notebookQuery get() = notebookSql

    val activeNotebookQuery get() = activeNotebookSql

    val notebookNotesQuery get() = notebookNotesSql

    val notebookNotesActiveQuery get() = notebookNotesActiveSql
}
