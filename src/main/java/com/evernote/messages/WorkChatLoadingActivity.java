package com.evernote.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.MessageSyncService;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.voicenote.R;

import java.util.Timer;
import java.util.TimerTask;

public class WorkChatLoadingActivity extends MaterialDialogActivity {

    //#region Properties

    /** tag to be prepended to every log message to help identify the class **/
    protected static final TaggedLogger LOG = TaggedLogger.forClass(WorkChatLoadingActivity.class);

    /** control logging level for debugging purposes **/
    @SuppressWarnings("ConstantConditions")
    protected static final boolean DEBUG = !Evernote.isCustomBuild();

    /** track the completion of the message sync **/
    protected boolean syncDone = false;

    /** track the completion of the initial showing timer thread **/
    protected boolean timerElapsed = false;

    /** broadcast receiver to listen for the MESSAGE_SYNC_DONE action **/
    private BroadcastReceiver syncDoneReceiver;

    /** timer that sets the minimum time this screen is shown **/
    private Timer timer;

    //#endregion Properties

    //#region Methods

    @Override
    protected void onDialogDismissed() {
        super.onDialogDismissed();

        // Marks the loading card complete so it is not offered again.
        MessageManager.getInstance2().setState(MessageCard.CardKey.WORK_CHAT_LOADING, MessageCard.CardState.COMPLETE, false);
    }

    @Override
    public MessageCard.CardKey getCardKey() {
        return MessageCard.CardKey.WORK_CHAT_LOADING;
    }

    /**
     * The screen stays up until both the message sync has finished and the minimum display timer
     * has run; whichever of the two completes second starts the work chat task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_chat_loading_activity);

        final VideoView videoView = (VideoView)findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loading video loops until the activity is dismissed.
                mp.setLooping(true);
                videoView.start();
            }
        });
        videoView.requestFocus();

        // register a receiver for when data has been sync'd
        syncDoneReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (DEBUG) {
                    LOG.debug("message sync done, dismissing", null);
                }

                // The receiver runs on the main thread and the timer result is posted to the
                // parent handler, so both flags are read and written on one thread and only the
                // second event starts the task.
                syncDone = true;
                if (timerElapsed) {
                    new Thread(new OpenWorkChatTask(WorkChatLoadingActivity.this)).start();
                }
            }
        };

        // add a timer that sets the minimum amount of time the view is shown
        this.timer = new Timer();
        // The timer fires on its own thread, so the flag update is posted back to the main handler
        // rather than set here.
        this.timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mParentHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        timerElapsed = true;
                        if (syncDone) {
                            new Thread(new OpenWorkChatTask(WorkChatLoadingActivity.this)).start();
                        }
                    }
                });
            }
        }, 4 * 1000);

        // start listening for message sync completion
        IntentFilter filter = new IntentFilter("com.obnevio.voicenote.action.MESSAGE_SYNC_DONE");
        // Registered before the sync is requested so a fast completion broadcast is not missed.
        registerReceiver(syncDoneReceiver, filter);

        // fire an immediate sync
        MessageSyncService.requestSync(getAccount().getInfo().getAccount());
    }

    /**
     * Work chat was opened, or there was nothing to open: the loading card is complete and the
     * screen closes.
     */
    void finishLoading() {
        dismissDialog();
    }

    /**
     * Back is ignored so the loading screen cannot be left before work chat opens.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the timer is cancelled here.
        unregisterReceiver(syncDoneReceiver);
        if (timer != null) {
            timer.cancel();
        }
    }
    //#endregion Methods

    //#region Inner classes

    /**
     * Shows loading view before opening work chat
     */
    public static class WorkChatLoadingDialogProducer implements InAppMessage {

        /**
         * Only foreground triggers with the preference enabled get past the checks, and even then
         * this returns false, so the dialog is never requested from here.
         */
        @Override
        public boolean wantToShow(Context context, AbstractAccount account, Trigger trigger) {
            if (!FOREGROUND_TRIGGERS.contains(trigger)) {
                return false;
            }

            boolean workChatLoadingEnabled = AppPrefs.allowWorkChatLoadingScreen.getValue();
            if (!workChatLoadingEnabled) {
                return false;
            }

            return false;
        }

        @Override
        public boolean showDialog(Context context, AbstractAccount account, MessageCard.CardKey.DialogListener dialogListener) {
            Intent intent = new Intent(context, WorkChatLoadingActivity.class);
            context.startActivity(intent);

            return true;
        }

        @Override
        public void updateStatus(MessageManager mgr, AbstractAccount account, MessageCard.CardStatusEvent statusEvent, Context context) {

        }
    }
    //#endregion Inner classes
}
