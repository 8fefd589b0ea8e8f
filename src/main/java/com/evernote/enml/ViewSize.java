package com.evernote.enml;

/** A width and height in pixels. */
public class ViewSize {
    public final int width;
    public final int height;

    public ViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** True when the given size is known and no larger than this one either way. */
    public boolean fits(ViewSize size) {
        return size != null && size.width <= width && size.height <= height;
    }
}
