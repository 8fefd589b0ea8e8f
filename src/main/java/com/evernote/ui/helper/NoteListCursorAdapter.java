/*
 * Backs a notebook list with a cursor over the notebook provider and answers counts and per-row
 * names. queryCount prefers the open cursor's row count and falls back to a count query, while
 * getCount adds extraCount rows to the cursor size.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

public class NoteListCursorAdapter extends CursorListBase {


  protected static final TaggedLogger LOG;

  static {
    String simpleName = NoteListCursorAdapter.class.getSimpleName();
    LOG = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
  }

  protected static class Columns {

    /**
     * Each name's index matches the comment beside it; getSectionName and getItemKey both read
     * index 0.
     */
    protected static final String[] columns = {
        "name",                    //0
        "guid",                            //1
        "note_count",                  //2
        "stack",                               //3
        "offline",           //4
        "published",                   //5
        "shared_notebook_ids",                 //6
        "dirty",               //7
        "deleted"               //8
    };
  }

  /**
   * Extra rows counted beyond the cursor: with 10 cursor rows and extraCount 2, getCount returns
   * 12, and positions 10 and 11 yield null names because moveToPosition fails there.
   */
  protected int extraCount = 0;
  protected Uri uri = NoteProviderUris.Notebooks.notebooks;
  protected String noteCountColumn = "notecount";
  protected String sizeColumn = "size";

  public NoteListCursorAdapter(@NonNull AbstractAccount account) {
    super(account);
    new ConcurrentHashMap<>();
    new ArrayList<>();
  }

  public int queryCount() {
    Cursor c = null;
    if (cursor != null && !cursor.isClosed()) {
      try {
        return cursor.getCount();
      } catch (Exception e) {
        LOG.error("getCount() failed mCursor: ", e);
      }
    }
    // The fallback count query uses the notebooks URI with a "count" path segment, and the first
    // column of its first row holds the total; a missing, empty or failing result gives 0.
    Uri uri = this.uri.buildUpon().appendEncodedPath("count").build();
    try {
      c = account.getNotebookProvider().query(uri, null, null,
          null, null);
      if (c != null && c.moveToFirst()) {
        return c.getInt(0);
      }
    } catch (Exception e) {
      LOG.error("getCountBySql() : failed ", e);
    } finally {
      // The count cursor is closed on every path, including the early return inside the try.
      if (c != null) {
        c.close();
      }
    }
    return 0;
  }

  @Override
  public int getCount() {
    if (cursor == null) {
      return 0;
    } else {
      return cursor.getCount() + extraCount;
    }
  }

  @Override
  public String getSectionName(final int position) {
    if (cursor != null && cursor.moveToPosition(position)) {
      // The section name comes from the name column (index 0).
      return cursor.getString(cursor.getColumnIndex(Columns.columns[0]));
    }
    return null;
  }

  @Override
  public String getItemKey(final int position) {
    if (cursor != null && cursor.moveToPosition(position)) {
      return cursor.getString(cursor.getColumnIndex(Columns.columns[0]));
    }
    return null;
  }
}
