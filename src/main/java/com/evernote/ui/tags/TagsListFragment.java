/*
 * Lists the account's tags in a ListView. refreshList loads a tag cursor and the tag shortcuts on
 * a background thread, then posts them to mHandler, where showTags swaps the cursor and builds a
 * new adapter. A content observer is registered in onCreate and unregistered in onDestroy.
 * viewState and refreshPending decide whether onResume reloads. Taps, long presses and star
 * toggles change selectedTag, isSelectionActive or the shortcut map, and then redraw through the
 * existing adapter.
 */
package com.evernote.ui.tags;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evernote.android.room.types.NoteType;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.helper.TagNoteCountList;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import java.util.HashMap;
import java.util.Map;

/**
 * All of the account's tags (TagsListActivity's page). A tap opens the notes of the tag, a tap on
 * a parent's child count shows its child tags, and the star of a row
 * adds or removes the tag's shortcut. The list follows changes of the tags table; while the page is
 * paused a change only marks it for a reload on resume.
 */
public class TagsListFragment extends EvernoteFragment {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(TagsListFragment.class);

    /** Tag list sort order: by name. */
    private static final int SORT_BY_NAME = 1;
    /** TagsListAdapter mode 3: rows with their child tag count. */
    private static final int VIEW_TYPE_TREE = 3;

    /** Holds the fragment for work posted from other threads (TagNameRunnable). */
    public static class Host {
        public final TagsListFragment tagsListFragment;

        public Host(TagsListFragment tagsListFragment) {
            this.tagsListFragment = tagsListFragment;
        }
    }

    /** 0 while paused (changes wait for resume), 1 while shown. */
    public int viewState;
    /**
     * Only read and cleared here, in onResume; when it is true there, the list is reloaded once
     * and the flag goes back to false.
     */
    public boolean refreshPending;
    /** The parent tag whose children are shown; null at the root. */
    public TagsListAdapter.TagItemInfo selectedTag;
    /**
     * Set by a long press. While it is true, refreshList loads the root list instead of treating
     * selectedTag as the parent whose children are shown.
     */
    public boolean isSelectionActive;

    private ListView listView;
    private TagsListAdapter adapter;
    private TagTreeCursor tagCursor;
    private TagsContentObserver tagsObserver;
    /**
     * Only key presence matters, since values are always TRUE. showTags replaces the whole map,
     * while addShortcut and removeShortcut edit it in place on the main thread.
     */
    private final Map<String, Boolean> shortcuts = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagsObserver = new TagsContentObserver(this, mHandler);
        // The true argument also notifies for URIs below the tags URI.
        requireContext().getContentResolver().registerContentObserver(NoteProviderUris.Tags.tags, true, tagsObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        listView = new ListView(requireContext());
        // The adapter outlives a recreated view, so it is attached to the new ListView without
        // reloading.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        viewState = 1;
        // The first resume has no adapter yet and always loads; later resumes load only when a
        // change was marked while paused.
        if (refreshPending || adapter == null) {
            refreshPending = false;
            refreshList();
        }
    }

    @Override
    public void onPause() {
        viewState = 0;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (tagsObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(tagsObserver);
        }
        // The fragment owns tagCursor; showTags closes each replaced cursor and this closes the
        // last one.
        if (tagCursor != null) {
            tagCursor.close();
            tagCursor = null;
        }
        super.onDestroy();
    }

