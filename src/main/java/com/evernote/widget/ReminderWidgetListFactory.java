/*
 * Builds the rows of a home-screen widget's reminder list. loadTransientInfo queries reminder
 * notes through a NoteListHelper, or a TagList for business accounts. It keeps that helper's
 * groups and gives each group a flat row position. getCount and getViewAt then expose one flat
 * list in which each group's header row comes before its items. Item rows show a title, a
 * formatted date and a checkbox, plus fill-in intents to open the note, change the date or toggle
 * completion. Each built view is cached by position in remoteViewsCache, which loadTransientInfo
 * clears, so loadTransientInfo must run before views are requested.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.TagList;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderWidgetListFactory extends WidgetViewBuilder implements NoteListRemoteViewsFactory.NoteListAdapter {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ReminderWidgetListFactory.class);

    /**
     * Replaced by loadTransientInfo and read by getViewAt, hasItemAt and getCount; volatile so a
     * newly loaded helper, or the null left by close, is seen by the thread building views.
     */
    private volatile NoteListHelper helper;
    /**
     * Groups of the current helper, with rawPosition and index filled in by assignPositions; left
     * unchanged when a reload fails.
     */
    private List<NoteListHelper.NoteGroup> groups;
    private DateFormatter dataSource;
    /**
     * One Calendar reused for every date label formatted in getViewAt.
     */
    private Calendar calendar = Calendar.getInstance();
    private WidgetDividerUpdater itemBinder;

    public ReminderWidgetListFactory(Context context, WidgetSettingsValues settings, DateFormatter dataSource) {
        super(context, settings);
        this.dataSource = dataSource;
        itemBinder = new WidgetDividerUpdater(this);
    }

    // Every group takes one row for its header followed by its items.
    private void assignPositions() {
        // Example: groups with 2 and 3 items get rawPosition 0 and 3 and index 0 and 1, giving 7
        // rows in all, which is what getCount returns.
        int rawPosition = 0;
        int groupIndex = 0;
        for (NoteListHelper.NoteGroup group : groups) {
            group.rawPosition = rawPosition;
            rawPosition += group.itemCount + 1;
            group.index = groupIndex;
            groupIndex++;
        }
    }

    @Override
    public boolean hasItemAt(int position) {
        if (helper == null) {
            return false;
        }
        // True only when the position is the header row of the group that findGroupIndex picks;
        // item rows and an unloaded helper give false.
        int groupIndex = helper.findGroupIndex(position, groups);
        NoteListHelper.NoteGroup group = groups == null ? null : groups.get(groupIndex);
        return group != null && group.rawPosition == position;
    }

    @Override
    public EvernoteWidgetListService.TransientInfo loadTransientInfo(WidgetSettingsValues currentSettings) {
        widgetSettings2 = currentSettings;
        // Cached views belong to the previous query, so they are dropped before anything is
        // reloaded.
        remoteViewsCache.clear();
        AbstractAccount account = widgetSettings2.account;
        EvernoteWidgetListService.TransientInfo traInfo = null;
        // Without an account nothing is queried and null is returned in place of transient info.
        if (account == null) {
            return traInfo;
        }

        NoteListHelper newHelper = null;
        try {
            traInfo = EvernoteWidgetListService.getTransientInfo(widgetSettings2.widgetId);
            synchronized (traInfo) {
                // Both flags are cleared first; accountInit is set again only on failure, and
                // noteSyncRunning only when the query returns no rows.
                traInfo.accountInit = false;
                traInfo.noteSyncRunning = false;
            }

            LOG.error("EvernoteWidgetListFactory:refreshCursor()",null);

            NoteFilter filter = new NoteFilter(account);

            if (isBusiness()) {
                filter.setQueryMode(7, null, true);
            } else {
                filter.setQueryMode(0, null, false);
            }

            Date currentTime = new Date();

            // Sort option 1 merges two queries, one filtered by a due-date range and one by
            // setTaskDueDateFilter, each sorted by its own task order; any other value uses a
            // single due-before query sorted by reminder notebook.
            if (this.widgetSettings2.reminderSortOptions == 1) {

                ArrayList<NoteListHelper> filters = new ArrayList<>();

                NoteFilter reminderDueDateFilter = filter.clone();
                NoteFilter reminderDoneDateFilter = filter.clone();

                reminderDueDateFilter.setTaskDueDateRange(0, 0, currentTime, true);
                reminderDoneDateFilter.setTaskDueDateFilter(currentTime, true);

                if (filter.getQueryType() == 7) {
                    reminderDueDateFilter.addSubscriptionFilter();
                    reminderDoneDateFilter.addSubscriptionFilter();
                }

                if (isBusiness()) {
                    filters.add(new TagList(account, 0, NoteListHelper.SortOrder.BY_TASK_DUE_DATE_19, reminderDueDateFilter));
                    filters.add(new TagList(account, 0, NoteListHelper.SortOrder.BY_TASK_DATE_19, reminderDoneDateFilter));
                    newHelper = new TagList(account, filters, filters.size() - 1);
                } else {
                    filters.add(new NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_TASK_DUE_DATE_19, reminderDueDateFilter));
                    filters.add(new NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_TASK_DATE_19, reminderDoneDateFilter));
                    newHelper = new NoteListHelper(account, filters, filters.size() - 1);
                }
            } else {
                filter.setTaskDueBefore(currentTime, 0, true);

                if (filter.getQueryType() == 7) {
                    filter.addSubscriptionFilter();
                }

                if (isBusiness()) {
                    newHelper = new TagList(account, 0, NoteListHelper.SortOrder.BY_REMINDER_NOTEBOOK, filter);
                } else {
                    newHelper = new NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_REMINDER_NOTEBOOK, filter);
                }
            }

            // A helper whose refresh fails is treated like no helper at all.
            if (!newHelper.refresh()) {
                newHelper = null;
            }

            if (newHelper == null) {
                LOG.error("EvernoteWidgetListFactory:cursor is null",null);
                synchronized (traInfo) {
                    traInfo.accountInit = true;
                }
                close();
                return traInfo;
            }

            // An empty result keeps the old helper closed and groups untouched; the finally block
            // then releases the unused newHelper.
            if (newHelper.getCount() <= 0) {
                synchronized (traInfo) {
                    traInfo.noteSyncRunning = true;
                }
                close();
                return traInfo;
            }

            // The old helper is released before the new one replaces it, so only one helper holds
            // resources at a time.
            close();
            helper = newHelper;

            groups = helper.getGroups();
            assignPositions();
        } catch (Exception e) {
            synchronized (traInfo) {
                traInfo.accountInit = true;
            }
            close();
            LOG.error("EvernoteWidgetListFactory:refreshCursor", e);
        } finally {
            // Releases newHelper on every path where it did not become the current helper, such as
            // an empty result or an exception thrown after it was built.
            if (newHelper != null && newHelper != helper) {
                newHelper.releaseResources();
            }
        }
        return traInfo;
    }

    @Override
    public void close() {
        if (helper != null) {
            // A failure while releasing is ignored so helper is still cleared and later calls see
            // the unloaded state.
            try {
                helper.releaseResources();
            } catch (Exception e) {
            }
            helper = null;
        }
    }

    @Override
    public String getHeaderTitle() {
        return context.getResources().getString(R.string.reminders);
    }

    @Override
    @Nullable
    public RemoteViews getHeaderView() {
        return null;
    }

    @Override
    public int getCount() {
        // Zero until a query has loaded; otherwise one header row per group plus that group's
        // items.
        if (groups == null || helper == null) {
            return 0;
        }
        int totalCount = groups.size();
        for (NoteListHelper.NoteGroup group : groups) {
            totalCount += group.itemCount;
        }
        return totalCount;
    }

    @Override
    public RemoteViews getViewAt(int adapterPosition) {
        // Returns an empty item layout, uncached, while no helper is loaded.
        if (helper == null) {
            LOG.error("No helper found. Returning a stub view.",null);
            return new RemoteViews(context.getPackageName(), R.layout.app_widget_list_reminderitem_layout);
        }

        if (remoteViewsCache.containsKey(adapterPosition)) {
            return remoteViewsCache.get(adapterPosition);
        }

        // findGroupIndex maps the flat position to its group; the header row of that group and its
        // items are then told apart by comparing with rawPosition.
        int groupIndex = helper.findGroupIndex(adapterPosition, groups);
         NoteListHelper.NoteGroup group = groups == null ? null : groups.get(groupIndex);

        if (group == null) {
            LOG.error("No group found for the given adapter position. Returning a stub view.",null);
            return new RemoteViews(context.getPackageName(), R.layout.app_widget_list_reminderitem_layout);
        }
        final RemoteViews returnViews;
        // With groups of 2 and 3 items, position 3 is the second group's header and position 4 is
        // its first item, at helper row 4 - 1 - 1 = 2.
        if (group.rawPosition == adapterPosition) {
            LOG.debug("getViewAt(): pos:" + adapterPosition + " rawPos:" + group.rawPosition, null);

            // Header rows only set the group title and a text color that depends on the widget
            // background.
            returnViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_reminder_group);
            returnViews.setTextViewText(R.id.title, group.title);


            Resources res = context.getResources();
            if (isDarkBackground()) {
                returnViews.setInt(R.id.title, "setTextColor", res.getColor(R.color.gray_8a));
            } else {
                returnViews.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_757575));
            }

        } else {

            // Position within the helper: skip the header rows of this and all earlier groups.
            int relativePosition = adapterPosition - group.index - 1;
            returnViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_reminderitem_layout);

            // Both early returns still set the divider and cache the empty item view.
            if (helper == null) {
                LOG.debug("helper is null", null);
                itemBinder.updateDividerVisibility(adapterPosition, returnViews);
                remoteViewsCache.put(adapterPosition, returnViews);

                return returnViews;
            }

            if (widgetSettings2 == null) {
                LOG.debug("widget settings are null", null);
                itemBinder.updateDividerVisibility(adapterPosition, returnViews);
                remoteViewsCache.put(adapterPosition, returnViews);

                return returnViews;
            }
            AbstractAccount linkedAccount = widgetSettings2.account;

            // Column 0 of the helper row is used as the note guid for every intent below; a null
            // guid leaves the row empty apart from its divider.
            String guid = helper.getString(relativePosition, 0);

            String notebookGuid = null;
            if (helper.isLinked()) {
                // Only linked helpers supply a notebook guid; otherwise the toggle intent carries
                // a null extra.
                notebookGuid = helper.getNotebookGuid(relativePosition);
            }

            if (guid == null) {
                LOG.debug("item not found", null);
            } else {
                final Uri intentNote = NoteLinkUtils.buildEvernoteViewUri(linkedAccount, guid, null);
                Intent opennote = new Intent();
                AppLocator.accountManager().putAccountInIntent(opennote, linkedAccount);
                opennote.putExtra("EXTRA_VIEW_NOTE", intentNote.toString());
                opennote.putExtra("WIDGET_NOTE_LIST_TYPE", WidgetNoteListType.REMINDERS.getId());
                // Fill-in intents are merged by the platform with the pending-intent template of
                // the collection view, so each clickable area only adds its own extras.
                returnViews.setOnClickFillInIntent(R.id.root_listitem_layout, opennote);

                String title = helper.getString(relativePosition, 1);
                returnViews.setViewVisibility(R.id.title, View.VISIBLE);
                returnViews.setTextViewText(R.id.title, title);

                // Columns 20 and 21 are read as millisecond times; 0 means unset.
                long date = helper.getLong(relativePosition, 20);
                long doneDate = helper.getLong(relativePosition, 21);


                // An unset date hides the date view and gives it no change-date intent.
                if (date == 0) {
                    returnViews.setViewVisibility(R.id.date, View.GONE);
                } else {
                    final Date dateToShow = new Date(date);
                    final Date now = new Date();
                    // The label is formatted relative to the current time through the shared
                    // DateFormatter.
                    String date2 = dataSource.formatDateLabel(context, now, dateToShow, calendar);
                    returnViews.setViewVisibility(R.id.date, View.VISIBLE);
                    returnViews.setTextViewText(R.id.date, date2);

                    Intent changeDate = new Intent();
                    AppLocator.accountManager().putAccountInIntent(changeDate, linkedAccount);
                    changeDate.putExtra("EXTRA_CHANGE_DATE", guid);
                    changeDate.putExtra("EXTRA_DATE", date);
                    returnViews.setOnClickFillInIntent(R.id.date, changeDate);
                }

                returnViews.setViewVisibility(R.id.checkbox, View.VISIBLE);

                // A done time of 0 shows an unchecked box and plain title; any other value shows a
                // checked box and the title struck through its whole length.
                if (doneDate == 0) {
                    returnViews.setImageViewResource(R.id.checkbox, R.drawable.checkbox_off);
                    returnViews.setTextColor(R.id.title, context.getResources().getColor(R.color.yxcommon_day_212121));
                } else {
                    returnViews.setImageViewResource(R.id.checkbox, R.drawable.checkbox_on);
                    SpannableString stringWithStrike = new SpannableString(title);
                    stringWithStrike.setSpan(new StrikethroughSpan(), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    returnViews.setTextViewText(R.id.title, stringWithStrike);
                    returnViews.setTextColor(R.id.title, context.getResources().getColor(R.color.yxcommon_day_cccccc));
                }

                Intent reminderDoneUndone = new Intent();
                AppLocator.accountManager().putAccountInIntent(reminderDoneUndone, linkedAccount);
                reminderDoneUndone.putExtra("EXTRA_REMINDER_DONE_UNDONE", guid);
                reminderDoneUndone.putExtra("EXTRA_LINKED_NOTEBOOK_GUID",
                        notebookGuid);

                // The toggle intent asks for the opposite of the current state: complete when not
                // done, uncomplete when done.
                if (doneDate == 0) {
                    reminderDoneUndone.putExtra("EXTRA_REMINDER_MARK_COMPLETE", true);
                } else {
                    reminderDoneUndone.putExtra("EXTRA_REMINDER_MARK_UNCOMPLETE", true);
                }
                returnViews.setOnClickFillInIntent(R.id.checkbox, reminderDoneUndone);

                Resources res = context.getResources();
                if (isDarkBackground()) {
                    returnViews.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_5A5856));
                    returnViews.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_ffffff));
                } else {
                    returnViews.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_e0));
                    returnViews.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_212121));
                }

            }

            // Every item row, filled or not, gets its divider visibility set from its adapter
            // position.
            itemBinder.updateDividerVisibility(adapterPosition, returnViews);
        }

        // Header and item rows are both cached, so repeated requests for a position reuse the same
        // RemoteViews until the next reload.
        remoteViewsCache.put(adapterPosition, returnViews);

        return returnViews;
    }
}
