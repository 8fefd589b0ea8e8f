package com.evernote.android.ce.event;

/** The editor asks for count wave samples of an audio attachment. */
public class GetAudioWaveDataEvent extends CeEvent {
    public String hash;
    public String reference;
    public int count;

    public GetAudioWaveDataEvent() {}

    public GetAudioWaveDataEvent(String hash, String reference, int count) {
        this.hash = hash;
        this.reference = reference;
        this.count = count;
    }
}
