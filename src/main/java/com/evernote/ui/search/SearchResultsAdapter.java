/*
 * Feeds a cursor of search rows to a list in one of two layouts, chosen when the adapter is built.
 * Simple list items show headerText above row 0 and render each row's query as token views.
 * Image-prefixed items show a letter or icon picked from the type in column 0, followed by the
 * query. Every row is read by moving the one shared cursor. getItem hands out that cursor, so
 * callers must read it before another row is bound. The adapter owns its cursor: swapCursor and
 * closeCursor close the one it holds.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.text.TextHelpers;
import com.obnevio.voicenote.R;

public class SearchResultsAdapter extends BaseAdapter {


    public static enum ListItemType {
        SIMPLE_LIST_ITEM(1),
        IMAGE_PREFIXED_LIST_ITEM(2);

        private int mListType;

        private ListItemType(int listType) {
            mListType = listType;
        }

        public int getListType() {
            return mListType;
        }
    }

    /**
     * Names for the column order that SearchItemClickListener reads by index: type at 0, name at 1
     * and query at 2.
     */
    public static final class SearchCursorColumns {
        public static final String[] COLUMNS = {
                "type",
                "name",
                "query",
                "is_business"};
    }

    static {
        String simpleName = SearchResultsAdapter.class.getSimpleName();
        TextHelpers.initLogger(simpleName, "tag", simpleName, null);
    }

    
    private Context context;
    private Cursor cursor;
    private String headerText;
    /**
     * Passed to the token views when a row is bound. It stays null until setQuery is called.
     */
    private String queryFilter;
    private LayoutInflater inflater;
    /**
     * Column whose string is parsed into the row's query views.
     */
    private int columnIndex;
    private ListItemType listType;

    public SearchResultsAdapter(Context context, Cursor cursor, ListItemType listType, int nameColumnIndex) {
        this.context = context;
        this.listType = listType;
        this.headerText = null;
        this.cursor = cursor;
        this.inflater = LayoutInflater.from(context);
        this.columnIndex = nameColumnIndex;
    }

    public SearchResultsAdapter(Context context, Cursor cursor, ListItemType listType, String _headerText, int nameColumnIndex) {
        this.headerText = _headerText;
        this.context = context;
        this.listType = listType;
        this.cursor = cursor;
        this.inflater = LayoutInflater.from(context);
        this.columnIndex = nameColumnIndex;
    }

    /**
     * Nulling the cursor after closing makes getCount return 0 and getItem return null, and a
     * second call does nothing.
     */
    public void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public void setQuery(final String query) {
        queryFilter = query;
    }

    /**
     * The old cursor is closed before the new one is stored, so callers must stop using it. A null
     * newCursor empties the list.
     */
    public void swapCursor(Cursor newCursor) {
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = newCursor;
        notifyDataSetChanged();
    }


    //******************** implementation of needed methods from BaseAdapter ****************

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the adapter's own cursor moved to the row, not a snapshot; a later getItem or
        // getView call moves it again.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a simple list of 4 rows maps position 0 to 0, positions 1 and 2 to 2, and
        // position 3 to 1. With a single row, position 0 gives 0 because the header test comes
        // first. Image-prefixed rows always give 3.
        int viewType = 1;
        switch (listType) {
            case SIMPLE_LIST_ITEM:
                final int lastPosition = getCount() - 1;
                if (position == 0) {
                    viewType = 0;
                } else if (position == lastPosition) {
                    viewType = 1;
                } else {
                    viewType = 2;
                }
                break;
            case IMAGE_PREFIXED_LIST_ITEM:
                viewType = 3;
                break;
            default:
                break;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Simple lists use three view types: header, last row and middle row.
        return listType == ListItemType.IMAGE_PREFIXED_LIST_ITEM ? 1 : 3;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*
         * This adapter recycles views on its own, so we have to make sure that our recycled view
         * is the correct layout for the viewType that we are instantiating
         */

        if (convertView != null) {
            // The tag of a recycled view shows which layout it came from. A view judged stale is
            // dropped so that the matching layout is inflated below.
            boolean staleRecycledView =
                    listType == ListItemType.SIMPLE_LIST_ITEM
                            ? position == 0 && !"SimpleListItemHeader".equals(convertView.getTag().toString())
                                    || !"SimpleListItem".equals(convertView.getTag().toString())
                            : listType == ListItemType.IMAGE_PREFIXED_LIST_ITEM
                                    && !"DynamicListItem".equals(convertView.getTag().toString());

            if (staleRecycledView) {
                convertView = null; //deleting the reference to our recycled view will trigger the creation of a new view in the following switch block
            }
        }

        if (convertView == null) {

            switch (listType) {
                case SIMPLE_LIST_ITEM:
                    // Row 0 of a simple list gets the header layout and every other row gets the
                    // plain row layout.
                    if (position == 0) {
                        convertView = inflater.inflate(R.layout.search_item_header, parent, false);
                    } else {
                        convertView = inflater.inflate(R.layout.search_item_root, parent, false);
                    }
                    break;
                case IMAGE_PREFIXED_LIST_ITEM:
                    convertView = inflater.inflate(R.layout.search_suggestion_list_item, parent, false);
                    break;
                default:
                    break;
            }
        }

        switch (listType) {
            case SIMPLE_LIST_ITEM:
                // If the cursor cannot reach the position, no view is returned for the row.
                if (cursor.moveToPosition(position)) {
                    if (position == 0) {
                        View headerRoot = (convertView.findViewById(R.id.header_root));
                        headerRoot.setOnClickListener(null);
                        TextView nameTextView = (TextView) convertView.findViewById(R.id.search_item_header);
                        if (nameTextView != null) {
                            nameTextView.setText(headerText);
                        }
                    }

                    final String query = cursor.getString(columnIndex);
                    ViewGroup root = (ViewGroup) convertView.findViewById(R.id.search_item_root);
                    // A recycled root still holds the previous row's token views, so it is cleared
                    // before new ones are added.
                    root.removeAllViews();
                    QueryParser.parseQuery(context, query).addTokenViews(context, root, queryFilter);

                    try {
                        TextView querytype = (TextView) root.findViewById(R.id.query_type);
                        TextView queryViewText = (TextView) root.findViewById(R.id.search_query);
                        // setCompoundDrawables draws using the bounds already set, so the icon is
                        // given its minimum size first.
                        Drawable icn = convertView.getResources().getDrawable(R.drawable.ic_search_item);
                        icn.setBounds(0, 0, icn.getMinimumWidth(), icn.getMinimumHeight());
                        if (queryViewText != null) { //can this ever be null?
                            queryViewText.setCompoundDrawables(icn, null, null, null);
                            if (querytype != null) { //again, can this ever be null?
                                querytype.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // On the last row the bottom line is hidden, except when the header text
                        // is the recent-search header.
                        if (position == this.getCount() - 1) {
                            View bottombar = convertView.findViewById(R.id.search_btm_line);
                            if (bottombar != null) {
                                bottombar.setVisibility(View.GONE);
                                if (this.headerText.equals(convertView.getResources().getString(R.string.recent_search_header))) {
                                    bottombar.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return null;
                }
                break;
            case IMAGE_PREFIXED_LIST_ITEM:
                // Unlike the simple branch, this branch checks for a missing or closed cursor
                // before moving it.
                if (cursor == null || cursor.isClosed()) {
                    return null;
                }
                if (cursor.moveToPosition(position)) {
                    String query = cursor.getString(columnIndex);
                    TextView typeTextView = (TextView) convertView.findViewById(R.id.result_type);
                    typeTextView.setBackgroundColor(Color.TRANSPARENT);
                    //Determine the type of result
                    boolean addQueryTokens = false;
                    // Type codes match those in SearchItemClickListener. Types 0, 1 and 4 show a
                    // letter, while 2, 3, 5 and 6 show a tag, notebook or note icon. Only type 1
                    // has its query split into tokens, and any other code leaves the text and
                    // background as set above.
                    switch (cursor.getInt(0)) {
                        case 0: {
                            typeTextView.setText(TypedSearchQuery.QueryType.SEARCH.getLetter());
                        }
                        break;
                        case 1: {
                            typeTextView.setText(TypedSearchQuery.QueryType.SEARCH.getLetter());
                            addQueryTokens = true;
                        }
                        break;
                        case 2:
                            typeTextView.setText("");
                            typeTextView.setBackground(typeTextView.getContext().getResources().getDrawable(R.drawable.redesign_vd_tag));
                            break;
                        case 3:
                        case 5:
                            typeTextView.setText("");
                            typeTextView.setBackground(typeTextView.getContext().getResources().getDrawable(R.drawable.ic_search_suggest_notebook));
                            break;
                        case 4:
                            typeTextView.setText(TypedSearchQuery.QueryType.SAVED_SEARCH.getLetter());
                            break;
                        case 6:
                            typeTextView.setText("");
                            typeTextView.setBackground(typeTextView.getContext().getResources().getDrawable(R.drawable.ic_search_suggest_note));
                            break;
                        default:
                            break;
                    }

                    ViewGroup root = (ViewGroup) convertView.findViewById(R.id.item_root);
                    // Cleared because a recycled view still holds the previous row's query views.
                    root.removeAllViews();

                    if (addQueryTokens) {
                        QueryParser.parseQuery(context, query).addTokenViews(context, root, queryFilter);
                    } else {
                        // Rows other than type 1 show their query as a single view instead of
                        // parsed tokens.
                        QueryParser.addQueryView(context, root, query, queryFilter);
                    }
                } else {
                    return null;
                }
                break;
            default:
                break;
        }
        return convertView;
    }
}
