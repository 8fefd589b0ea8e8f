package com.evernote.eninkcontrol.plist;

/** A node of a property list: a dictionary, an array or a wrapped simple value. */
public abstract class PListObject {
}
