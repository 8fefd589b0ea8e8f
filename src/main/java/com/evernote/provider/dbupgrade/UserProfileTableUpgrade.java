/*
 * Builds and rebuilds the SQLite table that holds user profile rows, choosing its column layout by
 * a schema version number. Callers either create the table for schema 136 or a given version, or
 * call upgrade. Upgrade builds a sibling table whose name ends in "_new", empties it, hands it to
 * the row-migration step, then drops the old table and renames the new one into place. Only
 * versions 97 and 136 are known, and any other version throws before any SQL runs.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.text.TextHelpers;

public class UserProfileTableUpgrade
{
	private static final String TABLE_NAME = "user_profile";

	public static void createTable(final SQLiteDatabase db) throws SQLException
	{
		createTable(db, TABLE_NAME, 136);
	}


	public static void upgrade(final SQLiteDatabase db,
	                           final int oldVersion) throws SQLException
	{
		final String toTableName = TABLE_NAME + "_new";
		// The new table is built with the schema of oldVersion, not 136; an unknown oldVersion
		// throws here, leaving the existing table untouched.
		createTable(db, toTableName, oldVersion);
		// Clear any rows left in the new table from an earlier attempt.
		db.execSQL("DELETE FROM " + toTableName + ";");
		migrateRows(db, toTableName, oldVersion);
		// The drop comes only after migrateRows has run against the new table, and the rename
		// gives the new table the original name so later queries find it.
		db.execSQL("DROP TABLE " + TABLE_NAME);
		db.execSQL("ALTER TABLE " + toTableName
				   + " RENAME TO " + TABLE_NAME);
	}


	public static void createTable(final SQLiteDatabase db,
	                               final int version) throws SQLException
	{
		createTable(db, TABLE_NAME, version);
	}


	private static void createTable(final SQLiteDatabase db,
	                                final String tableName,
	                                final int version) throws SQLException
	{
		// Versions 97 and 136 emit identical SQL. Because of "IF NOT EXISTS", creating an existing
		// table does nothing instead of failing, which is why upgrade deletes leftover rows
		// itself.
		if (version == 97)
		{
			final StringBuilder builder = TextHelpers.newBuilderFiveStrings(
					"CREATE TABLE IF NOT EXISTS ", tableName, " (",
					"user_id", " INTEGER PRIMARY KEY, ");
			TextHelpers.appendFourStrings(builder,
			                              "name", " TEXT, ",
			                              "email", " TEXT, ");
			TextHelpers.appendFourStrings(builder,
			                              "username", " TEXT, ",
			                              "time_joined", " INTEGER, ");
			TextHelpers.appendFourStrings(builder,
			                              "photo_last_updated", " INTEGER, ",
			                              "photo_url", " TEXT, ");
			TextHelpers.execAppendedTwo(builder,
			                            "same_business", " TEXT);",
			                            db);
		}
		else if (version == 136)
		{
			final StringBuilder builder = TextHelpers.newBuilderFiveStrings(
					"CREATE TABLE IF NOT EXISTS ", tableName, " (",
					"user_id", " INTEGER PRIMARY KEY, ");
			TextHelpers.appendFourStrings(builder,
			                              "name", " TEXT, ",
			                              "email", " TEXT, ");
			TextHelpers.appendFourStrings(builder,
			                              "username", " TEXT, ",
			                              "time_joined", " INTEGER, ");
			TextHelpers.appendFourStrings(builder,
			                              "photo_last_updated", " INTEGER, ",
			                              "photo_url", " TEXT, ");
			TextHelpers.execAppendedTwo(builder,
			                            "same_business", " TEXT);",
			                            db);
		}
		else
		{
			// Any other version, such as 120, raises this unchecked exception, which upgrade lets
			// propagate.
			throw new RuntimeException(TextHelpers.concatWithInt("Please write the upgrade routine for version:", version));
		}
	}


	private static void migrateRows(final SQLiteDatabase db,
	                                final String tableName,
	                                final int oldVersion)
	{
	}

}