    /** Loads the tags (and the tag shortcuts) off the main thread and shows them. */
    public void refreshList() {
        final AbstractAccount account = getAccount();
        if (account == null) {
            return;
        }
        // Computed on the main thread before the worker starts, so the worker uses a snapshot of
        // the selection.
        final String parentGuid = selectedTag == null || isSelectionActive ? null : selectedTag.getGuid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TagTreeCursor loaded = null;
                final Map<String, Boolean> loadedShortcuts = new HashMap<>();
                try {
                    // Both loads share one try. If the tag load throws, result stays null and
                    // showTags builds an adapter with a null cursor. If only the shortcut load
                    // throws, the tags still show with whatever shortcuts were read before the
                    // error.
                    loaded = account.getTagHelper().listAllTags(SORT_BY_NAME);
                    loadShortcuts(account, loadedShortcuts);
                } catch (Exception e) {
                    LOG.error("refreshList - failed", e);
                }
                final TagTreeCursor result = loaded;
                // Fields and views are touched only back on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTags(result, loadedShortcuts, parentGuid);
                    }
                });
            }
        }).start();
    }

    private void showTags(TagTreeCursor cursor, Map<String, Boolean> loadedShortcuts, String parentGuid) {
        // The fragment was detached during the load, so nothing will own this cursor and it is
        // closed here.
        if (!isAdded() || getActivity() == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The old adapter still points at this cursor until it is replaced a few lines below,
        // within the same main-thread step.
        if (tagCursor != null) {
            tagCursor.close();
        }
        tagCursor = cursor;
        shortcuts.clear();
        shortcuts.putAll(loadedShortcuts);
        // Reopens the parent that was being viewed before the reload, looked up by its guid in the
        // new cursor.
        if (cursor != null && parentGuid != null) {
            cursor.setSelectedTag(cursor.getTagInfo(parentGuid));
        }
        adapter = new TagsListAdapter(getActivity(), getAccount(), this, cursor, VIEW_TYPE_TREE, false);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    private static void loadShortcuts(AbstractAccount account, Map<String, Boolean> into) {
        Cursor cursor = null;
        try {
            cursor = account.getNotebookProvider().query(NoteProviderUris.Shortcuts.shortcuts,
                    new String[]{"identifier"}, "shortcut_type=?", new String[]{NoteType.TAG.getValue()}, null);
            // The null check in the loop condition also covers query returning no cursor.
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is "identifier", the only projected column, which holds the tag guid.
                into.put(cursor.getString(0), Boolean.TRUE);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Tag shortcuts by tag guid. */
    public Map<String, Boolean> shortcutMap() {
        return shortcuts;
    }

    public boolean canShowShortcuts() {
        AbstractAccount account = getAccount();
        return account != null && account.isLoggedIn();
    }

    /** Opens the note list of the tag. */
    public void onItemClick(TagsListAdapter.TagItemInfo item) {
        if (item == null || item.getGuid() == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), DrawerNoteListActivity.class);
        intent.putExtra("NAME", item.getName());
        intent.putExtra("KEY", item.getGuid());
        // FILTER_BY is 10 when either the tag or the user is business, and 1 otherwise.
        boolean business = item.isBusiness() || getAccount().getAccountInfo().isBusinessUser();
        intent.putExtra("FILTER_BY", business ? 10 : 1);
        intent.putExtra("IS_BUSINESS_TAG", item.isBusiness());
        startActivity(intent);
    }

    /** Shows the child tags of the tag at the row. */
    public void onChildClick(int position) {
        // A position outside the cursor makes moveToPosition fail, and nothing changes.
        if (tagCursor == null || !tagCursor.moveToPosition(position)) {
            return;
        }
        String guid = tagCursor.getGuid();
        TagNoteCountList.NotebookEntry entry = tagCursor.getTagInfo(guid);
        if (entry == null) {
            return;
        }
        TagsListAdapter.TagItemInfo parent = new TagsListAdapter.TagItemInfo();
        parent.setGuid(guid);
        parent.setName(tagCursor.getName());
        // isSelectionActive is not touched here. When it is false, the next refreshList reopens
        // this parent.
        parent.setPosition(position);
        selectedTag = parent;
        // The cursor changes what it exposes in place, so the same adapter only needs a redraw.
        tagCursor.setSelectedTag(entry);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A long press marks the tag as the selected one; a second one on it clears the mark. */
    public void onItemLongClick(TagsListAdapter.TagItemInfo item) {
        // A long press on A marks A and sets active to true; a second one on A clears both. A long
        // press on B while A is marked moves the mark to B, and a null item clears the mark.
        boolean same = isSelectionActive && selectedTag != null && item != null
                && TextUtils.equals(selectedTag.getGuid(), item.getGuid());
        selectedTag = same ? null : item;
        isSelectionActive = !same && item != null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows the tag with this guid: its children when it has any. */
    public void handleTagGuid(String tagGuid) {
        if (TextUtils.isEmpty(tagGuid) || tagCursor == null) {
            return;
        }
        // The scan leaves the cursor on the matched row, or on the last row when no tag matches.
        for (int position = 0; position < tagCursor.getCount(); position++) {
            if (tagCursor.moveToPosition(position) && tagGuid.equals(tagCursor.getGuid())) {
                // A tag with children opens like a tap on its child count, while a leaf tag is
                // only scrolled to.
                if (tagCursor.getChildCount() > 0) {
                    onChildClick(position);
                } else if (listView != null) {
                    listView.setSelection(position);
                }
                return;
            }
        }
    }

    public void addShortcut(final TagsListAdapter.TagItemInfo item) {
        final AbstractAccount account = getAccount();
        if (item == null || item.getGuid() == null || account == null) {
            return;
        }
        // The map is updated before the insert so the star shows at once. If the insert fails it
        // is only logged, and the entry stays until the next refreshList replaces the map.
        shortcuts.put(item.getGuid(), Boolean.TRUE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The order is the count of all existing shortcuts of any type, so with 3
                    // shortcuts the new one gets order 3 and is appended last.
                    int count = 0;
                    Cursor cursor = account.getNotebookProvider().query(NoteProviderUris.Shortcuts.shortcuts,
                            new String[]{"identifier"}, null, null, null);
                    if (cursor != null) {
                        count = cursor.getCount();
                        cursor.close();
                    }
                    ContentValues values = new ContentValues();
                    values.put("shortcut_type", NoteType.TAG.getValue());
                    values.put("identifier", item.getGuid());
                    values.put("notebook_guid", item.getNotebookGuid());
                    values.put("shortcut_order", count);
                    account.getSyncStateProvider().insert(NoteProviderUris.Shortcuts.shortcuts, values);
                    // Stamps the shortcut change time, then asks for a sync.
                    account.getSessionInfo().setShortcutsUpdatedTime(System.currentTimeMillis());
                    account.getConnectionInfo().requestSync(true);
                } catch (Exception e) {
                    LOG.error("addShortcut - failed", e);
                }
            }
        }).start();
        // Redraws right away, without waiting for the insert thread.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void removeShortcut(TagsListAdapter.TagItemInfo item) {
        AbstractAccount account = getAccount();
        if (item == null || item.getGuid() == null || account == null) {
            return;
        }
        // As in addShortcut, the map changes first and ShortcutDeletionTask does the provider
        // work.
        shortcuts.remove(item.getGuid());
        new ShortcutDeletionTask(requireContext().getApplicationContext(), account, NoteType.TAG, item.getGuid(),
                item.getNotebookGuid(), true, null).execute();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
