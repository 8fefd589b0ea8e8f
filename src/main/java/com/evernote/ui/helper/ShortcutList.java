/*
 * Loads the account's shortcut rows from the detailed shortcuts URI into a cursor and reads each
 * row's fields by fixed column index. Column 1 holds the shortcut type name, column 7 a business
 * id, and column 8 the linked flag. createShortcutIntent turns one row's type into an Intent for
 * the matching screen, filling in name, key, filter and restriction extras. groupItems walks every
 * row to build the visible entries: it drops trash rows, folds consecutive rows of the same stack
 * into one item, and shows personal or business rows according to groupMode, unless the session
 * merges shortcuts. createList must load the cursor before the row accessors or grouping can
 * return data.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.TextHelpers;
import com.evernote.android.room.types.NoteType;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.TabletDetector;
import com.obnevio.notebookstack.NotebookStackActivity;

import java.util.ArrayList;
import java.util.List;

public class ShortcutList extends CursorListBase {
    protected static final TaggedLogger LOG;

    static {
        String simpleName = ShortcutList.class.getSimpleName();
        // The logger is built in a static block so the class's simple name can serve as both its
        // name and its tag value.
        LOG = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * A value of 0 shows rows that are not business rows; any other value shows only business
     * rows. Both apply only when shortcuts are not merged.
     */
    private int groupMode = 0;
    protected Uri shortcutUri;

    public ShortcutList(@NonNull AbstractAccount account) {
        super(account);
        shortcutUri = NoteProviderUris.Shortcuts.detailedShortcuts;
    }

    public ShortcutList(@NonNull AbstractAccount account, int groupMode) {
        super(account);
        this.groupMode = groupMode;
        shortcutUri = NoteProviderUris.Shortcuts.detailedShortcuts;
    }

    private boolean isBusiness(int position) {
        // A session business id of 0 means the user has no business, so the row counts as
        // non-business even if column 7 also holds 0.
        return (account.getSessionInfo().getBusinessId() != 0)
                && (account.getSessionInfo().getBusinessId() == getInt3(position, 7));
    }

    public boolean createList() {
        boolean success = false;
        try {
            // No selection is passed, so every shortcut row is loaded in the provider's default
            // order.
            cursor = account.getNotebookProvider().query(shortcutUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    LOG.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount(), null);
                }
                // An empty cursor still counts as success; only a null cursor or an exception
                // gives false.
                success = true;
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            LOG.error("createList()::error=" + ex.toString(), null);
        }
        return success;
    }

    public int getGroupId(int position) {
        // This is the same column that isBusiness compares with the session's business id.
        return getInt3(position, 7);
    }

    public int queryCount() {
        // Ask the cursor.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception ex) {
                LOG.error("getCount() failed mCursor: ", ex);
            }
        }

        // When there is no usable cursor, the count comes from the first column of the shortcuts
        // count query, or 0 on failure.
        Uri uri = NoteProviderUris.Shortcuts.shortcutsCount;
        Cursor c = null;
        try {
            c = account.getNotebookProvider().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception ex) {
            LOG.error("getCountBySql() : failed " , ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    public String getGuid(int position) {
        return getString(position, 2);
    }

    public int getRestrictions(int position) {
        return getInt3(position, 13);
    }

    public String getName(int position) {
        return getString(position, 3);
    }

    public int getLinkedRestrictions(int position) {
        return getInt3(position, 6);
    }

    public String getSecondaryKey(int position) {
        return getString(position, 11);
    }

    @NonNull
    public Intent createShortcutIntent(int position) {
        // The type is resolved by name from column 1; an unknown name yields null.
        final NoteType type = getShortcutType(position);

        // A row with no recognised type falls back to the main screen intent instead of returning
        // null, which keeps the @NonNull contract.
        if (type == null) {
            LOG.error("Cursor position didn't have a shortcut type.", null);
            return ActivityRouter.createVoiceMainIntent2100(context);
        }

        // cases follow the declaration order of the shortcut types
        switch (type.ordinal()) {
            // Case 0 opens the note activity, passing a nested Intent under NOTE_LIST_INFO that
            // describes the list the note belongs to.
            case 0: {
                String guid = getString(position, 2);
                String name = getString(position, 4);
                boolean isLinked = isLinked(position);
                // The key depends on whether the row is linked, and is looked up in the helper
                // store from the row's guid.
                String keyAsArg = isLinked? account.getHelperStore().getLinkedNotebookGuid(guid)
                        : account.getHelperStore().getNotebookGuid(guid, false);

                Intent intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("GUID", guid);
                intent.putExtra("NAME", name);
                intent.putExtra("NOTE_RESTRICTIONS", getInt3(position, 13));
                intent.putExtra("ACTION_CAUSE", 6);
                // Fragment 300 is chosen when the user is not unlocked or the device is a tablet;
                // otherwise 3375 is used.
                intent.putExtra("FRAGMENT_ID",
                        !ActivityRouter.isUserUnlocked() || TabletDetector.isTablet2() ? 300 : 3375
                );
                // If the content class lookup fails, the failure is only logged; the intent is
                // still returned without CONTENT_CLASS.
                try {
                    intent.putExtra("CONTENT_CLASS",
                            account.getHelperStore().getContentClass(guid, isLinked));
                } catch (Exception e) {
                    LOG.error("getShowNoteIntent()", e);
                }

                Intent noteListInfoExtra = new Intent();
                noteListInfoExtra.putExtra("KEY", keyAsArg);
                noteListInfoExtra.putExtra("FILTER_BY", 2);
                if (isLinked) {
                    intent.putExtra("LINKED_NB", keyAsArg);
                    intent.putExtra("LINKED_NB_RESTRICTIONS",
                            getInt3(position, 6));

                    noteListInfoExtra.putExtra("LINKED_NB", keyAsArg);

                    // IS_BUSINESS_NB is added only when true, so non-business linked notebooks
                    // carry no such extra.
                    if (isBusiness(position)) {
                        intent.putExtra("IS_BUSINESS_NB", true);
                    }
                }

                intent.putExtra("NOTE_LIST_INFO", noteListInfoExtra);
                intent.setClass(context, ActivityRouter.getNoteActivity());
                intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", guid);
                intent.putExtra("SOURCE", getString(position, 14));

                return intent;
            }
            // Case 1 opens a notebook's note list. isBusiness is only checked for linked rows, and
            // the guid here comes from column 3.
            case 1: {
                final boolean isLinked = isLinked(position);
                final boolean isBusiness = isLinked && isBusiness(position);
                final String guid = getString(position, 3);

                Intent intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);

                // isBusiness implies isLinked, so this branch runs exactly for linked rows.
                if (isBusiness || isLinked) {
                    NotebookPrivilege itemStatus = getItemStatus(position);

                    // A revoked notebook yields a blank Intent with no class or extras, not a
                    // fallback screen.
                    if (itemStatus == NotebookPrivilege.REVOKED) {
                        return new Intent();
                    } else {
                        intent.putExtra("NAME", getString(position, 4));
                        intent.putExtra("KEY", guid);
                        intent.putExtra("FILTER_BY", 2);
                        if (isLinked) {
                            intent.putExtra("LINKED_NB", guid);
                        }
                        intent.putExtra("LINKED_NB_RESTRICTIONS",
                                getInt3(position, 6));
                        intent.putExtra("IS_BUSINESS_NB", isBusiness);
                    }
                } else {
                    intent.putExtra("NAME", getString(position, 4));
                    intent.putExtra("KEY", guid);
                    intent.putExtra("FILTER_BY", 2);
                }

                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(context, DrawerNoteListActivity.class);
                return intent;
            }
            // Case 2 opens the notebook stack screen, using the stack guid from column 2 as both
            // the ex1 key and the selected child.
            case 2: {
                Intent intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("ex1", getString(position, 2));
                intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", getString(position, 2));
                intent.putExtra("IS_BUSINESS_STACK", isBusiness(position));
                intent.putExtra("FRAGMENT_ID", 75);

                intent.setClass(context, NotebookStackActivity.class);
                return intent;
            }
            case 3: {
                String tagName = getString(position, 4);
                String tagGuid = getString(position, 2);
                boolean isLinked = isLinked(position);

                Intent intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("NAME", tagName);
                intent.putExtra("KEY", tagGuid);
                // Linked tags filter with code 10, personal tags with code 1; IS_BUSINESS_TAG is
                // set only for linked tags.
                intent.putExtra("FILTER_BY", isLinked ? 10 : 1);
                intent.putExtra("FRAGMENT_ID", 2100);

                intent.setClass(context, DrawerNoteListActivity.class);
                if (isLinked) {
                    intent.putExtra("IS_BUSINESS_TAG", isBusiness(position));
                }
                return intent;
            }
            case 4: {
                String searchName = getString(position, 4);
                // A saved search is keyed by column 11, the same column getSecondaryKey reads.
                String searchGuid = getString(position, 11);

                Intent intent = new Intent();
                intent.putExtra("IS_SHORTCUT", true);
                intent.putExtra("NAME", searchName);
                intent.putExtra("KEY", searchGuid);
                // Local-only accounts use filter 9 instead of 3, and the account extras are added
                // so the screen opens on this account.
                if (account.isLocalOnly()) {
                    intent.putExtra("FILTER_BY", 9);
                } else {
                    intent.putExtra("FILTER_BY", 3);
                }
                intent.putExtra("FRAGMENT_ID", 2100);

                intent.setClass(context, DrawerNoteListActivity.class);
                AppLocator.accountManager().addAccountExtras(intent, account);
                return intent;
            }
            case 5:
                // Cases 5 and 6 delegate to the linked provider, which builds the personal trash
                // intent (false) or the business trash intent (true).
                return account.getLinkedProvider().createTrashIntent(false);
            case 6:
                return account.getLinkedProvider().createTrashIntent(true);
            default:
                LOG.error("Unknown shortcut type", null);
                return ActivityRouter.createVoiceMainIntent2100(context);
        }
    }

    @Nullable
    public NotebookPrivilege getItemStatus(int position) {
        // The privilege is decoded from the numeric value in column 5 and may be null.
        return NotebookPrivilege.Companion.fromValue(getInt3(position, 5));
    }

    @Nullable
    public NoteType getShortcutType(int position) {

        return NoteType.Companion.findByName(getString(position, 1));
    }

    public List<GroupItem> groupItems() {
        // A null or empty cursor returns a new empty list rather than null.
        if (cursor == null || !cursor.moveToFirst()) {
            LOG.info("groupBy()::cursor is empty", null);
            return new ArrayList<>();
        }
        GroupItem item;
        List<GroupItem> result = new ArrayList<>();
        int count = cursor.getCount();
        String key = null;
        GroupItem prevItem = null;
        for (int i = 0; i < count; i++) {
            NoteType type = getShortcutType(i);
            String id = null;
            // Only stack rows get an id; trash rows of either kind are dropped from grouping
            // entirely.
            if (NoteType.STACK == type) {
                id = getGuid(i);
            } else if (NoteType.TRASH == type || NoteType.BUSINESS_TRASH == type) {
                continue;
            }
            item = new GroupItem();
            getInt3(i, 0);
            item.position = i;
            item.count = 0;

            // Visible when shortcuts are merged, or when the row's business status matches
            // groupMode; for example, groupMode 1 keeps only rows where isBusiness is true.
            boolean isItemVisible = account.getSessionInfo().isShortcutsMerged()
                    || ((groupMode == 0) != isBusiness(i));
            if (isItemVisible) {
                // consecutive entries of the same stack are folded into one item
                if (null != id) {
                    // Example: rows stack A, stack A, notebook, stack A give A (count 2), the
                    // notebook, then A (count 1). Hidden rows and trash rows between two A rows do
                    // not break a run, because they leave key unchanged.
                    if (!id.equals(key)) {
                        key = id;
                        item.count = 1;
                        result.add(item);
                        prevItem = item;
                    } else {
                        prevItem.count++;
                    }
                } else {
                    // A visible non-stack row ends any run, so a later row of the same stack
                    // starts a new item; non-stack items keep count 0.
                    key = null;
                    prevItem = null;
                    result.add(item);
                }
            }

        }
        return result;
    }

    @Override
    public String getItemKey(int position) {
        return getString(position, 4);
    }

    public boolean isLinked(int position) {
        // Only the value 1 counts as linked; any other value, including 0, means not linked.
        return getInt3(position, 8) == 1;
    }

    /**
     * compareTo treats every pair as equal, so a stable sort such as Collections.sort leaves the
     * items in cursor order.
     */
    public class GroupItem extends SortKey implements Comparable {

        public int position;
        public int count;

        @Override
        public int compareTo(Object another) {
            SortKey o = (SortKey) another;
            return 0;
        }
    }

}
