/*
 * Creates the co_space_member table, keyed by user and space, plus indexes on user_id and
 * space_id. Both public entry points go through the private createTable: createMemberTable passes
 * version 136, and createMemberTableAtVersion passes the caller's version. Every statement uses IF
 * NOT EXISTS, so running it again over an existing table or index does nothing and does not change
 * the existing columns.
 */
package app.space.schema

import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

internal object MemberTable {
    private val logger = Logger.getLogger(MemberTable::class.java.simpleName)
    /**
     * `co_space_member` table.
     * All spaces members.
     *
     * ```
     * CREATE TABLE "co_space_member" (
     *      "user_id" VARCHAR,
     *      "space_id" VARCHAR,
     *      "avatar_url" VARCHAR,
     *      "user_name" VARCHAR,
     *      "role" INTEGER,
     *      "join_time" INTEGER,
     *     "is_active" BOOLEAN,
     *      PRIMARY KEY ("user_id", "space_id")
     * );
     * ```
     * @param db database
     */
    fun createMemberTable(db: SQLiteDatabase) {
        MemberTable.createTable(db, "co_space_member", 136)
    }

    private fun createTable(database: SQLiteDatabase, tableName: String, version: Int) {
        when {
            // Every version from 130 up gets the same layout, so 136 and 140 build identical
            // tables.
            version >= 130 -> {
                StringBuilder().also { sb ->
                    sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                        .append("user_id VARCHAR,").append("space_id VARCHAR,")
                    sb.append("avatar_url VARCHAR,").append("user_name VARCHAR,").append("role INTEGER,")
                        .append("join_time INTEGER,")
                    // The composite key allows one row per user per space; a second row for the
                    // same pair violates the key.
                    sb.append("is_active BOOLEAN,")
                        .append("PRIMARY KEY (user_id, space_id)").append(");")
                    database.execSQL(sb.toString())
                }

                // INDEXES
                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_member_user_id ON co_space_member (user_id)")
                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_member_space_id ON co_space_member (space_id)")
            }
            else -> {
                // Versions below 130, such as 129, create nothing and throw here.
                throw RuntimeException("Please write the upgrade routine for version:" + version)
            }
        }
    }

    fun createMemberTableAtVersion(db: SQLiteDatabase, version: Int) {
        MemberTable.createTable(db, "co_space_member", version)
    }
}
