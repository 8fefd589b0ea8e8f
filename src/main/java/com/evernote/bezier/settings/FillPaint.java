package com.evernote.bezier.settings;

/**
 * The colours the markup tools offer. Each has a solid colour for pens and shapes and a
 * see-through one for the highlighter.
 */
public enum FillPaint {
    PINK(0xffff3a6e),
    YELLOW(0xffffd400);

    private final int color;

    FillPaint(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** The same hue at about 40% opacity, so highlighted content stays readable. */
    public int getHighlighterColor() {
        return (color & 0x00ffffff) | 0x66000000;
    }

    /** The paint whose solid or highlighter colour is argb (alpha aside), or null. */
    public static FillPaint fromColor(int argb) {
        for (FillPaint p : values()) {
            if ((p.color & 0x00ffffff) == (argb & 0x00ffffff)) {
                return p;
            }
        }
        return null;
    }
}
