package com.evernote.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio player service, bound and asked to play by a note's audio player controller. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    @Test
    public void playingARecordingShowsThePlayerAndKeepsTheServiceInTheForegroundWithItsTitle() throws Exception {
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        AudioPlayerUI bar = playMemo(service);
        shadowOf(Looper.getMainLooper()).idle();
        // the player is prepared off the main thread, which then posts its state to the notifier
        for (int i = 0; i < 1500 && shadowOf(service).getLastForegroundNotification() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, bar.getVisibility());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Memo", shadowOf(shown).getContentTitle().toString());
    }

    @Test
    public void aRecordingThatTheUserPausedStaysPausedWhenAudioFocusComesBack() throws Exception {
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        AudioPlayerUI bar = playMemo(service);
        for (int i = 0; i < 1500 && (service.mediaPlayer == null || !service.mediaPlayer.isPlaying()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the user pauses it; then a call takes the audio focus for a while and gives it back
        bar.findViewById(R.id.btn_play_pause).performClick();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);

        assertFalse(service.mediaPlayer.isPlaying());
    }

    /** Binds the service as the system does and plays a recording from the note screen's player bar, which it returns. */
    private static AudioPlayerUI playMemo(AudioPlayerService service) {
        Application app = RuntimeEnvironment.getApplication();
        Uri recording = Uri.parse("file:///sdcard/memo.m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, recording), new ShadowMediaPlayer.MediaInfo(95400, 0));
        // the system creates the service for the binding and hands its binder over
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                service.onBind(null));
        // the note screen's player bar and its controller, foreground as the composer makes it
        View screen = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(R.layout.note_view_layout, null);
        AudioPlayerUI bar = screen.findViewById(R.id.audio_player);
        new AudioController(bar, true).play(app, recording, "Memo");
        return bar;
    }
}
