package app.space.schema

import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

internal object SpaceTable {
    private val logger = Logger.getLogger(SpaceTable::class.java.simpleName)
    /**
     * `co_space` table.
     * Store space information.
     *
     * ```
     * CREATE TABLE "co_space" (
     *     "guid" VARCHAR PRIMARY KEY NOT NULL,
     *     "name" VARCHAR,
     *     "join_permission" INTEGER,
     *     "owner_user_id" VARCHAR,
     *     "owner_user_name" VARCHAR,
     *     "update_user_id" VARCHAR,
     *     "update_user_name" VARCHAR,
     *     "create_time" INTEGER,
     *     "update_time" VARCHAR,
     *     "is_sharing" INTEGER,
     *     "note_count" INTEGER,
     *     "notebook_count" INTEGER,
     *     "member_count" INTEGER,
     *     "is_active" INTEGER,
     *     "shardId" VARCHAR
     * );
     * ```
     *
     * @param db
     */
    fun createSpaceTable(db: SQLiteDatabase) {
        // 136 is the current version; the same layout is used for every version from 130 up.
        SpaceTable.createTable(db, "co_space", 136)
    }

    private fun createTable(database: SQLiteDatabase, tableName: String, version: Int) {
        when {
            // update_time is VARCHAR here while create_time is INTEGER, so the two columns are
            // stored with different type affinities.
            version >= 130 -> {
                logger.info("Create cooperation space table.")
                StringBuilder().also { sb ->
                    sb.append("CREATE TABLE IF NOT EXISTS ")
                    sb.append(tableName)
                    sb.append(" (")
                    sb.append("guid VARCHAR PRIMARY KEY NOT NULL,").append("name VARCHAR,")
                        .append("join_permission INTEGER,").append("owner_user_id VARCHAR,")

                    sb.append("owner_user_name VARCHAR,").append("update_user_id VARCHAR,")
                        .append("update_user_name VARCHAR,").append("create_time INTEGER,")
                    sb.append("update_time VARCHAR,")
                        .append("is_sharing INTEGER,").append("note_count INTEGER,")
                        .append("notebook_count INTEGER,")
                    // The statement is only complete after shardId and the closing parenthesis are
                    // appended; the earlier fragments end in commas.
                    database.execSQL(
                        sb.append("member_count INTEGER,")
                            .append("is_active INTEGER,").append("shardId VARCHAR").append(");").toString()
                    )
                }

                // INDEXES
                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_owner_user_id ON co_space (owner_user_id)")
                database.execSQL("CREATE INDEX IF NOT EXISTS co_space_update_user_id ON co_space (update_user_id)")
            }
            else -> {
                // Versions below 130 have no routine and throw.
                throw RuntimeException("Please write the upgrade routine for version:" + version)
            }
        }
    }

    /**
     * @param db database
     * @param version version needed to be created
     */
    fun createSpaceTableAtVersion(db: SQLiteDatabase, version: Int) {
        // Uses the same version rule as createSpaceTable; an existing table is left unchanged.
        SpaceTable.createTable(db, "co_space", version)
    }
}
