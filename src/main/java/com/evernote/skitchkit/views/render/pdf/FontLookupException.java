package com.evernote.skitchkit.views.render.pdf;

/** No font of the list can show the text. */
public class FontLookupException extends Exception {
}
