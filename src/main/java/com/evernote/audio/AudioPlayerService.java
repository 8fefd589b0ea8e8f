/*
 * Bound and started Android service that owns one MediaPlayer, holds audio focus while playing and
 * broadcasts playback state to registered callbacks. play() releases any current player, requests
 * focus, and prepares a new player on a background thread. A generation counter, guarded by the
 * service's monitor, lets releasePlayer() invalidate a preparation that is still running. Each
 * postState() goes through a main-looper handler, which takes a snapshot of the player, notifies
 * the listeners and schedules itself again every second while playing. Notification buttons reach
 * the service as start commands, and focus changes duck, pause, resume or stop playback.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.callback.Lazy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AudioPlayerService extends Service implements Handler.Callback, AudioManager.OnAudioFocusChangeListener {
    public class PlayerBinder extends Binder {
        AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    public interface StateCallback {
        /**
         * @return true to keep receiving updates, false to be removed
         */
        boolean onPlaybackState(AudioPlayerState state);
    }

    /**
     * Routes player events back to the service; both completion and errors end the session through
     * stop().
     */
    public class PlayerListener implements MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            logger.debug("mediaPlayer.onCompletion()", null);
            stop();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AudioPlayerService.logger.debug(TextHelpers.concat("mediaPlayer.onError()::what", what, ", extra=", extra), null);
            stop();
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            AudioPlayerService.logger.debug(TextHelpers.concat("mediaPlayer.onInfo()::what=", what, ", extra=", extra), null);
            return false;
        }
    }

    protected static final TaggedLogger logger = TextHelpers.createWithMarker("AudioPlayerService", "tag",
            "AudioPlayerService", null);
    private final PlayerBinder binder = new PlayerBinder();
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Every access synchronizes on the set itself, because play() adds to it from its caller while
     * handleMessage iterates it on the main thread.
     */
    private final Set<StateCallback> listeners = new HashSet();
    private final Lazy<StateCallback> notifierPool = new Lazy() {
        @Override
        protected Object compute() {
            return new AudioNotifier(AudioPlayerService.this);
        }
    };
    protected final PlayerListener playerListener = new PlayerListener();
    protected MediaPlayer mediaPlayer;
    protected String title;
    /**
     * Incremented by every releasePlayer(); a preparation thread compares the value it captured
     * against it to detect that it was superseded.
     */
    private int playGeneration;
    /**
     * Set when a transient focus loss pauses a track that was playing, so that the next focus gain
     * restarts it.
     */
    private boolean resumeOnFocusGain;

    boolean hasPlayer(String caller) {
        if (this.mediaPlayer == null) {
            logger.warn(caller + " called with a null media player", null);
        }
        return this.mediaPlayer != null;
    }

    public void play(final Uri uri, final String title, boolean foreground) {
        releasePlayer();
        // Focus must be granted before any player is built; if it is denied, only the state is
        // posted and no player exists.
        if (((AudioManager) getSystemService("audio")).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            logger.error("Failed to gain audio focus", null);
            postState();
            return;
        }
        // Only foreground sessions register the notification callback.
        if (foreground) {
            StateCallback notifier = this.notifierPool.get();
            synchronized (this.listeners) {
                this.listeners.add(notifier);
            }
        }
        // Captured after releasePlayer() raised the counter, so any later release or play
        // invalidates this thread's result.
        final int generation = this.playGeneration;
        // prepare() blocks, so setup runs off the main thread; mediaPlayer is assigned only once
        // the player has started.
        new Thread() {
            @Override
            public void run() {
                MediaPlayer player = null;
                try {
                    player = new MediaPlayer();
                    player.setWakeMode(AudioPlayerService.this, 1);
                    player.setOnInfoListener(AudioPlayerService.this.playerListener);
                    player.setOnCompletionListener(AudioPlayerService.this.playerListener);
                    player.setOnErrorListener(AudioPlayerService.this.playerListener);
                    player.setDataSource(AudioPlayerService.this, uri);
                    player.prepare();
                    synchronized (AudioPlayerService.this) {
                        // If a stop or a newer play happened while prepare() ran, this player is
                        // discarded instead of replacing newer state. For example, play captures
                        // 4, stop raises the counter to 5, and the finished player is then
                        // released.
                        if (generation != AudioPlayerService.this.playGeneration) {
                            player.release();
                            return;
                        }
                        player.start();
                        // Assigned under the same lock that releasePlayer() takes, so a release
                        // cannot miss this player.
                        AudioPlayerService.this.mediaPlayer = player;
                        AudioPlayerService.this.title = title;
                    }
                    AudioPlayerService.this.postState();
                } catch (Exception e) {
                    // Failures release the half-built player, give up focus and push the state.
                    AudioPlayerService.logger.error(TextHelpers.newBuilderWith("Failed to create player for ").append(uri).toString(), e);
                    if (player != null) {
                        player.release();
                    }
                    synchronized (AudioPlayerService.this) {
                        // Focus is given up only if no later play has taken ownership of it.
                        if (generation == AudioPlayerService.this.playGeneration) {
                            ((AudioManager) AudioPlayerService.this.getSystemService("audio")).abandonAudioFocus(AudioPlayerService.this);
                        }
                    }
                    AudioPlayerService.this.postState();
                }
            }
        }.start();
    }

    public void addListener(StateCallback callback) {
        synchronized (this.listeners) {
            this.listeners.add(callback);
        }
    }

    /**
     * Posting after the release lets listeners see NO_TRACK, which makes the notifier and UI
     * remove themselves.
     */
    public void stop() {
        releasePlayer();
        postState();
        ((AudioManager) getSystemService("audio")).abandonAudioFocus(this);
        stopSelf();
    }

    public void releasePlayer() {
        // Incrementing first invalidates a pending preparation even when no player exists yet.
        // Stop and release are tried separately so that a failed stop still releases the player,
        // and the field is cleared in every case.
        synchronized (this) {
            this.playGeneration++;
            if (this.mediaPlayer != null) {
                try {
                    try {
                        this.mediaPlayer.stop();
                    } catch (Exception e) {
                        logger.error("Failed to stop playback", e);
                    }
                    this.mediaPlayer.release();
                } catch (Exception e) {
                    logger.error("Failed to stop playback", e);
                }
            }
            this.mediaPlayer = null;
        }
    }

    /**
     * Returns true when this call paused playback, and false when it started playback or there was
     * no player.
     */
    public boolean togglePlay() {
        if (!hasPlayer("togglePlay()")) {
            return false;
        }
        boolean pause;
        if (this.mediaPlayer.isPlaying()) {
            pause = true;
        } else {
            pause = false;
        }
        if (pause) {
            this.mediaPlayer.pause();
        } else {
            this.mediaPlayer.start();
        }
        postState();
        return pause;
    }

    /**
     * Only queues the message; the snapshot is taken later on the main thread.
     */
    protected void postState() {
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            logger.error("Unsupported msg", null);
            return false;
        }
        // Removing queued copies merges bursts of postState() calls, and any pending one-second
        // refresh, into this single push.
        this.handler.removeMessages(1);
        // Milliseconds are divided down to whole seconds, so 61500 ms becomes 61.
        AudioPlayerState state = this.mediaPlayer == null ? AudioPlayerState.NO_TRACK : new AudioPlayerState(this.title, this.mediaPlayer.isPlaying(), this.mediaPlayer.getCurrentPosition() / 1000, this.mediaPlayer.getDuration() / 1000);
        logger.debug("pushing state to callbacks: " + state, null);
        synchronized (this.listeners) {
            Iterator<StateCallback> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                // A callback that returns false is dropped here, as the notifier and UI do once no
                // track remains.
                if (!listenerIterator.next().onPlaybackState(state)) {
                    listenerIterator.remove();
                }
            }
        }
        // Keep refreshing once per second while playing
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.handler.sendEmptyMessageDelayed(1, 1000);
        }
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Ducking lowers the volume to a tenth without pausing; AUDIOFOCUS_GAIN restores full
            // volume.
            case -3:
                logger.debug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK", null);
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.setVolume(0.1f, 0.1f);
                    return;
                }
                return;
            case -2:
                logger.debug("AUDIOFOCUS_LOSS_TRANSIENT", null);
                if (hasPlayer("pause()")) {
                    // Records whether the track was actually playing, so a track the user had
                    // paused stays paused when focus returns.
                    this.resumeOnFocusGain = this.mediaPlayer.isPlaying();
                    this.mediaPlayer.pause();
                }
                postState();
                return;
            case -1:
                logger.debug("AUDIOFOCUS_LOSS", null);
                // A permanent loss ends the whole session and gives up focus.
                stop();
                return;
            case 1:
                logger.debug("AUDIOFOCUS_GAIN", null);
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.setVolume(1.0f, 1.0f);
                }
                // Gaining focus restarts playback only if a transient focus loss paused it.
                if (this.resumeOnFocusGain && hasPlayer("resume()")) {
                    this.mediaPlayer.start();
                }
                // Cleared after every gain so that a later gain does not restart a track the user
                // paused.
                this.resumeOnFocusGain = false;
                postState();
                return;
            default:
                logger.warn("Unhandled audio focus change: " + focusChange, null);
                return;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super result is returned unchanged; the action only chooses which command runs.
        int result = super.onStartCommand(intent, flags, startId);
        if (intent == null || intent.getAction() == null) {
            logger.warn("onStartCommand()::Null intent received", null);
        } else {
            String action = intent.getAction();
            switch (action) {
                // These actions come from the notification's PendingIntents.
                case "com.evernote.audio.STOP":
                    stop();
                    break;
                case "com.evernote.audio.TOGGLE_PLAY":
                    togglePlay();
                    break;
                default:
                    logger.warn(TextHelpers.newBuilderWith("Unsupported action ").append(DiagnosticsReporter.describeIntent(intent)).toString(), null);
                    break;
            }
        }
        return result;
    }
}
