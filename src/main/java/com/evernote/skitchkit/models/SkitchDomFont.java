package com.evernote.skitchkit.models;

/** The font of a text node: its size in model units. */
public class SkitchDomFont {
    private float size;

    public SkitchDomFont() {
    }

    public SkitchDomFont(SkitchDomFont other) {
        this.size = other.size;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
