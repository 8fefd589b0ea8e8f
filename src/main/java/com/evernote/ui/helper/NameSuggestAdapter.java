/*
 * Supplies tag name suggestions for an autocomplete field. Its Filter passes the typed text to
 * suggestNames, which picks the personal, business or linked tag table from the constructor's guid
 * and isBusiness flag and runs a substring LIKE query. When that finds nothing it falls back to
 * queryNames, a broader first-letter search narrowed in Java by prefix. publishResults stores the
 * list in suggestions, which getCount, getItem and getView read.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.sync.query.CursorConverter;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NameSuggestAdapter extends BaseAdapter implements Filterable {

  private static final String[] PROJECTION = new String[]{ "name" };
  private static final String[] SHARED_PROJECTION = new String[]{ "name" };
  private final LayoutInflater inflater;
  private final AbstractAccount account;
  private final boolean isBusiness;
  /**
   * A null guid selects the personal tag table; otherwise isBusiness chooses between business and
   * linked tags.
   */
  private final String linkedNotebookGuid;

  protected List<String> suggestions;

  public NameSuggestAdapter(Context context, AbstractAccount account, String guid, boolean isBusiness) {
    this.account = account;
    linkedNotebookGuid = guid;
    this.isBusiness = isBusiness;
    inflater = LayoutInflater.from(context);
  }

  /**
   * The fallback search matches names containing the first typed character in either case, then
   * keeps only names whose lower-cased form starts with the whole lower-cased input. For input
   * "Wo" the arguments are %w% and %W%, and of the rows "work", "Two" and "World" only "work" and
   * "World" are kept. name must be non-empty because charAt(0) is read.
   */
  private List<String> queryNames(Uri uri, String projection[], @NonNull String name, boolean isLinked, String linkedNotebookGuid) {
    final String selection;
    if (!isLinked) {
      selection = "(name LIKE ? OR name LIKE ?)";
    } else {
      // The guid clause comes first in the selection to match the guid placed first in
      // selectionArgs below, so the two must change together.
      String linkGuidRestrict = (linkedNotebookGuid != null) ? "linked_notebook_guid=? AND " : "";
      selection = linkGuidRestrict + "(name LIKE ? OR name LIKE ?)";
    }
    String queryName = new StringBuilder("").append(name.charAt(0)).toString();
    name = name.toLowerCase();

    Cursor cursor = null;
    try {
      String selectionArgs[];
      if (linkedNotebookGuid == null) {
        selectionArgs = new String[]{
            new StringBuilder("%").append(queryName.toLowerCase()).append("%").toString(),
            new StringBuilder("%").append(queryName.toUpperCase()).append("%").toString()
        };
      } else {
        selectionArgs = new String[]{
            linkedNotebookGuid,
            new StringBuilder("%").append(queryName.toLowerCase()).append("%").toString(),
            new StringBuilder("%").append(queryName.toUpperCase()).append("%").toString()
        };
      }
      cursor = account.getNotebookProvider().query(
          uri,
          projection,
          selection,
          selectionArgs,
          "name COLLATE LOCALIZED ASC");
      // Only column 0, the name from the projection, is read. A null cursor or one with no rows
      // falls through to the empty list.
      if (cursor != null && cursor.moveToFirst()) {
        List<String> names = new ArrayList<String>();
        do {
          String n = cursor.getString(0);
          if (n.toLowerCase().startsWith(name)) {
            names.add(n);
          }
        } while (cursor.moveToNext());

        return names;
      }

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return Collections.emptyList();
  }

  /**
   * Each branch first tries a LIKE query on the whole input and returns a non-empty result at
   * once; otherwise it searches the same table through queryNames. Results are ordered by name
   * with localized collation.
   */
  protected List<String> suggestNames(@NonNull final String name) {
    List<String> names;
    if (linkedNotebookGuid == null) {
      String params[] = new String[]{ "%" + name + "%" };
      names = NoteQueries.
          newUriQuery(NoteProviderUris.Tags.CONTENT_URI).
          projection(PROJECTION).
          selection("name LIKE ?").
          selectionArgs(params).
          orderBy("name COLLATE LOCALIZED ASC").
          execute(account).
          toList(CursorConverter.STRING_CONVERTER);
      if (!names.isEmpty()) { return names; }

      return queryNames(NoteProviderUris.Tags.CONTENT_URI, PROJECTION, name, false, null);
    }

    if (isBusiness) {
      String params[] = new String[]{ "%" + name + "%" };
      names = NoteQueries.
          newUriQuery(NoteProviderUris.BusinessTags.CONTENT_URI).
          projection(SHARED_PROJECTION).
          selection("name LIKE ?").
          selectionArgs(params).
          orderBy("name COLLATE LOCALIZED ASC").
          execute(account).
          toList(CursorConverter.STRING_CONVERTER);
      if (!names.isEmpty()) { return names; }

      // Passes null as the guid, so business tags are not limited to one linked notebook.
      return queryNames(NoteProviderUris.BusinessTags.CONTENT_URI, SHARED_PROJECTION, name, true, null);
    }

    // The argument order follows the selection: the name pattern first, then the guid.
    String params[] = new String[]{ "%" + name + "%", linkedNotebookGuid };
    names = NoteQueries.
        newUriQuery(NoteProviderUris.LinkedTags.CONTENT_URI).
        projection(SHARED_PROJECTION).
        selection("name LIKE ? AND linked_notebook_guid=?").
        selectionArgs(params).
        orderBy("name COLLATE LOCALIZED ASC").
        execute(account).
        toList(CursorConverter.STRING_CONVERTER);
    if (!names.isEmpty()) { return names; }

    return queryNames(NoteProviderUris.LinkedTags.CONTENT_URI, SHARED_PROJECTION, name, true, linkedNotebookGuid);
  }

  @Override public boolean hasStableIds() { return false; }

  @Override public int getCount() { return (suggestions == null) ? 0 : suggestions.size(); }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      public CharSequence convertResultToString(Object resultValue) {
        return resultValue.toString();
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResult = new FilterResults();
        if (!TextUtils.isEmpty(constraint)) {
          final List<String> names = suggestNames(constraint.toString());
          filterResult.values = names;
          filterResult.count = names.size();
        }

        return filterResult;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // An empty result leaves the previous suggestions in place and skips notifyDataSetChanged,
        // so the dropdown keeps the last non-empty list.
        if (results != null && results.count > 0) {
          suggestions = (List<String>)results.values;
          notifyDataSetChanged();
        }
      }
    };
  }

  @Override public Object getItem(int position) { return suggestions.get(position); }
  @Override public long getItemId(int position) { return position; }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder vh;
    // Caches the title view in a ViewHolder tag, so recycled rows skip findViewById.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.edit_tag_dropdown_item, parent, false);
      vh = new ViewHolder();
      vh.title = (TextView)convertView.findViewById(R.id.title);

      convertView.setTag(vh);
    } else {
      vh = (ViewHolder)convertView.getTag();
    }

    vh.title.setText(suggestions.get(position).toString());

    return convertView;
  }

  private static class ViewHolder { public TextView title; }
}
