package com.evernote.ink.graphics;

/** The pen nib for a stroke width: a full-width line that skips moves under one pixel. */
public final class PenNib {
    private PenNib() {
    }

    public static Pen forWidth(int strokeWidth) {
        return new Pen(Math.max(1, strokeWidth), 8);
    }
}
