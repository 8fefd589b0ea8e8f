package com.evernote.ink.graphics;

/** The pencil nib for a stroke width: a line of half the width that keeps moves of half a pixel. */
public final class PencilNib {
    private PencilNib() {
    }

    public static Pen forWidth(int strokeWidth) {
        return new Pen(Math.max(1, strokeWidth / 2), 4);
    }
}
