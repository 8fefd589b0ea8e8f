/*
 * Turns app broadcasts into widget refresh work. onReceive maps each recognised action to a set of
 * flags, then either queues one full widget update or one list update per flag through
 * startUpdateService. That method wraps the cause and optional data in an intent for
 * EvernoteWidgetListService. Notebook rename and delete actions are instead forwarded straight to
 * the widget provider through broadcastToWidgets. Unrecognised actions queue nothing, and anything
 * thrown inside the main handling is logged and reported rather than rethrown.
 */
package com.evernote.widget;

import com.evernote.util.WidgetUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.ErrorReporter;
import app.text.TextHelpers;
import app.util.BroadcastUtils;

import java.util.ArrayList;

public class WidgetUpdateReceiver extends BroadcastReceiver {

    protected static final TaggedLogger logger;

    static {
        String simpleName = WidgetUpdateReceiver.class.getSimpleName();
        logger = TextHelpers.createTaggedLogger(simpleName, "tag", simpleName, null);
    }

    private void broadcastToWidgets(@NonNull final Context context, final String action, final Bundle newExtras) {

        // Only EvernoteWidgetProvider is targeted. Each provider class gets its own explicit
        // intent carrying the received action and extras.
        final Class<?>[] widgetProviderTypes = new Class<?>[]{
                EvernoteWidgetProvider.class
        };
        for (Class<?> widgetProviderType : widgetProviderTypes) {
            final Intent updateIntent = new Intent(context, widgetProviderType);
            updateIntent.setAction(action);
            updateIntent.putExtras(newExtras);
            BroadcastUtils.sendEvernoteBroadcast(context, updateIntent);
        }
    }

