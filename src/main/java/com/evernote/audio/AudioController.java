/*
 * Client-side handle that binds to AudioPlayerService on the first play and then sends resume,
 * pause, seek, toggle and stop to the bound service and its media player. The service reference is
 * shared with the ServiceConnection callbacks, which set it on connect and clear it on disconnect,
 * so each operation checks it first and logs a warning when it is absent. On the first play,
 * playback cannot start until binding completes, so startPlayback runs from onServiceConnected.
 * The constructor links the given UI back to this controller so its buttons can call it.
 */
package com.evernote.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;

public class AudioController {
    protected static final TaggedLogger logger = TextHelpers.createWithMarker("AudioController", "tag",
            "AudioController", null);
    private final boolean foreground;
    protected AudioPlayerService service;
    private final AudioPlayerUI ui;
    /**
     * Set only from the service's togglePlay result; while true, resume() leaves the player
     * paused.
     */
    private boolean paused;
    private ServiceConnection connection;
    private Context boundContext;

    public AudioController(AudioPlayerUI ui, boolean foreground) {
        this.ui = ui;
        this.foreground = foreground;
        ui.controller = this;
    }

    /**
     * Returns whether a service is bound, and logs the caller's name when it is not so that
     * dropped calls show up in the logs.
     */
    private boolean hasService(String caller) {
        if (this.service == null) {
            logger.warn(caller + " called while service is null", null);
        }
        return this.service != null;
    }

    public void resume() {
        if (hasService("onUiResume()") && !this.paused) {
            AudioPlayerService playerService = this.service;
            if (playerService.hasPlayer("resume()")) {
                playerService.mediaPlayer.start();
            }
            playerService.postState();
        }
    }

    public void pause() {
        if (hasService("pause()")) {
            AudioPlayerService playerService = this.service;
            if (playerService.hasPlayer("pause()")) {
                playerService.mediaPlayer.pause();
            }
            playerService.postState();
        }
    }

    public void play(final Context context, final Uri uri, final String title) {
        if (this.service != null) {
            startPlayback(uri, title);
            return;
        }
        logger.debug("Starting service", null);
        // An earlier connection whose service is currently null is unbound before it is replaced,
        // so only one binding is held at a time.
        if (this.connection != null) {
            this.boundContext.unbindService(this.connection);
        }
        this.boundContext = context;
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AudioController.this.service = ((AudioPlayerService.PlayerBinder) service).getService();
                AudioController.this.startPlayback(uri, title);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AudioController.this.service = null;
            }
        };
        context.bindService(new Intent(context, AudioPlayerService.class), this.connection, 1);
    }

    /**
     * Registers the UI for state updates before starting playback, so the first state posted after
     * the player starts reaches it.
     */
    protected void startPlayback(Uri uri, String title) {
        logger.debug("Playing audio source: " + uri, null);
        this.service.addListener(this.ui);
        this.service.play(uri, title, this.foreground);
    }

    // position is in seconds, the player expects milliseconds
    void seekTo(int position) {
        if (hasService("seekTo()")) {
            AudioPlayerService playerService = this.service;
            if (playerService.hasPlayer("seekTo()")) {
                // For example, a bar position of 75 seconds seeks to 75000 ms.
                playerService.mediaPlayer.seekTo(position * 1000);
            }
            playerService.postState();
        }
    }

    public void stop() {
        if (hasService("stop()")) {
            this.service.stop();
        }
        // Unbinding and clearing both fields lets the next play() bind afresh.
        if (this.connection != null) {
            this.boundContext.unbindService(this.connection);
            this.connection = null;
            this.service = null;
        }
    }

    void togglePlay() {
        if (hasService("togglePlay()")) {
            this.paused = this.service.togglePlay();
        }
    }
}
