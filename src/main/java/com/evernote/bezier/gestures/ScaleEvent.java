package com.evernote.bezier.gestures;

/**
 * One step of a two-finger gesture on the markup canvas: how much the fingers spread since the
 * last step (1 keeps the size) and how far they turned, in degrees.
 */
public class ScaleEvent {
    private final float scaleFactor;
    private final float rotation;

    public ScaleEvent(float scaleFactor, float rotation) {
        this.scaleFactor = scaleFactor;
        this.rotation = rotation;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getRotation() {
        return rotation;
    }
}
