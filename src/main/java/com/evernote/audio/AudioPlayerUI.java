/*
 * Inline player bar that shows playback state from the service and sends user input back through
 * its AudioController. Each state update shows or hides the bar with slide animations, sizes the
 * seek bar to the duration in seconds, swaps the play/pause icon, and moves the thumb unless the
 * user is dragging it. The seek bar's progress drives the elapsed and total labels. Tapping the
 * total label flips a stored preference between showing the total length and the time remaining.
 * The controller field is set by the AudioController constructor and must be set before any button
 * is tapped.
 */
package com.evernote.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.widget.SvgImageView;
import com.obnevio.voicenote.R;

public class AudioPlayerUI extends LinearLayout implements AudioPlayerService.StateCallback {
    private final Animation slideInAnimation;
    private final Animation slideOutAnimation;
    /**
     * True while the user is not dragging the thumb; state updates move the thumb only then.
     */
    protected boolean userSeeking = true;
    protected AudioController controller;
    /**
     * Starts at -1, so the first state with a track always sets up the formatter and the seek bar
     * maximum.
     */
    private int duration = -1;
    private TextView timerText;
    private boolean showRemainingTime;
    private SeekBar progressBar;
    private SvgImageView playPauseButton;
    private TextView totalTimeText;
    private DurationFormat timeFormatter = DurationFormat.of(0);

    public AudioPlayerUI(Context context) {
        this(context, null);
    }

    public AudioPlayerUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onPlaybackState(AudioPlayerState state) {
        if (state.hasTrack) {
            setVisibility(VISIBLE);
            // The formatter and maximum are rebuilt only when the duration changes, so the label
            // format matches the new length.
            if (this.duration != state.duration) {
                this.duration = state.duration;
                this.timeFormatter = DurationFormat.of(this.duration);
                this.progressBar.setMax(this.duration);
            }
            boolean playing = state.playing;
            this.playPauseButton.setRawResourceId(playing ? R.raw.btn_media_pause : R.raw.btn_media_play);
            if (this.userSeeking) {
                this.progressBar.setProgress(state.position);
            }
            return true;
        }
        setVisibility(GONE);
        // Returning false removes this view from the service's listeners; a later play() adds it
        // again through startPlayback.
        return false;
    }

    public AudioPlayerUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        this.slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
    }

    protected void loadRemainingTimePref() {
        if (!isInEditMode()) {
            this.showRemainingTime = AppPrefs.mediaPlayerShowRemainingTime.getValue();
        }
    }

    protected void updateTimeLabels() {
        int position = this.progressBar.getProgress();
        this.timerText.setText(this.timeFormatter.getTimeString(position));
        if (this.showRemainingTime) {
            // Remaining time is passed as a negative number; for example, position 20 of 90 gives
            // -70.
            this.totalTimeText.setText(this.timeFormatter.getTimeString(position - this.duration));
        } else {
            this.totalTimeText.setText(this.timeFormatter.getTimeString(this.duration));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadRemainingTimePref();
        this.timerText = (TextView) findViewById(R.id.timer);
        this.progressBar = (SeekBar) findViewById(R.id.progressbar);
        this.playPauseButton = (SvgImageView) findViewById(R.id.btn_play_pause);
        this.totalTimeText = (TextView) findViewById(R.id.timer_total);
        findViewById(R.id.stop_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayerUI.this.controller.stop();
            }
        });
        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Freezing updates while dragging keeps incoming positions from moving the thumb
                // under the user's finger.
                AudioPlayerUI.this.userSeeking = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                AudioPlayerUI.this.userSeeking = true;
                // The seek is sent only on release, with the progress in seconds.
                AudioPlayerUI.this.controller.seekTo(bar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Fires for both user drags and state updates, so the labels follow either one.
                AudioPlayerUI.this.updateTimeLabels();
            }
        });
        this.playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker2.trackEvent("internal_android_click", "AudioPlayer", "playPause", 0L);
                AudioPlayerUI.this.controller.togglePlay();
            }
        });
        this.totalTimeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is flipped and then read again, so the flag and the stored value
                // stay the same.
                AppPrefs.mediaPlayerShowRemainingTime.set(!AppPrefs.mediaPlayerShowRemainingTime.getValue());
                AudioPlayerUI.this.loadRemainingTimePref();
                AudioPlayerUI.this.updateTimeLabels();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        // Slide-out starts before the view is hidden and slide-in starts after it is shown, each
        // only on a real change, so repeated updates with the same visibility do not replay an
        // animation.
        if (visibility == GONE && oldVisibility != GONE) {
            startAnimation(this.slideOutAnimation);
        }
        super.setVisibility(visibility);
        if (visibility == VISIBLE && oldVisibility != 0) {
            startAnimation(this.slideInAnimation);
        }
    }
}