    protected void startUpdateService(final String causeOfUpdate, @Nullable final String updateData) {
        // The RUN action only carries the request; the meaning lies in CAUSE_OF_UPDATE, such as
        // EXTRA_TAGS_CHANGED. The cause may be null, as for the notebook-change actions, and is
        // then stored as a null extra.
        final Intent updateServiceIntent = new Intent("android.intent.action.RUN")
                .putExtra("CAUSE_OF_UPDATE", causeOfUpdate);

        // Data is added only when non-null, so a missing search query leaves EXTRA_UPDATE_DATA
        // absent rather than null.
        if (null != updateData) {
            updateServiceIntent.putExtra("EXTRA_UPDATE_DATA", updateData);
        }

        EvernoteWidgetListService.enqueueUpdate(updateServiceIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A context counts as usable only if it also has resources; otherwise the application
        // context is tried instead.
        Context errorContext = context != null && context.getResources() != null ? context : null;
        if (errorContext == null) {
            logger.error("Received null context", null);
            errorContext = Evernote.getAppContext();
        }

        // If the fallback is unusable too, the failure is reported and the broadcast is dropped
        // before any action is handled.
        if (errorContext == null || errorContext.getResources() == null) {
            logger.error("Context is still null.", null);
            ErrorReporter.reportException(new Exception("Context still null after getting application context."));
            return;
        }

        // Each flag selects one update request after the switch. Every flag starts false, so only
        // the matching case turns any on.
        boolean updateAppWidget = false;
        boolean updateReminderList = false;
        boolean updateRecentList = false;
        boolean updateTags = false;
        boolean updateNB = false;
        boolean updateList = false;
        boolean updateSearchList = false;
        boolean updateShortcutList = false;
        boolean enableWidgets = false;

        // Default causes for the reminder and notebook list requests.
        String reminderListOption = "EXTRA_REFRESH_REMINDER_LIST";
        String notebookListOption = "EXTRA_REFRESH_NB_LIST";
        // Set only for SEARCH_RESULT_RECEIVED; otherwise the search-list request carries no data.
        String searchQuery = null;

        try {
            // A null action makes the string switch throw NullPointerException, which the catch at
            // the end logs and reports.
            final String action = intent.getAction();
            // Cause used when a full widget update is queued. It starts as the received action,
            // but the announcements and locale cases replace it.
            String updateAction = action;
            switch (action) {
                case "com.obnevio.voicenote.action.SAVE_NOTE_DONE":
                    // A changed reminder always refreshes the reminder list. A title change
                    // refreshes it only when isReminderSetForNote reports a reminder on the saved
                    // note for the intent's account.
                    if (intent.getBooleanExtra("reminder_changed", false)) {
                        updateReminderList = true;
                    } else if (intent.getBooleanExtra("EXTRA_TITLE_CHANGED", false)) {
                        final String savedNoteGuid = intent.getStringExtra("note_guid");
                        if (!TextUtils.isEmpty(savedNoteGuid)) {
                            updateReminderList = ListWidgetUtils.isReminderSetForNote(
                                    AppLocator.accountManager().getAccountForIntent(intent), savedNoteGuid);
                        }
                    }
                    // The other six lists refresh on every save, whatever happened to the
                    // reminder. So a save with reminder_changed queues seven requests, and one
                    // without it queues six.
                    updateRecentList = true;
                    updateTags = true;
                    updateNB = true;
                    updateList = true;
                    updateSearchList = true;
                    updateShortcutList = true;
                    break;
                case "com.obnevio.voicenote.action.NOTEBOOK_RENAMED":
                    final String guid = intent.getStringExtra("notebook_guid");
                    final String newName = intent.getStringExtra("notebook_new_name");
                    // Both extras must be non-empty; otherwise nothing is forwarded or queued.
                    if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(newName)) {
                        logger.warn("onReceive - notebookGuid and/or newName params are empty; aborting", null);
                        return;
                    }
                    // A rename sets no flags; the provider gets the original action and extras
                    // directly.
                    broadcastToWidgets(errorContext, action, intent.getExtras());
                    break;
                case "com.obnevio.voicenote.action.SHORTCUTS_UPDATED":
                case "com.obnevio.voicenote.action.NOTEBOOK_LOCAL_UPDATED":
                case "com.obnevio.voicenote.action.NOTEBOOK_UPDATED":
                    // the reminder and notebook list updates are requested without a cause of update here
                    updateReminderList = true;
                    reminderListOption = null;
                    updateNB = true;
                    notebookListOption = null;
                    updateShortcutList = true;
                    break;
                case "com.obnevio.voicenote.action.REMINDER_UPDATED":
                case "com.obnevio.voicenote.action.REMINDER_VIEW_ORDER_CHANGED":
                    updateReminderList = true;
                    break;
                case "com.obnevio.voicenote.action.ACTION_RECENT_NOTES_CHANGED":
                    updateRecentList = true;
                    break;
                // Same lists as a saved note, minus reminders and recents.
                case "com.obnevio.voicenote.action.CHUNK_DONE":
                    updateTags = true;
                    updateNB = true;
                    updateList = true;
                    updateSearchList = true;
                    updateShortcutList = true;
                    break;
                case "com.obnevio.voicenote.action.THUMBNAIL_DONE":
                    final String noteGuid = intent.getStringExtra("note_guid");
                    // Evicts the note's entry from WidgetLruCache, so a later lookup for that guid
                    // misses. A missing guid or cache only skips the eviction.
                    if (null != noteGuid) {
                        LruCache lruCache = WidgetLruCache.getInstance();
                        if (lruCache != null) {
                            lruCache.remove(noteGuid);
                        }
                    }
                    // Refreshes every list except reminders and shortcuts.
                    updateRecentList = true;
                    updateTags = true;
                    updateNB = true;
                    updateList = true;
                    updateSearchList = true;
                    break;
                case "com.obnevio.voicenote.action.APP_STARTED":
                    // App start also switches widget state on, after the update is queued.
                    updateAppWidget = true;
                    enableWidgets = true;
                    break;
                case "com.obnevio.voicenote.action.LOGOUT_DONE.V2":
                    updateAppWidget = true;
                    break;
                case "com.obnevio.voicenote.action.SEARCH_RESULT_RECEIVED":
                    updateSearchList = true;
                    searchQuery = intent.getStringExtra("SEARCH_QUERY_STRING");
                    break;
                case "com.obnevio.voicenote.action.ACTION_SSO_STATE_UPDATED":
                    updateAppWidget = true;
                    break;
                case "com.obnevio.voicenote.action.LOGIN_RESULT":
                    final int status = intent.getIntExtra("status", -1);
                    // Only statuses 1 and 5 lead to a full update. Any other value, including the
                    // -1 default for a missing extra, ends the call.
                    if (status != 1 && status != 5) {
                        return;
                    }
                    updateAppWidget = true;
                    break;
                case "com.obnevio.voicenote.action.ACTION_PINLOCK_STATE_CHANGE":
                case "com.obnevio.voicenote.action.ACTION_PIN_SHOW_WIDGET_CHANGED":
                    updateAppWidget = true;
                    break;
                case "com.obnevio.voicenote.action.NEW_ANNOUNCEMENTS":
                case "com.obnevio.voicenote.action.ANNOUNCEMENTS_NEW_COUNT_CHANGE":
                    // Without the extra nothing is queued. A count equal to the stored one is also
                    // ignored: with 3 stored, receiving 3 does nothing, while receiving 4 stores 4
                    // and queues the announcements update.
                    if (intent.hasExtra("ExtraNewSinceLastLaunch")) {
                        final int announcementsCount = intent.getIntExtra("ExtraNewSinceLastLaunch", 0);
                        if (announcementsCount != AppPrefs.NEW_ANNOUNCEMENTS_COUNT.getValue().intValue()) {
                            AppPrefs.NEW_ANNOUNCEMENTS_COUNT.setValue(announcementsCount);
                            updateAppWidget = true;
                            updateAction = "com.obnevio.voicenote.widget.action.WIDGET_ANNOUNCEMENTS_UPDATE";
                        }
                    }
                    break;
                case "com.obnevio.voicenote.action.NOTEBOOK_DELETED":
                case "com.obnevio.voicenote.action.NOTEBOOK_LOCAL_DELETED":
                    final Bundle extras = intent.getExtras();
                    // Both the single-guid and list forms become notebook_guids before forwarding,
                    // so notebook_guid X becomes notebook_guids [X]. If neither key is present,
                    // notebook_guids is put as null.
                    if (extras != null) {
                        ArrayList<String> guids = null;

                        if (extras.containsKey("notebook_guids")) {
                            guids = extras.getStringArrayList("notebook_guids");
                        } else if (extras.containsKey("notebook_guid")) {
                            guids = new ArrayList<>();
                            guids.add(extras.getString("notebook_guid"));
                        }

                        extras.remove("notebook_guid");
                        extras.putStringArrayList("notebook_guids", guids);
                        broadcastToWidgets(errorContext, action, extras);
                    }
                    break;
                case "android.intent.action.LOCALE_CHANGED":
                    // The list service is reset first, then one update is requested for all
                    // widgets.
                    EvernoteWidgetListService.reset();
                    updateAppWidget = true;
                    updateAction = "ACTION_WIDGET_UPDATE_ALL";
                    break;
                default:
                    // Unrecognised actions return before any request is queued.
                    return;
            }

            // A full widget update replaces every per-list request. Otherwise one request is
            // queued per set flag, in this fixed order.
            if (updateAppWidget) {
                startUpdateService(updateAction, null);
            } else {
                if (updateReminderList) {
                    // The cause is null here for the shortcut and notebook-change actions.
                    startUpdateService(reminderListOption, null);
                }

                if (updateRecentList) {
                    startUpdateService("com.obnevio.voicenote.action.ACTION_RECENT_NOTES_CHANGED", null);
                }

                if (updateTags) {
                    startUpdateService("EXTRA_TAGS_CHANGED", null);
                }

                if (updateNB) {
                    startUpdateService(notebookListOption, null);
                }

                if (updateList) {
                    startUpdateService("EXTRA_REFRESH_LIST", null);
                }

                if (updateSearchList) {
                    // The only request that carries data, the search query, which may itself be
                    // null.
                    startUpdateService("EXTRA_REFRESH_SEARCH_LIST", searchQuery);
                }

                if (updateShortcutList) {
                    startUpdateService("EXTRA_REFRESH_SHORTCUT_LIST", null);
                }
            }

            // Runs outside the if/else, after the update request, and only APP_STARTED sets it.
            if (enableWidgets) {
                WidgetUtils.updateWidgetsState(errorContext, true);
            }
        } catch (Throwable e) {
            logger.error(e, null);
            ErrorReporter.reportException(e);
        }
    }
}
