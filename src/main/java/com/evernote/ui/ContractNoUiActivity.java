/*
 * Transparent activity that reads the launching intent's action, does one piece of work and
 * finishes. For a delayed note action, a pool thread behind a progress fragment checks whether the
 * note is already present locally; if not, it forces a manual sync and waits for a broadcast or a
 * timeout, then relaunches the target. Note links are parsed into a target and opened through
 * NoteViewCallable, shortcut actions are logged and re-sent as implicit intents, and a sync
 * request just starts a sync. The sync receiver is kept in a field so finish can unregister it.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.NoteIntentParser;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.publicinterface.NoteLinkUtils.NoteLinkTarget;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ThreadHelper;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * A translucent activity to be used to kick off background processes.
 */
public class ContractNoUiActivity extends EvernoteFragmentActivity implements ProgressAsyncTask.TaskCallbacks {

    protected static final TaggedLogger logger = TextHelpers.createWithMarker(ContractNoUiActivity.class.getSimpleName(), "tag", ContractNoUiActivity.class.getSimpleName(), null);

    /**
     * True for every build that is not a custom build; it only gates extra debug logging in
     * runDelayedNoteAction and openNoteAttachment.
     */
    protected static final boolean debugEnabled = !Evernote.isCustomBuild();

    /**
     * Progress fragment for the two actions that run background work; createFragment returns it,
     * so onCreate assigns it before super.onCreate. It stays null for the other actions, and
     * onKeyDown checks for that.
     */
    protected EvernoteFragment fragment;

    @Override
    public EvernoteFragment createFragment() {
        return this.fragment;
    }

    /**
     * Set by runDelayedNoteAction while it waits for a sync to finish.
     */
    BroadcastReceiver syncDoneReceiver = null;

    @Override
    public void finish() {
        // Unregistering here keeps the receiver from outliving the activity; clearing the field
        // makes a repeated finish call skip it.
        if (syncDoneReceiver != null) {
            unregisterReceiver(syncDoneReceiver);
            syncDoneReceiver = null;
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // With no intent there is no action to dispatch, so the user sees a not-found message and
        // the activity closes.
        if (intent == null) {
            SnackbarHelper.showStringSnackbar(R.string.note_not_found_helpful);
            logger.error("Couldn't view note", null);
            finish();
            return;
        }
        final String action = intent.getAction();

        // The transparent theme is set before any super.onCreate call in the branches below, so it
        // applies to this activity's window.
        setTheme(R.style.TransparentActivity);
        // A null action becomes the empty string, so the switch does not throw and falls to the
        // default branch.
        switch (action == null ? "" : action) {
            case "com.obnevio.voicenote.action.DELAYED_NOTE_ACTION":
                final Intent delayedIntent = intent.getParcelableExtra("DELAYED_INTENT");
                if (delayedIntent == null) {
                    logger.error("DELAYED_NOTE_ACTION: No target intent found", null);
                    super.onCreate(savedInstanceState);
                    finish();
                    return;
                }

                this.fragment = ProgressNoUiFragment.newInstance(this);

                super.onCreate(savedInstanceState);

                // The wait can block, so it runs on the thread pool; 200 is the minimum task time
                // passed to ProgressAsyncTask.
                runWithProgress(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Maximum wait for sync in milliseconds, defaulting to 1000 * 60 =
                                // 60000 when the extra is absent.
                                final long delayedWait = intent.getLongExtra("DELAYED_MAX_SYNC_WAIT", 1000 * 60);
                                runDelayedNoteAction(ContractNoUiActivity.this, delayedIntent, delayedWait);
                                finish();
                                return null;
                            }
                        }, 200, R.string.processing);

                break;
            case "com.obnevio.voicenote.action.START_SYNC":
                super.onCreate(savedInstanceState);
                // Uses the application context for the sync, and the activity closes right away.
                SyncService.startSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "ContractNoUiActivity: manual sync via START_SYNC");
                finish();
                break;
            case "com.obnevio.voicenote.action.OPEN_NOTE_LINK":
                final Uri data = intent.getData();
                // Only shard note URIs and short links are accepted; any other data is logged and
                // the activity closes.
                if (!isNoteLinkUri(data)) {
                    logger.error("OPEN_NOTE_LINK: couldn't parse link: " + data, null);
                    super.onCreate(savedInstanceState);
                    finish();
                    return;
                }

                this.fragment = ProgressNoUiFragment.newInstance(this);

                super.onCreate(savedInstanceState);

                // When the account is not logged in, onCreate returns here without starting the
                // task.
                if (!this.getAccount().isLoggedIn()) {
                    /* we just logged out */
                    return;

                }

