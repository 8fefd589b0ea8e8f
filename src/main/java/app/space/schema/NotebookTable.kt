/*
 * Creates the co_space_notebook table and an index on its space_id column. createNotebookTable
 * fixes the version at 136, while createNotebookTableAtVersion takes the version from the caller.
 * Both reach createTable, which builds the DDL only for version 130 or later and throws below
 * that. IF NOT EXISTS means a repeat call leaves an existing table and index untouched.
 */
package app.space.schema

import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

internal object NotebookTable {
    private val logger = Logger.getLogger(NotebookTable::class.java.simpleName)
    /**
     * `co_space_notebook` table.
     * Store space notebook information.
     *
     * ```
     * CREATE TABLE "co_space_notebook" (
     *     "guid" VARCHAR PRIMARY KEY NOT NULL,
     *     "name" VARCHAR,
     *     "space_id" VARCHAR,
     *     "create_user_id" VARCHAR,
     *     "update_user_id" VARCHAR,
     *     "create_time" INTEGER,
     *     "update_time" INTEGER,
     *     "has_outer" INTEGER,
     *     "is_active" INTEGER
     * );
     * ```
     * @param db database
     */
    fun createNotebookTable(db: SQLiteDatabase) {
        NotebookTable.createTable(db, "co_space_notebook", 136)
    }

    private fun createTable(database: SQLiteDatabase, tableName: String, version: Int) {
        when {
            version >= 130 -> {
                StringBuilder().also { sb ->
                    sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                        .append("guid VARCHAR PRIMARY KEY NOT NULL,").append("name VARCHAR,")
                    sb.append("space_id VARCHAR,").append("create_user_id VARCHAR,").append("update_user_id VARCHAR,")
                        .append("create_time INTEGER,")
                    // The last three columns and the closing parenthesis are appended inside the
                    // execSQL argument, so the statement runs only once the builder is complete.
                    database.execSQL(
                        sb.append("update_time INTEGER,").append("has_outer INTEGER,").append("is_active INTEGER")
                            .append(");").toString()
                    )
                }

                // INDEXES
                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_notebook_space_id ON co_space_notebook (space_id)")
            }
            else -> {
                // Reached for versions such as 129; nothing is created.
                throw RuntimeException("Please write the upgrade routine for version:" + version)
            }
        }
    }

    fun createNotebookTableAtVersion(db: SQLiteDatabase, version: Int) {
        NotebookTable.createTable(db, "co_space_notebook", version)
    }
}
