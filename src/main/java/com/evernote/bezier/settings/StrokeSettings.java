package com.evernote.bezier.settings;

/** The stroke sizes of the markup tools. */
public enum StrokeSettings {
    LARGE
}