                // A shard URI is parsed against the account into a target, and a short link
                // becomes a target holding the whole link string; 400 is the minimum task time.
                runWithProgress(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new NoteViewCallable(this, NoteLinkUtils.isShardNoteUri(data) ?
                                NoteLinkUtils.parseNoteLink(this.getAccount(), data) :
                                NoteLinkUtils.isShortLink(data) ?
                                        new NoteLinkTarget(data.toString()) :
                                        null, intent),
                        400,
                        R.string.opening_note);
                break;
            case "com.obnevio.voicenote.action.SEARCH":
            case "com.obnevio.voicenote.widget.action.NEW_VOICE_NOTE":
            case "com.obnevio.voicenote.widget.action.NEW_SNAPSHOT":
            case "com.obnevio.voicenote.widget.action.WIDGET_OCR":
            case "com.obnevio.voicenote.widget.action.CREATE_QUICK_NOTE":
                // The action is mapped to a number and the number to an analytics label; for
                // example NEW_SNAPSHOT gives option 2 and the label quick_camera.
                super.onCreate(savedInstanceState);

                int option = -1;
                switch (action) {
                    case "com.obnevio.voicenote.widget.action.CREATE_QUICK_NOTE":
                        option = 0;
                        break;
                    case "com.obnevio.voicenote.widget.action.NEW_VOICE_NOTE":
                        option = 1;
                        break;
                    case "com.obnevio.voicenote.widget.action.NEW_SNAPSHOT":
                        option = 2;
                        break;
                    case "com.obnevio.voicenote.action.SEARCH":
                        option = 3;
                        break;
                    case "com.obnevio.voicenote.widget.action.WIDGET_OCR":
                        option = 4;
                        break;
                }

                String actionHit = null;
                switch (option) {
                    case 0:
                        actionHit = "quick_note";
                        break;
                    case 1:
                        actionHit = "quick_audio";
                        break;
                    case 2:
                        actionHit = "quick_camera";
                        break;
                    case 3:
                        actionHit = "search";
                        break;
                    case 4:
                        actionHit = "click_ocr_btn";
                        break;
                }
                EventTracker2.trackEventWithExtras("app_shortcut", actionHit, null, null);

                // A null component makes the intent implicit again, so it is resolved by its
                // action; the extra marks it as coming from an app shortcut.
                intent.setComponent(null);
                intent.putExtra("WIDGET_TYPE", "app_shortcut");
                startActivity(intent);
                finish();
                break;
            default:
                logger.warn(TextHelpers.concatTwo("UNKNOWN ACTION => ", action), null);
                super.onCreate(savedInstanceState);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The progress fragment gets the first chance at key events; the activity handles only the
        // ones it does not consume.
        if (fragment != null && fragment.onKeyEvent(keyCode, keyEvent)) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


    @Override
    public void onTaskComplete(Object result, boolean cancelled) {
        logger.debug("onResult(): result=" + result + " cancelled=" + cancelled, null);
        final Intent intent = getIntent();
        final Intent delayedIntent = intent.getParcelableExtra("DELAYED_INTENT");
        if (delayedIntent != null) {
            relaunchIntent(delayedIntent);
        } else {
            logger.warn("No target intent found", null);
        }
    }


