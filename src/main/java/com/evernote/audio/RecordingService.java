/*
 * Bound service built like the player service, with start-command actions, a main-looper handler
 * and a set of callbacks that remove themselves by returning false. Its state is fixed at
 * NO_TRACK, so each MSG_UPDATE_STATE pushes that state to every callback. The binder exposes no
 * methods, and the observer interface declares none.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.DiagnosticsReporter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RecordingService extends Service {
    public class RecordingBinder extends Binder {

    }

    public interface RecordingCallback {

        /**
         * @return true if the callback is still active, false otherwise
         */
        boolean onRecordingState(AudioPlayerState state);
    }

    public interface RecordingObserver {

    }

    protected static final TaggedLogger logger = TextHelpers.createWithMarker("AudioPlayerService", "tag",
            "AudioPlayerService", null);

    private static final int MSG_UPDATE_STATE = 1;

    private static final int MSG_ABORT = 2;

    /**
     * Iterated in notifyListeners under the set's own monitor.
     */
    private final Set<RecordingCallback> listeners = new HashSet<>();
    private final RecordingBinder binder = new RecordingBinder();

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_STATE:
                    notifyListeners(RecordingService.this, RecordingService.this.getState());
                    // Queued duplicates are removed after the push, so one message serves several
                    // requests that were sent before it ran.
                    RecordingService.this.handler.removeMessages(MSG_UPDATE_STATE);
                    break;

                case MSG_ABORT:
                    RecordingService.this.abort();
                    break;
            }

            return true;
        }
    });

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Drop any pending messages
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE_STATE);
            handler.removeMessages(MSG_ABORT);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the default start mode unchanged; STOP calls stop(), TOGGLE_PLAY has no effect
        // here, and other actions are logged.
        int res = super.onStartCommand(intent, flags, startId);
        if (intent == null || intent.getAction() == null) {
            logger.warn("onStartCommand()::Null intent received", null);
        } else {
            String action = intent.getAction();
            switch (action) {
                case "com.evernote.audio.STOP":
                    stop();
                    break;
                case "com.evernote.audio.TOGGLE_PLAY":
                    break;
                default:
                    logger.warn(TextHelpers.newBuilderWith("Unsupported action ").append(DiagnosticsReporter.describeIntent(intent)).toString(), null);
                    break;
            }
        }

        return res;
    }

    private AudioPlayerState getState() {
        return AudioPlayerState.NO_TRACK;
    }

    private void stop() {
        abort();
    }

    // Always fails with a NullPointerException
    private void abort() {
        throw null;
    }

    /**
     * Static helper that takes the service as an argument; a callback that returns false is
     * removed through the iterator, so the set is not changed behind the loop.
     */
    private static void notifyListeners(RecordingService recordingService, AudioPlayerState state) {
        synchronized (recordingService.listeners) {
            Iterator<RecordingCallback> listenerIterator = recordingService.listeners.iterator();
            while (listenerIterator.hasNext()) {
                if (!listenerIterator.next().onRecordingState(state)) {
                    listenerIterator.remove();
                }
            }
        }
    }
}
