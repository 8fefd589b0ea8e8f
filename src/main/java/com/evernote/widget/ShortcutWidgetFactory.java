/*
 * Supplies the rows of a list widget that shows shortcuts for one account. loadTransientInfo
 * builds a new ShortcutList and records listError and noNotes on the widget's shared TransientInfo
 * under its lock. It then either adopts the list as cursor or releases it. getCount and getViewAt
 * read from cursor and shortcutList, and getViewAt caches each built row by position in
 * remoteViewsCache, which every reload clears. fillShortcutView sets a row's click intent, title,
 * icon and colours.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.NoteType;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.ShortcutList;
import com.evernote.util.AppLocator;
import com.evernote.util.PuckIconBitmaps;
import com.obnevio.voicenote.R;

import java.util.List;

public class ShortcutWidgetFactory extends WidgetViewBuilder implements NoteListRemoteViewsFactory.NoteListAdapter {
    protected static final TaggedLogger logger = TaggedLogger.forClass(ShortcutWidgetFactory.class);

    /**
     * Replaced in loadTransientInfo and cleared in close while getViewAt reads it; volatile makes
     * a new reference visible to other threads.
     */
    private volatile ShortcutList cursor;
    /**
     * Taken from cursor.groupItems() when a list is adopted and nulled together with cursor in
     * close, so the two describe the same list.
     */
    private List<ShortcutList.GroupItem> shortcutList;
    private WidgetDividerUpdater viewBinder = new WidgetDividerUpdater(this);

    public ShortcutWidgetFactory(Context context, WidgetSettingsValues widgetPref) {
        super(context, widgetPref);
    }

    // Renders the note and notebook icons once while the icon cache is still empty
    private void updateListColors() {
        if (PuckIconBitmaps.isCacheEmpty()) {
            final Resources rsrc = context.getResources();
            PuckIconBitmaps.getPuckIconBitmap(context, NoteType.NOTE, rsrc.getColor(R.color.en_light_warm_grey));
            PuckIconBitmaps.getPuckIconBitmap(context, NoteType.NOTEBOOK, rsrc.getColor(R.color.en_light_warm_grey));
        }
    }

    @Override
    public EvernoteWidgetListService.TransientInfo loadTransientInfo(WidgetSettingsValues prefs) {
        ShortcutList newList = null;
        this.widgetSettings2 = prefs;
        // Cached rows belong to the old list's positions, so they are dropped before any reload.
        remoteViewsCache.clear();

        EvernoteWidgetListService.TransientInfo info = null;

        try {
            info = EvernoteWidgetListService.getTransientInfo(prefs.widgetId);
            // Both flags are reset first so an outcome from a previous load does not carry over.
            synchronized (info) {
                info.listError = false;
                info.noNotes = false;
            }
            logger.error("EvernoteWidgetListFactory:refreshCursor()", null);

            if (prefs.account == null) {
                logger.error("EvernoteWidgetListFactory:refreshCursor(): null account",
                        null);

                // The catch below turns this into listError being set and the current list being
                // closed.
                throw new RuntimeException("EvernoteWidgetListFactory:refreshCursor(): null account");
            }

            // The two branches differ only in the second ShortcutList argument, 1 or 0, chosen by
            // isValidSettings().
            if (isValidSettings()) {
                newList = new ShortcutList(
                        prefs.account,
                        1);
            } else {
                newList = new ShortcutList(
                        prefs.account,
                        0);
            }


            // A list that fails to build is treated the same as a null list: listError is set.
            if (!newList.createList()) {
                newList = null;
            }

            if (newList != null) {
                // An empty list sets noNotes and closes the old cursor without adopting newList,
                // so the finally block releases it.
                if (newList.getCount() <= 0) {
                    synchronized (info) {
                        info.noNotes = true;
                    }

                    this.close();
                } else {
                    // close must run before the assignment: it releases whatever cursor holds and
                    // nulls it, so reversing the order would release the new list.
                    this.close();
                    this.cursor = newList;
                    shortcutList = cursor.groupItems();

                    updateListColors();
                }
            } else {
                logger.error("EvernoteWidgetListFactory:cursor is null", null);

                synchronized (info) {
                    info.listError = true;
                }

                this.close();
            }
        } catch (Exception error) {
            // Any failure, including the null-account exception, marks the list as failed and
            // drops the current cursor.
            synchronized (info) {
                info.listError = true;
            }

            close();
            logger.error("EvernoteWidgetListFactory:refreshCursor",
                    error);
        } finally {
            // Releases newList unless it became cursor. For example, with a count of 0, close
            // leaves cursor null, so newList differs from it and is released.
            if (newList != null && newList != cursor) {
                newList.releaseResources();
            }

        }

        return info;
    }

    @Override
    public void close() {
        if (cursor != null) {
            cursor.releaseResources();
            cursor = null;
            shortcutList = null;
        }
    }

    @Override
    public String getHeaderTitle() {
        android.content.res.Resources resources = context.getResources();
        return  resources.getString(R.string.shortcuts);
    }

    @Override
    public boolean hasItemAt(int pos) {
        return false;
    }



    @Nullable
    @Override
    public RemoteViews getHeaderView() {
        return null;
    }

    /**
     * Fills one row: click intent, title, type icon and divider colour. A failure reaches the
     * catch in getViewAt.
     */
    protected void fillShortcutView(RemoteViews remoteViews, int pos) {
        try {
            // pos indexes the group items, while the item's own position field is what indexes
            // into cursor.
            int position = shortcutList.get(pos).position;
            Intent fillInIntent = new Intent();
            Intent clicked = cursor.createShortcutIntent(position);
            clicked.putExtra("EXTRA_FROM_SHORTCUT", true);
            clicked.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppLocator.accountManager().putAccountInIntent(clicked, widgetSettings2.account);

            // The launch intent travels as an extra inside the fill-in intent rather than being
            // set on the row directly.
            fillInIntent.putExtra("EXTRA_ORIGINAL_INTENT",
                    clicked);

            remoteViews.setOnClickFillInIntent(R.id.root_listitem_layout, fillInIntent);

            NoteType noteType = cursor.getShortcutType(position);

            // Stack rows take their title from getGuid, every other type from getItemKey.
            if (noteType == NoteType.STACK) {
                remoteViews.setTextViewText(R.id.title,
                        cursor.getGuid(position));
            } else {
                remoteViews.setTextViewText(R.id.title,
                        cursor.getItemKey(position));
            }
            Resources rsrc = context.getResources();
            // The background decides title, icon and divider colours together, so each branch sets
            // all three.
            if (isDarkBackground()) {
                remoteViews.setInt(R.id.title, "setTextColor",
                        rsrc.getColor(R.color.yxcommon_day_ffffff));
                remoteViews.setImageViewBitmap(R.id.type,
                        PuckIconBitmaps.getPuckIconBitmap(context,
                                noteType,
                                rsrc.getColor(R.color.gray_8a)));
                remoteViews.setInt(R.id.widget_list_divider, "setBackgroundColor", rsrc.getColor(R.color.gray_5A5856));
            } else {
                remoteViews.setInt(R.id.title, "setTextColor",
                        rsrc.getColor(R.color.yxcommon_day_212121));
                remoteViews.setImageViewBitmap(R.id.type,
                        PuckIconBitmaps.getPuckIconBitmap(context,
                                noteType,
                                rsrc.getColor(R.color.en_light_warm_grey)));
                remoteViews.setInt(R.id.widget_list_divider, "setBackgroundColor", rsrc.getColor(R.color.gray_e0));
            }
        } catch (Exception e) {
            // Wrapping keeps the signature unchecked; getViewAt catches it and returns the
            // unfinished row without caching it.
            throw new RuntimeException(e);
        }
    }

    //
    // RemoteViewsFactory
    //

    @Override
    public int getCount() {
        // 0 while no list is adopted, such as before the first load, after close or after a failed
        // load.
        return shortcutList != null ? shortcutList.size(): 0;
    }

    @Override
    public RemoteViews getViewAt(int pos) {
        RemoteViews result = null;
        // A cached row is returned without checking cursor; only loadTransientInfo clears the
        // cache.
        if (remoteViewsCache.containsKey(pos)) {
            result = remoteViewsCache.get(pos);
            return result;
        }

        try {
            // The view is created before the checks so each early return gives a blank row rather
            // than null.
            result = new RemoteViews(context.getPackageName(),
                    R.layout.app_widget_list_shortcut_layout);

            if (cursor == null) {
                logger.error("helper is null", null);
                return result;
            }

            if (shortcutList == null) {
                logger.error("data list is null", null);
                return result;
            }

            // Negative positions pass this test; List.get then throws IndexOutOfBoundsException,
            // and the catch returns the blank row without caching it.
            if (pos >= shortcutList.size() || shortcutList.get(pos) == null) {
                logger.error("invalid position :" + pos, null);
                return result;
            }

            fillShortcutView(result, pos);
            viewBinder.updateDividerVisibility(pos, result);
        } catch (Exception e) {
            logger.error("getViewAt pos = " + pos + e, e);
            return result;
        }
        // Rows that threw while being filled are not cached, so a later call builds them again.
        remoteViewsCache.put(pos, result);
        return result;
    }
}
