package com.evernote.skitchkit.views.render.pdf;

/** The PDF carries no markup of its own. */
public class MissingDataException extends Exception {
}
