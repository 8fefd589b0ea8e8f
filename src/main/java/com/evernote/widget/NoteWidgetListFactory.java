/*
 * Builds the rows of a home-screen note list widget from a database cursor. loadTransientInfo
 * applies the widget settings, refreshes the list key and name, swaps in a new cursor and reports
 * empty or failed loads through the shared ListStatus, so it must run before rows have content.
 * getCount caps the row count, and getViewAt positions the cursor and calls fillClickIntent, which
 * sets the row's click intent and then calls bindRow to fill title, reminder, date and snippet,
 * picture and tags. Built rows are cached by position in remoteViewsCache until the next load
 * clears it.
 */
package com.evernote.widget;

import com.evernote.util.WidgetUtils;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import com.evernote.client.AbstractAccount;
import com.evernote.android.room.types.NoteType;
import com.evernote.font.FontFace;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.sync.query.CursorConverter;
import com.evernote.ui.ViewOptionsHelper;
import com.evernote.util.AccountUpdateGuids;
import com.evernote.util.AppLocator;
import com.evernote.util.PuckIconBitmaps;

import java.util.Calendar;
import java.util.Date;

public class NoteWidgetListFactory
        extends WidgetViewBuilder implements NoteListRemoteViewsFactory.NoteListAdapter {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteWidgetListFactory.class);

    /**
     * Created lazily in loadTransientInfo the first time a non-empty cursor loads; bindRow applies
     * it to the date prefix of the content text.
     */
    protected ForegroundColorSpan dateSpan;

    /**
     * Display options, reset from the settings by applyConfig in the constructor and on every
     * load.
     */
    private int displayFlags;
    private boolean showTags;
    private boolean showSnippet;
    private boolean showThumbnails;

    /**
     * Decoded from a drawable on first use and then reused for every later row that needs the
     * generic attachment icon.
     */
    private Bitmap attachmentBitmap;

    /**
     * Decoded once on first use, like attachmentBitmap, for rows whose summary starts with
     * "audio".
     */
    private Bitmap audioBitmap;

    private DateFormatter dateFormatter;

    /**
     * Reused for every date formatting call in bindRow instead of creating a calendar per row.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Replaced by loadTransientInfo and set to null by close; read by getCount, getViewAt and the
     * binding methods. Columns read: 0 guid, 1 title, 2 to 4 reminder time, done time and order, 5
     * and 6 dates, 7 content class.
     */
    private volatile Cursor cursor;

    /**
     * Compared against WidgetNoteListType ids to choose the header text, the name lookup and the
     * query.
     */
    private int listType;

    /**
     * May be replaced during loadTransientInfo when a notebook list's guid has changed.
     */
    private String listKey;

    /**
     * Stays null until loadTransientInfo resolves it for a non-null listKey, so getHeaderTitle can
     * return null before the first load.
     */
    private String listName;

    private WidgetDividerUpdater itemBinder;

    /**
     * Only applies the display flags here; the cursor and list name stay unset until
     * loadTransientInfo runs.
     */
    public NoteWidgetListFactory(Context context, DateFormatter dateFormatter, WidgetSettingsValues widgetSettings, String listKey) {
        super(context, widgetSettings);
        this.dateFormatter = dateFormatter;
        this.listType = widgetSettings.noteListType;
        this.listKey = listKey;

        itemBinder = new WidgetDividerUpdater(this);
        applyConfig(widgetSettings);
    }

    @Nullable
    private String lookupListName(String listKey, int listType) {
        AbstractAccount account = widgetSettings2.account;
        if (account == null) {
            return null;
        }

        if (listType == WidgetNoteListType.TAG.getId()) {
            return account.getTagHelper().getTagName(listKey, false);
        } else if (listType == WidgetNoteListType.NOTEBOOK.getId()) {
            return account.getNotebookHelper().getNotebookNameOrShareName(listKey, widgetSettings2.filterByNotebookIsLinked);
        } else if (listType == WidgetNoteListType.SAVED_SEARCH.getId()) {
            return NoteQueries.newUriQuery(NoteProviderUris.SavedSearchList.savedSearchList)
                    .columns("name")
                    .where("guid", listKey)
                    .execute(account)
                    .convert(CursorConverter.STRING_CONVERTER)
                    .first();
        }

        return null;
    }

    /**
     * Requires the cursor to be positioned on the row being drawn. Colors are set on every call
     * because cached RemoteViews are rebuilt from a fresh layout each time.
     */
    private void bindRow(RemoteViews remoteViews, AbstractAccount account, String guid) {
        Resources resources = context.getResources();
        if (isDarkBackground()){
            remoteViews.setInt(R.id.title, "setTextColor",
                    resources.getColor(com.obnevio.voicenote.R.color.yxcommon_day_ffffff));
            remoteViews.setInt(com.obnevio.voicenote.R.id.content, "setTextColor",
                    resources.getColor(com.obnevio.voicenote.R.color.gray_a2));
            remoteViews.setInt(com.obnevio.voicenote.R.id.widget_list_divider,"setBackgroundColor",
                    resources.getColor(com.obnevio.voicenote.R.color.gray_5A5856));
        }else{
            remoteViews.setInt(R.id.title, "setTextColor",
                    resources.getColor(com.obnevio.voicenote.R.color.yxcommon_day_212121));
            remoteViews.setInt(com.obnevio.voicenote.R.id.content, "setTextColor",
                    resources.getColor(com.obnevio.voicenote.R.color.yxcommon_day_757575));
            remoteViews.setInt(com.obnevio.voicenote.R.id.widget_list_divider,"setBackgroundColor",
                    resources.getColor(com.obnevio.voicenote.R.color.gray_e0));
        }
        boolean showTags = this.showTags;

        String title = cursor.getString(1);

        remoteViews.setViewVisibility(R.id.title, View.VISIBLE);
        remoteViews.setTextViewText(R.id.title, title);

        long reminderTime = cursor.getLong(2);
        long reminderDoneTime = cursor.getLong(3);
        long reminderOrder = cursor.getLong(4);

        // A reminder row appears in two cases. When isLinkedNotebookEntry is true, a date label is
        // shown. When the order is non-zero and both times are zero, the icon is shown with a
        // blank label. Example: order 5, time 0, done 0 gives the icon and empty text.
        boolean hasReminder = false;

        boolean linkedEntry = ListWidgetUtils.isLinkedNotebookEntry(reminderOrder, reminderTime, reminderDoneTime);
        if (linkedEntry
                || (reminderOrder != 0 && reminderTime == 0 && reminderDoneTime == 0)) {
            hasReminder = true;
            if (linkedEntry) {
                Date reminderDate = new Date(reminderTime);
                Date now = new Date();
                String reminderText = dateFormatter.formatDateLabel(context, now, reminderDate, calendar);

                remoteViews.setTextViewText(com.obnevio.voicenote.R.id.reminder, reminderText);
            } else {
                remoteViews.setTextViewText(com.obnevio.voicenote.R.id.reminder, "");
            }

            // Renders the reminder glyph at size 22 in the reminder header blue on each bind; the
            // result is not cached.
            Bitmap bitmap = PuckIconBitmaps.renderPuckBitmap(context, context.getResources().getString(com.obnevio.voicenote.R.string.puck_reminder),
                    FontFace.PUCK_LIGHT, 22f, context.getResources().getColor(com.obnevio.voicenote.R.color.reminder_list_header_blue));
            remoteViews.setImageViewBitmap(com.obnevio.voicenote.R.id.reminder_image_view, bitmap);

            remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.reminder, View.VISIBLE);
            remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.reminder_image_view, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.reminder, View.GONE);
            remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.reminder_image_view, View.GONE);
        }

        // start summary/picture
        WidgetUtils.SnippetInfo snippetInfo = null;
        // The content line is built when either option is on, so with thumbnails on and snippets
        // off the row still shows the updated date.
        if (showThumbnails || showSnippet) {
            snippetInfo = WidgetUtils.getSnippet(account, isValidSettings(), guid);

            // do the snippet
            long updatedDate = cursor.getLong(5);
            // A zero in column 5 falls back to column 6 so the row still gets a date.
            if (updatedDate == 0) {
                updatedDate = cursor.getLong(6);
            }

            String updatedDateStr = dateFormatter.getDateString(updatedDate, calendar);
            String snippet = "";
            // Converts the snippet from HTML to plain text. A null, empty or whitespace-only
            // snippet leaves snippet as "".
            if (showSnippet && snippetInfo.text != null && !TextUtils.isEmpty(snippetInfo.text) && TextUtils.getTrimmedLength(snippetInfo.text) > 0) {
                Spanned spnSnippet = Html.fromHtml(snippetInfo.text);
                snippet = spnSnippet.toString();
            }

            // The content view is hidden only when both the date and the snippet are empty.
            if (TextUtils.isEmpty(snippet) && TextUtils.isEmpty(updatedDateStr)) {
                remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.content, View.GONE);
            } else {
                String separator = " ";
                // Text is date, space, snippet. With a six-character date and snippet "hello" the
                // text has 12 characters and the date span covers 0 to 6. An empty date leaves a
                // leading space and no span.
                SpannableString bothSpans = new SpannableString(
                        TextHelpers.concatThree(updatedDateStr, separator, snippet));

                if (!TextUtils.isEmpty(updatedDateStr)) {
                    bothSpans.setSpan(dateSpan, 0, updatedDateStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Allows one line fewer when tags are shown, which leaves room for the tag row.
                remoteViews.setInt(com.obnevio.voicenote.R.id.content, "setMaxLines", showTags ? 2 : 3);
                remoteViews.setTextViewText(com.obnevio.voicenote.R.id.content, bothSpans);

                remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.content, View.VISIBLE);
            }
        }

        // do picture
        if (showThumbnails && snippetInfo != null && !TextUtils.isEmpty(snippetInfo.summary)) {
            boolean hasIcon = false;
            Bitmap bitmap = null;
            if (snippetInfo.summary.startsWith("audio")) {
                if (audioBitmap == null) {
                    Drawable drawable = (BitmapDrawable) context.getResources().getDrawable(com.obnevio.voicenote.R.drawable.ic_attach_audio);
                    audioBitmap = ((BitmapDrawable) drawable).getBitmap();
                }
                bitmap = audioBitmap;
            } else {
                AbstractAccount account2 = widgetSettings2.account;
                LruCache<String, Bitmap> cache = WidgetLruCache.getInstance();
                if (cache != null) {
                    bitmap = cache.get(guid);
                }

                if (bitmap == null) {
                    try {
                        if (WidgetUtils.startsWithKnownPrefix(snippetInfo.summary)) {
                            hasIcon = true;
                            // Thumbnails for notes the account does not own are requested with
                            // debranding; both sides use the image_width_snippet dimension, giving
                            // a square bitmap.
                            boolean debrandThumbnail = !account2.getHelperStore().isOwnNote(guid);
                            bitmap = WidgetUtils.getThumbnail(account2, guid, debrandThumbnail,
                                    (int) context.getResources().getDimension(com.obnevio.voicenote.R.dimen.image_width_snippet),
                                    (int) context.getResources().getDimension(com.obnevio.voicenote.R.dimen.image_width_snippet));
                        }
                    } catch (Exception e) {
                        // A thumbnail failure is only logged, so the row still binds and falls
                        // back to the attachment icon.
                        LOG.error("exception calling getThumbnail", e);
                    }

                    // Only real thumbnails go into the shared cache; the fallback icon is not
                    // cached, so a later bind tries the thumbnail again.
                    if (bitmap != null) {
                        if (cache != null) {
                            cache.put(guid, bitmap);
                        }
                    } else if (hasIcon) {
                        if (attachmentBitmap == null) {
                            Drawable drawable = (BitmapDrawable) context.getResources().getDrawable(com.obnevio.voicenote.R.drawable.ic_attach_file);
                            attachmentBitmap = ((BitmapDrawable) drawable).getBitmap();
                        }
                        bitmap = attachmentBitmap;
                    }
                }
            }

            if (bitmap != null) {
                remoteViews.setImageViewBitmap(com.obnevio.voicenote.R.id.picture, bitmap);
                remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.picture, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.picture, View.GONE);
            }
        } else {
            remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.picture, View.GONE);
        }

        // Tag names are joined with ", ". A null or empty result hides both the tag icon and the
        // text.
        boolean didSetTagText = false;
        if (showTags) {
            int color;
            StringBuilder tagNames = account.getHelperStore().getTagNames(guid, ", ", isValidSettings());
            String tagNamesStr = tagNames != null ? tagNames.toString() : null;
            if (!TextUtils.isEmpty(tagNamesStr)) {
                remoteViews.setTextViewText(com.obnevio.voicenote.R.id.tags_text_view, tagNamesStr);
                remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.tags_image_view, View.VISIBLE);
                remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.tags_text_view, View.VISIBLE);

                // The same color tints the tag icon and the tag text, so both follow the
                // background.
                if (isDarkBackground()) {
                    color = resources.getColor(com.obnevio.voicenote.R.color.gray_a2);
                } else {
                    color = resources.getColor(com.obnevio.voicenote.R.color.gray_8a);
                }
                remoteViews.setImageViewBitmap(com.obnevio.voicenote.R.id.tags_image_view,
                        PuckIconBitmaps.getPuckIconBitmap(context, NoteType.TAG, color));
                remoteViews.setInt(com.obnevio.voicenote.R.id.tags_text_view, "setTextColor", color);

                didSetTagText = true;
            } else {
                remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.tags_image_view, View.GONE);
                remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.tags_text_view, View.GONE);
            }
        }
        // The shared tags and reminder container is hidden only when neither part shows anything.
        // With showTags off, didSetTagText stays false and only the reminder decides.
        if (!didSetTagText && !hasReminder) { // Nothing in the tags or reminder view
            remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.tags_and_reminder_view, View.GONE);
        } else {
            remoteViews.setViewVisibility(com.obnevio.voicenote.R.id.tags_and_reminder_view, View.VISIBLE);
        }
    }

    @Override
    public void close() {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
            cursor = null;

        }
    }

    @Nullable
    @Override
    public RemoteViews getHeaderView() {
        return null;
    }

    @Override
    public boolean hasItemAt(int position) {
        return false;
    }

    @Nullable
    @Override
    public String getHeaderTitle() {
        WidgetNoteListType noteListType = WidgetNoteListType.getNoteListType(listType);
        if (noteListType == null) {
            return null;
        }

        switch (noteListType) {
            case LAST_VIEWED:
                return context.getResources().getString(com.obnevio.voicenote.R.string.recently_viewed);
            case LAST_UPDATED:
                return context.getResources().getString(com.obnevio.voicenote.R.string.recently_updated);
            case TAG:
                return listKey == null ? context.getResources().getString(com.obnevio.voicenote.R.string.tag)
                        : listName;
            case NOTEBOOK:
                return listKey == null ? context.getResources().getString(com.obnevio.voicenote.R.string.notebook)
                        : listName;
            case SAVED_SEARCH:
                return listKey == null ? context.getResources().getString(com.obnevio.voicenote.R.string.saved_search)
                        : listName;
        }

        return null;
    }

    @Override
    public EvernoteWidgetListService.ListStatus loadTransientInfo(WidgetSettingsValues widgetSettings) {
        widgetSettings2 = widgetSettings;
        remoteViewsCache.clear();
        applyConfig(widgetSettings);

        // populate
        EvernoteWidgetListService.ListStatus status = null;
        Cursor newCursor = null;
        try {
            status = EvernoteWidgetListService.getStatus(widgetSettings.widgetId);
            synchronized (status) {
                status.listError = false;
                status.noNotes = false;
            }

            WidgetNoteListType noteListType = WidgetNoteListType.getNoteListType(listType);
            AbstractAccount account = widgetSettings2.account;
            if (noteListType == WidgetNoteListType.NOTEBOOK) {
                // For notebook lists the stored guid may map to a newer one. When it differs, the
                // new guid is written back to the settings and synced so later loads use it.
                String guid = AccountUpdateGuids.getInstance().getUpdateGuid(account, listKey);
                if (!TextUtils.equals(listKey, guid)) {
                    listKey = guid;
                    widgetSettings2.filterByKey = guid;
                    widgetSettings2.syncFilterSettings(context);
                }
            }

            if (listKey != null) {
                listName = lookupListName(listKey, listType);
            }

            // The query can return null. That case is reported as a list error, and the old cursor
            // is closed.
            newCursor =  ListWidgetUtils.queryListCursor(account, noteListType, listKey, isValidSettings());

            if (newCursor == null) {
                LOG.error("EvernoteWidgetListFactory:cursor is null", null);
                synchronized (status) {
                    status.listError = true;
                }
                close();
                return status;
            }

            // An empty result closes the old cursor too, so the widget shows no stale rows
            // alongside the noNotes flag.
            if (newCursor.getCount() > 0) {
                if (dateSpan == null) {
                    dateSpan = new ForegroundColorSpan(context.getResources().getColor(com.obnevio.voicenote.R.color.list_note_widget_date_text));
                }
                // The old cursor is closed before the new one is assigned, so only one cursor is
                // held at a time.
                close();
                cursor = newCursor;
            } else {
                synchronized (status) {
                    status.noNotes = true;
                }
                close();
                return status;
            }
        } catch (Exception e) {
            synchronized (status) {
                status.listError = true;
            }
            close();
            LOG.error("EvernoteWidgetListFactory:refreshCursor", e);
        } finally {
            // Closes the queried cursor on every path where it was not adopted as the current
            // cursor, including empty results and exceptions.
            if (newCursor != null && !newCursor.isClosed() && newCursor != cursor) {
                newCursor.close();
            }
        }

        return status;
    }

    private void applyConfig(WidgetSettingsValues widgetSettings) {
        // Splits the view-options bit field into the three flags that bindRow reads.
        displayFlags = widgetSettings.viewOptions;
        showSnippet = ViewOptionsHelper.isTextOption(displayFlags);
        showThumbnails = ViewOptionsHelper.isImagesOption(displayFlags);
        showTags = ViewOptionsHelper.isTagOption(displayFlags);
    }

    @Override
    public int getCount() {
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 100) {
                count = 100;
            }
            return count;
        }
        return 0;
    }

    @Nullable
    @Override
    public RemoteViews getViewAt(int position) {
        // Rows are cached by position until the next loadTransientInfo. A row whose build
        // fails is not cached, so it is built again on the next request.
        if (remoteViewsCache.containsKey(position))
            return remoteViewsCache.get(position);

        RemoteViews remoteViews = null;
        try {
            // The empty layout returned for a null cursor or a failed move is returned before the
            // cache put, so those positions are rebuilt on the next request.
            remoteViews = new RemoteViews(context.getPackageName(), com.obnevio.voicenote.R.layout.app_widget_list_item_layout);

            if (cursor == null) {
                LOG.error("cursor is null", null);
                return remoteViews;
            }

            if (!cursor.moveToPosition(position)) {
                LOG.error("cursor could not be moved to positon:" + position, null);
                return remoteViews;
            }

            // This also binds the row contents. A failure there reaches the catch below.
            fillClickIntent(remoteViews);

            // Runs after binding so the divider visibility set by bindRow's colors is then
            // adjusted for this position.
            itemBinder.updateDividerVisibility(position, remoteViews);

        } catch (Exception e) {
            LOG.error("getViewAt pos = " + position + e, e);
            return remoteViews;
        }

        remoteViewsCache.put(position, remoteViews);

        return remoteViews;
    }

    protected void fillClickIntent(RemoteViews remoteViews) {
        // Wraps any failure in a RuntimeException so the caller's catch logs it and leaves the row
        // uncached. The cursor must already be positioned.
        try {
            String guid = cursor.getString(0);
            ContentClass contentClass = ContentClass.fromString(cursor.getString(7));

            AbstractAccount account = widgetSettings2.account;
            boolean inLinkedNotebook = account.getHelperStore().isLinkedNote(guid);

            Intent fillIn = new Intent();
            fillIn.setAction("com.obnevio.voicenote.action.VIEW_NOTE");
            fillIn.putExtra("GUID", guid);
            // The title extra comes from the helper store, not from the cursor's title column.
            fillIn.putExtra("NAME", account.getHelperStore().getTitle(guid, inLinkedNotebook));
            if (inLinkedNotebook) {
                // Linked notes also carry their notebook guid so the receiver can open the note in
                // its linked notebook.
                fillIn.putExtra("LINKED_NB", account.getHelperStore().getNotebookGuid(guid, true));
            }
            AppLocator.accountManager().putAccountInIntent(fillIn, widgetSettings2.account);
            fillIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentClass.putInIntent(fillIn);

            Intent originalIntentExtra = new Intent();
            // The real view intent travels as an extra of the fill-in intent, under
            // "EXTRA_ORIGINAL_INTENT", instead of being the fill-in itself.
            originalIntentExtra.putExtra("EXTRA_ORIGINAL_INTENT", fillIn);
            remoteViews.setOnClickFillInIntent(com.obnevio.voicenote.R.id.root_listitem_layout, originalIntentExtra);

            // do the rest
            bindRow(remoteViews, account, guid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
