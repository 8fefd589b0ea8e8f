package com.evernote.bezier.settings;

/** The tools of the markup editor. */
public enum DrawingTool {
    ARROW,
    LINE,
    RECTANGLE,
    ROUND_RECT,
    CIRCLE,
    PEN,
    MARKER,
    TEXT,
    STAMP,
    PIXELATOR,
    CROP,
    PAN;

    /** The tool a stored name (as toString gives it) stands for; the arrow for an unknown name. */
    public static DrawingTool fromString(String name) {
        for (DrawingTool tool : values()) {
            if (tool.toString().equals(name)) {
                return tool;
            }
        }
        return ARROW;
    }
}