    /**
     * Runs on a pool thread and may block for up to delayedWait milliseconds; when the account is
     * logged out it does nothing.
     */
    static void runDelayedNoteAction(final ContractNoUiActivity activity, final Intent intent, long delayedWait) {
        if (activity.getAccount().isLoggedIn()) {

            final NoteIntentParser noteIntentParser = NoteIntentParser.fromIntent(intent);
            // check if the note guid is already available locally
            final String mayUpdateNoteGuidLD = EvernoteService.findUpdatedGuid(activity.getAccount(), noteIntentParser.getGuid(), 0);
            // findUpdatedGuid gives the current guid for the intent's guid; a non-empty result is
            // looked up in the note list, personal or linked as the intent says.
            if (!TextUtils.isEmpty(mayUpdateNoteGuidLD)) {
                NoteListHelper helper = NoteListHelper.createForSubPath(activity.getAccount(),
                        NoteProviderUris.noteUriFor(false, noteIntentParser.hasLinkedNotebook()), mayUpdateNoteGuidLD);
                // The note counts as present only when the lookup has rows and the first row's
                // guid equals the guid searched for.
                if (helper != null && !helper.isEmpty() && mayUpdateNoteGuidLD.equals(helper.getGuid(0))) {
                    helper.releaseResources();
                    // if we have a match immediately, we don't need to wait and run the action now
                    intent.putExtra("NO_WAIT_GUID_AVAILABILITY", true);
                    // Posted to the main thread because this method runs on a pool thread.
                    ThreadHelper.runOnMainThread(new StartActivityRunnable(activity, intent));
                    return;
                }
            }
            logger.debug("DELAYED_NOTE_ACTION: guid is not available => wait for sync", null);

            if (SyncService.isSyncInProgress(activity.getAccount())) {
                SyncService.cancelCurrentSync();
            }

            // Count of one: the receiver gets the latch, and await returns when the latch reaches
            // zero or delayedWait runs out.
            final CountDownLatch syncLatch = new CountDownLatch(1);

            activity.syncDoneReceiver = new SyncWaitReceiver(activity, syncLatch);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.obnevio.voicenote.action.SYNC_DONE");
            // METADATA_DONE is also awaited, but only when an updated guid was found and the note
            // was not in the local list.
            if (!TextUtils.isEmpty(mayUpdateNoteGuidLD)) {
                intentFilter.addAction("com.obnevio.voicenote.action.METADATA_DONE");
            }
            activity.registerReceiver(activity.syncDoneReceiver, new IntentFilter(intentFilter));

            try {
                if (debugEnabled) {
                    logger.debug("ContractNoUiActivity: before manual startSync()", null);
                }
                SyncService.startSync(activity,
                        new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                        "ContractNoUiActivity: delayedNoteAction for target: " + intent.getAction());
                if (debugEnabled) {
                    logger.debug("ContractNoUiActivity: before syncLatch.await()", null);
                }
                // The result of await is ignored, so a timeout is handled the same as a finished
                // sync.
                syncLatch.await(delayedWait, TimeUnit.MILLISECONDS);
                if (debugEnabled) {
                    logger.debug("ContractNoUiActivity: after syncLatch.await()", null);
                }
            } catch (final InterruptedException e) {
                logger.warn("ContractNoUiActivity: interrupted syncLatch.await()", null);
            } finally {
                // Runs after success, timeout or interruption, so the target is relaunched in each
                // case unless the activity is finishing.
                activity.relaunchIntent(intent);
            }
        }
    }


    static boolean isNoteLinkUri(Uri uri) {
        return (NoteLinkUtils.isShardNoteUri(uri) ||
                NoteLinkUtils.isShortLink(uri));
    }

    /**
     * Called by the background wait and by onTaskComplete. Being synchronized and calling finish,
     * only the first call starts the target; later calls see isFinishing and return.
     */
    private synchronized void relaunchIntent(@NonNull Intent intent) {
        if (!isFinishing()) {
            intent.putExtra("NO_WAIT_GUID_AVAILABILITY", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * If the note has no view intent, downloads the shared note and tries once more; download
     * errors are logged and rethrown. Returns false when there is still no intent or the app is
     * not in the foreground.
     */
    boolean openNoteAttachment(final AbstractAccount account, final NoteLinkTarget target) throws Exception {
        if (debugEnabled) {

            TextHelpers.logAppendedError(TextHelpers.newBuilderWith("openNoteAttachment():: "), target.noteGuid, logger, null);
        }
        Intent openIntent = account.getHelperStore().createViewIntent(target.noteGuid, true);

        if (openIntent == null) {
            try {
                getAccount().getSyncHelper().downloadSharedNote(target, false);
                openIntent = account.getHelperStore().createViewIntent(target.noteGuid, true);
            } catch (Exception e) {
                logger.error("Exception while trying to download single note share", e);
                throw e;
            }
        }
        if (openIntent == null) {
            return false;
        }

        final boolean launchEnabled = AppLocator.visibility().isForeground();

        if (!launchEnabled) {
            return false;
        }
        AppLocator.accountManager().putAccountInIntent(openIntent, account);

        startActivity(openIntent);
        return true;
    }

    public void runWithProgress(final Executor executor, final Callable<Boolean> task, final long minTaskTime, final int messageResId) {
        // The task belongs to the progress fragment and takes the given minimum time and message;
        // any exception from the callable is logged and becomes a false result.
        final ProgressAsyncTask<Void, Void, Boolean> progressAsyncTask = new ProgressAsyncTask<Void, Void, Boolean>(this.fragment, minTaskTime, messageResId) {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return task.call();
                } catch (Exception e) {
                    ProgressAsyncTask.logger.error("error running task", e);
                    return false;
                }
            }

            @Override
            protected boolean showCancelButton() {
                return true;
            }
        };
        // Runs on the given executor instead of the default serial one, so a long wait does not
        // hold up other AsyncTasks.
        progressAsyncTask.executeOnExecutor(executor, new Void[0]);
    }

    @Override
    public String getGAName() {
        return "ContractNoUiActivity";
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
