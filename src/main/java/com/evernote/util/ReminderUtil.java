/*
 * Reads and reports note reminders from the local note provider and keeps the user's server time
 * zone in line with the device. Personal notes are queried through the notes URI. Linked-notebook
 * notes are queried through the linked-notes URI, or the linked-locations URI for account-wide
 * counts and range loads, which also require a positive remote_notebooks.subscription_settings.
 * The SQL selections treat a reminder as set when task_date is not null and as open when
 * task_complete_date is null. Rows become ReminderItem or Reminder objects through cursor
 * converters, changes are announced with ordered broadcasts, and the boolean checks log any
 * exception and return false.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.ClientHolder;
import com.evernote.client.ReminderService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.note.Reminder;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.sharing2.NotebookPreference;
import com.evernote.sharing2.TimeZoneSpec;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sync.query.CursorConverter;
import com.evernote.sync.query.Optional;
import com.evernote.sync.query.QueryResult;
import com.evernote.thrift.TException;
import com.obnevio.voicenote.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.text.TextHelpers;
import app.util.BroadcastUtils;

public class ReminderUtil {
    
    protected static final TaggedLogger logger = TaggedLogger.getLogger(ReminderUtil.class);
    
    private static AtomicInteger orderGenerator = new AtomicInteger(0);

    /**
     * Pattern for dates in a calendar year other than the current one.
     */
    private static final SimpleDateFormat dateFormatWithYear = new SimpleDateFormat("MMM dd, yyyy");

    private static final SimpleDateFormat dateFormatNoYear = new SimpleDateFormat("MMM dd");
    
    /**
     * Compares the date with the current date: a different year gives the "MMM dd, yyyy" form,
     * otherwise the day-of-year difference picks a localized word or the "MMM dd" form.
     */
    public static String formatDueDate(Context context, Date date) {
        Date today = new Date();
        boolean sameYear =
                TimeUtils.getCalendarField(today, Calendar.YEAR) ==
                        TimeUtils.getCalendarField(date, Calendar.YEAR);
        if (!sameYear) {
            return dateFormatWithYear.format(date);
        }
        // Example: today is day 100 and the due date is day 101, giving -1 and the tomorrow
        // string; day 99 gives 1, yesterday. December 31 against January 1 differs in year, so it
        // falls to the full date form.
        int dayDelta =
                TimeUtils.getCalendarField(today, Calendar.DAY_OF_YEAR) -
                        TimeUtils.getCalendarField(date, Calendar.DAY_OF_YEAR);
        switch (dayDelta) {
            case -1:
                return context.getString(R.string.tomorrow_caps);
            case 0:
                return context.getString(R.string.today_caps);
            case 1:
                return context.getString(R.string.yesterday_caps);
            default:
                return dateFormatNoYear.format(date);
        }
    }

    public static ReminderItem findDueReminder(AbstractAccount account, String noteGuid,
                                               String linkedNotebookGuid, boolean excludeCompleted) {
        NoteQueries.UriQuery query = NoteQueries.newQuery();
        // The selection is "task_due_date IS NOT NULL AND guid=?", and with excludeCompleted this
        // filter is inserted before guid so completed reminders are skipped.
        String pendingFilter = "task_complete_date IS NULL AND ";
        // A null linkedNotebookGuid selects the personal notes table. Any other value only chooses
        // the linked table and also projects linked_notebook_guid; it is not used as a filter.
        if (linkedNotebookGuid == null) {
            query.setSource(NoteProviderUris.Notes.notes)
                    .setProjection("guid", "title", "task_due_date")
                    .setSelection(TextHelpers.newBuilder("task_due_date IS NOT NULL AND ")
                            .append(!excludeCompleted ? "" : pendingFilter).append("guid").append("=?")
                            .toString());
        } else {
            query.setSource(NoteProviderUris.LinkedNotes.linkedNotes)
                    .setProjection("guid", "title", "task_due_date", "linked_notebook_guid")
                    .setSelection(TextHelpers.newBuilder("task_due_date IS NOT NULL AND ")
                            .append(!excludeCompleted ? "" : pendingFilter).append("guid").append("=?")
                            .toString());
        }
        // Only noteGuid is bound to the placeholder; a matching row is converted by
        // ReminderInfoConverter and an empty result yields null.
        return query.setSelectionArgs(noteGuid).execute(account)
                .toOptional(new ReminderInfoConverter(account)).orNull();
    }
    
    /**
     * Counts the notes that have a reminder, optionally only those that also have a due date.
     */
    public static int countReminders(AbstractAccount account, boolean isPersonal, boolean withDueDate) {
        int numberOfReminders = 0;
        NoteQueries.UriQuery query = NoteQueries.newQuery();
        if (isPersonal) {
            String baseSelection = "task_date IS NOT NULL";
            // Example: withDueDate true gives "task_date IS NOT NULL AND task_due_date IS NOT
            // NULL"; false counts every note with task_date set, due date or not.
            String selection = withDueDate ? TextHelpers.concatTwo(baseSelection, " AND task_due_date IS NOT NULL") : baseSelection;
            query.setSource(NoteProviderUris.Notes.notes)
                    .setProjection("guid")
                    .setSelection(selection);
        } else {
            // Linked counts use the linked-locations source, qualify columns with "linked_notes.",
            // and only count notes in notebooks whose subscription_settings is above 0.
            String subscriptionFilter = TextHelpers.concatFour("remote_notebooks.subscription_settings > 0 AND ",
                    "linked_notes.", "task_date", " IS NOT NULL");
            String selection = withDueDate ?
                    TextHelpers.concatFive(subscriptionFilter, " AND ", "linked_notes.", "task_due_date", " IS NOT NULL") :
                    subscriptionFilter;
            query.setSource(NoteProviderUris.LinkedNotes.linkedLocations)
                    .setProjection("linked_notes.guid")
                    .setSelection(selection);
        }
        // The result is the number of rows returned, one per projected guid.
        numberOfReminders = query.execute(account).count();
        TextHelpers.logIntMessage("getNumberOfReminders(): ", numberOfReminders, logger, null);
        return numberOfReminders;
    }

    /**
     * Projects the three task columns for one guid and converts them with
     * Reminder.CURSOR_CONVERTER; a missing note yields null, which every caller in this class
     * checks before use.
     */
    public static Reminder getReminder(AbstractAccount account, String guid, boolean isLinked) {
        final NoteQueries.UriQuery uriQuery = NoteQueries.newQuery();

        if(!isLinked)
        {
            uriQuery.setSource(NoteProviderUris.Notes.notes)
                    .setProjection("task_date", "task_due_date", "task_complete_date")
                    .whereEquals("guid", guid);
        }
        else {
            uriQuery.setSource(NoteProviderUris.LinkedNotes.linkedNotes)
                    .setProjection("task_date", "task_due_date", "task_complete_date")
                    .whereEquals( "guid", guid);
        }

        return uriQuery.execute(account).toOptional(Reminder.CURSOR_CONVERTER).orNull();
    }

    /**
     * Fills three flags in the caller's array, which needs at least three slots. A missing note
     * returns before any slot is written, and an exception leaves later slots untouched, so stale
     * values remain unless the caller pre-fills the array.
     */
    @Deprecated
    public static void getReminderStatus(AbstractAccount account, boolean[] reminderStatus, String noteGuid,
                                         boolean isLinked) {
        //reminderStatus[0]: not done AND has due time
        //reminderStatus[1]: not done AND has no due time
        //reminderStatus[2]: done today

        try {
            Reminder reminder = getReminder(account, noteGuid, isLinked);
            if (reminder == null) {
                logger.error("Note " + noteGuid + " does not exist", null);
                return;
            }
            reminderStatus[0] = reminder.isPendingWithTime();
            reminderStatus[1] = reminder.isPendingWithoutTime();

            boolean isDoneToday = false;
            // Done-today needs both order and doneTime; with either null the third flag is false.
            if (reminder.order != null && reminder.doneTime != null) {
                // Start of today in the device time zone, with milliseconds cleared as well.
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(System.currentTimeMillis());
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                Date start_time = start.getTime();

                // The check is strictly after midnight, so a completion at exactly 00:00:00.000
                // today counts as not done today.
                isDoneToday = reminder.doneTime.after(start_time);

            }
            reminderStatus[2] = isDoneToday;

        } catch (Exception e) {
            logger.error("getReminderStatus:", e);
        }
    }

    /**
     * Adds open reminders with a due date between startDate and endDate, both inclusive, to the
     * caller's map, keyed by due-date milliseconds. Entries already in the map are kept and
     * appended to.
     */
    public static void loadRemindersInRange(AbstractAccount account,
                                            boolean isPersonal,
                                            TreeMap<Long, ArrayList<ReminderItem>> reminders,
                                            Date startDate, Date endDate) {

        NoteQueries.UriQuery query = NoteQueries.newQuery();
        if (isPersonal) {
            query.setSource(NoteProviderUris.Notes.notes)
                    .setProjection("guid","title", "task_due_date")
                    .setSelection("task_date IS NOT NULL AND task_due_date IS NOT NULL AND task_complete_date IS NULL AND task_due_date>= ? AND task_due_date<= ?")
                    .setSortOrder("task_due_date ASC");
        } else {
            query.setSource(NoteProviderUris.LinkedNotes.linkedLocations)
                    .setProjection("linked_notes.guid", "linked_notes.title", "linked_notes.task_due_date",
                                    "linked_notes.linked_notebook_guid");
            StringBuilder selection = TextHelpers.newBuilderFiveStrings("remote_notebooks.subscription_settings > 0 AND ",
                    "linked_notes.", "task_date", " IS NOT NULL AND ", "linked_notes.");
            TextHelpers.appendFourStrings(selection, "task_due_date", " IS NOT NULL AND ", "linked_notes.", "task_complete_date");
            TextHelpers.appendFourStrings(selection, " IS NULL AND ", "linked_notes.", "task_due_date", ">= ? AND ");
            query.setSelection(selection.append("linked_notes.").append("task_due_date").append("<= ?").toString())
                    .setSortOrder("linked_notes.task_due_date ASC");

        }
        // Both bounds are bound as epoch-millisecond strings to the two placeholders, start first
        // then end.
        QueryResult queryResult = query.setSelectionArgs(String.valueOf(startDate.getTime()),
                                                         String.valueOf(endDate.getTime()))
                .execute(account);
        queryResult.withoutNulls();
        List<ReminderItem> reminderResult = queryResult.toList(new ReminderInfoConverter(account));
        
        logger.info(String.format("getReminders(): found %d %s reminders", reminderResult.size(),
                isPersonal
                    ? "personal"
                    : "linked"), null);

        // Reminders with the same due millisecond share one list, and the TreeMap iterates keys in
        // ascending order. Example: notes a and b due at 1000 and c at 2000 give {1000:[a,b],
        // 2000:[c]}, with list order following the ascending query sort.
        for (ReminderItem reminder : reminderResult) {
            ArrayList<ReminderItem> reminderList = reminders.get(reminder.dueDate);
            if (reminderList == null) {
                reminderList = new ArrayList<>();
                reminders.put(reminder.dueDate, reminderList);
            }
            reminderList.add(reminder);
        }
    }

    /**
     * True only when the note has a reminder that Reminder.isPendingWithoutTime() accepts; a
     * missing note or any failure gives false.
     */
    public static boolean isDatelessReminderSet(AbstractAccount account, String noteGuid, boolean isLinked) {
        boolean isSet = false;
        try {
            Reminder reminder = getReminder(account, noteGuid, isLinked);
            isSet = reminder != null && reminder.isPendingWithoutTime();
        } catch (Exception e) {
            logger.error("isDatelessReminderSetForNote:", e);
        }
        return isSet;
    }

    /**
     * Returns true if a pending reminder is set on the note and its stored title differs
     * from the given title.
     */
    public static boolean isReminderSetAndTitleChanged(AbstractAccount account, String guid, boolean isLinked, String title) {
        boolean isTitleChanged = false;
        try {
            NoteQueries.UriQuery query = NoteQueries.newQuery();
            if (!isLinked) {
                query.setSource(NoteProviderUris.Notes.notes)
                        .setProjection("title")
                        .setSelection("task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?");
            } else {
                query.setSource(NoteProviderUris.LinkedNotes.linkedNotes)
                        .setProjection("title")
                        .setSelection("task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?");
            }
            // The stored title is read only for a note whose reminder is set and not completed, so
            // no such note means no change is reported. TextUtils.equals treats two nulls as
            // equal.
            Optional<String> opt = query.setSelectionArgs(guid).execute(account)
                    .toOptional(CursorConverter.STRING_CONVERTER);
            if (opt.isPresent() && !TextUtils.equals(title, opt.get())) {
                isTitleChanged = true;
            }
        } catch (Exception e) {
            logger.error("isReminderSetAndTitleChanged:", e);
        }
        return isTitleChanged;
    }

    /**
     * Same pattern as isDatelessReminderSet, but it tests isPendingWithTime(), so only reminders
     * with a time count.
     */
    public static boolean isReminderSet(AbstractAccount account, String noteGuid, boolean isLinked) {
        boolean isSet = false;
        try {
            Reminder reminder = getReminder(account, noteGuid, isLinked);
            isSet = reminder != null && reminder.isPendingWithTime();
        } catch (Exception e) {
            logger.error("isReminderSetForNote:", e);
        }
        return isSet;
    }

    public static void sendReminderUpdatedBroadcast(Context context, String noteGuid) {
        // Carries the note guid under "note_guid" and is sent as an ordered broadcast through
        // BroadcastUtils.
        Intent intent = new Intent("com.obnevio.voicenote.action.REMINDER_UPDATED");
        intent.putExtra("note_guid", noteGuid);
        BroadcastUtils.sendOrderedEvernoteBroadcast(context, intent);
    }

    public static void sendViewOrderChangedBroadcast(Context context) {
        // Carries no extras; receivers only learn that the reminder view order changed.
        Intent intent = new Intent("com.obnevio.voicenote.action.REMINDER_VIEW_ORDER_CHANGED");
        BroadcastUtils.sendOrderedEvernoteBroadcast(context, intent);
    }

    /**
     * Acts only while the session info holds no time zone spec. The method is synchronized on the
     * class, so concurrent calls run one at a time.
     */
    public static synchronized void updateUserTimeZone(
            AbstractAccount account, BaseSession session)
            throws AppFeedbackInfo, TException,
            ContentDecodeException, EdamNotFoundException {
        if (account.getSessionInfo().getTimeZoneSpec() == null) {
            TimeZone timeZone = TimeZone.getDefault();
            // Describes the device zone by id, raw UTC offset and DST savings, with both daylight
            // transition times sent as 0.
            TimeZoneSpec deviceTimezone = new TimeZoneSpec();
            deviceTimezone.setId(timeZone.getID());
            deviceTimezone.setRawUTCOffsetMillis(timeZone.getRawOffset());
            deviceTimezone.setDstSavingsAdjustmentMillis(timeZone.getDSTSavings());
            deviceTimezone.setNextEnterDaylightSavings(0L);
            deviceTimezone.setNextLeaveDaylightSavings(0L);

            ClientHolder nssh = null;
            try {
                // update note store
                nssh = session.getSyncConnection();
                NoteStoreClient noteStore = (NoteStoreClient) nssh.getClient();

                // Asks the server for at most one matching zone; a null or empty answer is
                // tracked, logged and thrown as an unchecked RuntimeException rather than one of
                // the declared exceptions.
                List<com.evernote.sharing2.TimeZone> timezones = noteStore.findTimeZones(session.getAuthenticationToken(),
                        deviceTimezone, 1);
                if (timezones == null || timezones.size() == 0) {
                    EventTracker2.trackEvent("internal_android_exception", "Reminder", "findTimeZones_not_found", 0L);
                    logger.error("ReminderUtil:setTimezone server could not timezone for " + timeZone, null);
                    throw new RuntimeException("timezone not found:" + timeZone);
                }

                String bestTimezone = timezones.get(0).getId();
                logger.debug("updateUserSetting: got timezone = " + bestTimezone, null);

                noteStore.updateUserSetting(session.getAuthenticationToken(), NotebookPreference.TIMEZONE,
                        bestTimezone);
                logger.debug("updateUserSetting called: timezone set", null);
                // The zone id is stored in the session info only after the server accepts the
                // setting, so a failed update leaves the method eligible to run again.
                account.getSessionInfo().setTimeZone(bestTimezone);
            } finally {
                // The sync connection is released whether or not the server calls succeed; nssh
                // stays null if getSyncConnection throws, so nothing is released then.
                if (nssh != null) {
                    nssh.release();
                }
            }
        }
    }

    /**
     * Reminder row returned by findDueReminder and grouped by loadRemindersInRange; dueDate is
     * that grouping key, in epoch milliseconds.
     */
    public static final class ReminderItem {
        protected int status;
        protected String guid;
        protected String title;
        public boolean linked;
        protected long dueDate;

        public int getStatus() {
            return status;
        }

        public String getGuid() {
            return guid;
        }

        public String getTitle() {
            return title;
        }

        public long getDueDate() {
            return dueDate;
        }
    }

    public static void startReminderService() {
        // Enqueues work on ReminderService with an empty intent that carries no action or extras.
        ReminderService.enqueueWork(new Intent());
    }
}
