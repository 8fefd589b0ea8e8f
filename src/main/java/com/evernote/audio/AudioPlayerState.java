/*
 * Immutable snapshot of playback, passed from the player service to its callbacks, with position
 * and duration in whole seconds.
 */
package com.evernote.audio;

import app.text.TextHelpers;

public class AudioPlayerState {
    /**
     * Shared marker for the case of no loaded track, with -1 for position and duration and a null
     * title; callbacks test hasTrack rather than these numbers.
     */
    public static final AudioPlayerState NO_TRACK = new AudioPlayerState(false, null, false, -1, -1);
    public final int duration;
    public final boolean hasTrack;
    public final boolean playing;
    public final int position;
    public final String title;

    /**
     * The public constructor always marks a track as present.
     */
    public AudioPlayerState(String title, boolean playing, int position, int duration) {
        this.hasTrack = true;
        this.title = title;
        this.playing = playing;
        this.position = position;
        this.duration = duration;
    }

    private AudioPlayerState(boolean hasTrack, String nul, boolean playing, int position, int duration) {
        this.hasTrack = hasTrack;
        this.title = null;
        this.playing = playing;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public String toString() {
        String state;
        if (this.hasTrack) {
            state = TextHelpers.newBuilderWith("title=").append(this.title).append(",playing=").append(this.playing).append(",position=").append(this.position).append(",duration=").append(this.duration).toString();
        } else {
            state = "no track";
        }
        return TextHelpers.appendTwoStrings(TextHelpers.newBuilderWith("AudioPlayerState{"), state, "}");
    }
}
