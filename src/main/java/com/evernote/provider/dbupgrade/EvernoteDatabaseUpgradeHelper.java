/*
 * Brings an account's database up to version 136 by walking every version number from the given
 * start through 136 and running, for each, the table upgrades that define a layout at that number.
 * All steps share one transaction, so a failure in any table upgrade rolls back the earlier ones
 * and leaves the old layout in place. The account supplies the user id for the log line.
 */
package com.evernote.provider.dbupgrade;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * Upgrades an account database from version 85 on, one version at a time: each step runs the
 * table upgrades that define a layout for that version, and the whole upgrade runs in one
 * transaction.
 */
public class EvernoteDatabaseUpgradeHelper {
  private static final TaggedLogger LOGGER = TaggedLogger.forClass(EvernoteDatabaseUpgradeHelper.class);

  /**
   * The version that EvernoteDatabaseHelper opens the database with.
   */
  public static final int CURRENT_VERSION = 136;

  @NonNull
  private final Context context;
  @NonNull
  private final AbstractAccount account;

  public EvernoteDatabaseUpgradeHelper(@NonNull Context context, @NonNull AbstractAccount account) {
    this.context = context;
    this.account = account;
  }

  /**
   * Runs every step from {@code fromVersion} through {@link #CURRENT_VERSION}.
   */
  public void upgrade(@NonNull SQLiteDatabase db, int fromVersion) throws SQLException {
    LOGGER.info("upgrade - account " + account.getUserId() + " from version " + fromVersion, null);
    // Begun before the first step and ended in the finally block, so the steps commit together or
    // not at all.
    db.beginTransaction();
    try {
      // For example, from 122 the loop runs steps 122, 123, 124 and 125, finds nothing to do for
      // 126 through 135, and ends with step 136.
      for (int version = fromVersion; version <= CURRENT_VERSION; version++) {
        upgradeTo(db, version);
      }
      // Reached only if no step threw; without it endTransaction rolls everything back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Sends one version number to its table upgrades, passing that number on so each table rebuilds
   * into that version's layout.
   */
  private void upgradeTo(@NonNull SQLiteDatabase db, int version) throws SQLException {
    switch (version) {
      case 86:
        SyncStateTableUpgrade.upgrade(db, version);
        SharedNotebookTableUpgrade.upgrade(db, version);
        UserInfoTableUpgrade.upgrade(db, version);
        break;
      case 90:
        SharedNotebookTableUpgrade.upgrade(db, version);
        UserInfoTableUpgrade.upgrade(db, version);
        break;
      case 93:
        SearchDefinitionsTableUpgrade.upgrade(db, version);
        SearchHistoryTableUpgrade.upgrade(db, version);
        break;
      case 97:
        SyncStateTableUpgrade.upgrade(db, version);
        SharedNotesTableUpgrade.upgrade(db, version);
        UserProfileTableUpgrade.upgrade(db, version);
        break;
      case 101:
      case 103:
        SharedNotebookTableUpgrade.upgrade(db, version);
        break;
      case 118:
        StringGroupingLookupTableUpgrade.upgrade(db, version);
        break;
      case 121:
        UploadStateTableUpgrade.upgrade(db, version);
        break;
      case 122:
        SyncStateTableUpgrade.upgrade(db, version);
        WorkspaceToNotebookTableUpgrade.upgrade(db, version);
        WorkspacesTableUpgrade.upgrade(db, version);
        break;
      case 123:
        WorkspaceMembershipTableUpgrade.upgrade(db, version);
        WorkspacesTableUpgrade.upgrade(db, version);
        break;
      case 124:
      case 125:
        WorkspacesTableUpgrade.upgrade(db, version);
        break;
      case CURRENT_VERSION:
        // The tables that were added or reshaped at this version; their upgrades keep the rows.
        DataLossReportsTableUpgrade.createTable(db);
        // Both creates use IF NOT EXISTS, so a database that already has these tables keeps them
        // and their rows; the duplicate table's create also adds its notebook_guid index.
        DuplicateRemoteNotebooksTableUpgrade.createTable(db);
        NotebooksTableUpgrade.upgrade(db, version);
        NotesTableUpgrade.upgrade(db, version);
        LinkedNotesTableUpgrade.upgrade(db, version);
        RemoteNotebooksTableUpgrade.upgrade(db, version);
        UploadStateTableUpgrade.upgrade(db, version);
        break;
      // Numbers with no layout change, such as 87, do nothing.
      default:
        break;
    }
  }
}
