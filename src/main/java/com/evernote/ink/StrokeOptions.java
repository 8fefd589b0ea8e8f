package com.evernote.ink;

import com.evernote.ink.graphics.Pen;

/** The painter's starting colours: black ink and a one-pixel pen. */
class StrokeOptions {
    int fillColor = 0xFF000000;
    Pen strokePen = new Pen(1, 8);
}
