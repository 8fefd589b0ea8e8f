/*
 * Handles a tap on a widget list item by turning the broadcast's extras into one follow-up action.
 * The account is taken from the intent, or else the active or default account. Extras are checked
 * in a fixed priority: a wrapped original intent, a note URI to view, a note GUID for a date
 * change, a reminder done/undone GUID, then a quick-reminder flag. Only the first one present is
 * acted on, and any exception is logged and swallowed.
 */
package com.evernote.widget;

import com.evernote.util.WidgetUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.client.ReminderService;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.util.AppLocator;

public class EvernoteWidgetListClickActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored without logging.
        if (intent == null) {
            return;
        }
        try {
            // use the account from the intent, or the active one if the intent has none
            final AccountManager accountMgr = AppLocator.accountManager();
            AbstractAccount account = accountMgr.getAccountFromIntent(intent);
            if (account == null) {
                account = accountMgr.getActiveOrDefaultAccount();
            }
            // if there is an action specified in the intent, do that first
            Intent origIntent = intent
                    .getParcelableExtra("EXTRA_ORIGINAL_INTENT");
            // A wrapped intent takes priority over every other extra. If it names a different
            // account, that account is made active before launch so the started screen sees it.
            if (origIntent != null) {
                if (AppLocator.accountManager().isIntentForDifferentAccount(
                        origIntent, account)) {
                    AppLocator.accountManager()
                            .setActiveAccount(
                                    AppLocator.accountManager().getAccountFromIntent(
                                            origIntent));
                }
                context.startActivity(origIntent);
            }
            // else if a viewNote action is specified, view it
            else {
                String noteUri = intent.getStringExtra("EXTRA_VIEW_NOTE");
                // A missing or empty string falls through to the date-change branch.
                if (!TextUtils.isEmpty(noteUri)) {
                    final Uri uri = Uri.parse(noteUri);
                    Intent action = new Intent(Intent.ACTION_VIEW)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .setData(uri);
                    // open the note with the widget's account
                    AppLocator.accountManager().putAccountToIntent(action, account);
                    // ask the note viewer to dismiss the keyguard
                    action.putExtra("EXTRA_DISMISS_KEYGUARD", true);
                    // -1 default means absent, and only positive types are attached, so 0 is also
                    // skipped.
                    int noteListType = intent.getIntExtra("WIDGET_NOTE_LIST_TYPE", -1);
                    if (noteListType > 0) {
                        action.putExtra("WIDGET_LIST_TYPES",
                                                 new String[] {
                                                         WidgetUtils.getNoteListTypeName(noteListType)
                                                 });
                    }
                    // Carries the content class from the broadcast onto the view intent.
                    ContentClass.fromIntent(intent).putInIntent(action);
                    context.startActivity(action);
                } else {
                    // The value of this extra is used as the note GUID for the headless date
                    // picker.
                    String noteGuid = intent.getStringExtra("EXTRA_CHANGE_DATE");
                    if (!TextUtils.isEmpty(noteGuid)) {
                        Intent action = new Intent(
                                "com.evernote.ui.datetimepicker.action.HEADLESS_MODE")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AppLocator.accountManager().putAccountToIntent(action, account);
                        // -1 marks a missing date, and the date is forwarded only when present.
                        long recentDate = intent.getLongExtra("EXTRA_DATE", -1L);
                        if (recentDate != -1L) {
                            action.putExtra("EXTRA_DATE", recentDate);
                        }
                        action.putExtra("EXTRA_NOTE_GUID", noteGuid);
                        context.startActivity(action);
                    } else {
                        String noteGuidForMarkDoneUndone = intent.getStringExtra(
                                "EXTRA_REMINDER_DONE_UNDONE");
                        if (!TextUtils.isEmpty(noteGuidForMarkDoneUndone)) {
                            Intent i = new Intent();
                            // The flag defaults to false, so a missing flag marks the reminder
                            // undone.
                            i.setAction(intent.getBooleanExtra("EXTRA_REMINDER_MARK_COMPLETE", false) ?
                                                                                                                             "com.evernote.client.ReminderService.action.MARK_DONE" :
                                                                                                                             "com.evernote.client.ReminderService.action.MARK_UNDONE");
                            AppLocator.accountManager().putAccountToIntent(i, account);
                            i.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuidForMarkDoneUndone);
                            // The linked notebook GUID is forwarded under the reminder service's
                            // own key.
                            if (intent.hasExtra("EXTRA_LINKED_NOTEBOOK_GUID")) {
                                i.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", intent.getStringExtra("EXTRA_LINKED_NOTEBOOK_GUID"));
                            }
                            // Handed to the reminder service as queued work, not started as an
                            // activity.
                            ReminderService.enqueueWork(i);
                        } else {
                            boolean isNewQuickReminder = intent.getBooleanExtra("EXTRA_QUICK_REMINDER", false);
                            // When the flag is false or absent, no branch matches and the
                            // broadcast does nothing.
                            if (isNewQuickReminder) {
                                Intent i = new Intent("com.obnevio.voicenote.widget.action.CREATE_NEW_QUICK_REMINDER")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                AppLocator.accountManager().putAccountToIntent(i, account);
                                i.putExtra("WIDGET_TYPE", intent.getStringExtra("WIDGET_TYPE"));
                                // Copies the widget's notebook extras so the new reminder uses the
                                // same notebook.
                                com.evernote.util.WidgetUtils.copyNotebookExtras(intent, i);
                                context.startActivity(i);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catching everything keeps a bad extra or a failed launch from crashing the receiver.
            Log.e("ListClickActionService",
                  "exception in EvernoteWidgetListClickActionService", e);
        }
    }
}
