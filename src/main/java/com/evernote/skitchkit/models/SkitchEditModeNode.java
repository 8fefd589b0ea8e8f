package com.evernote.skitchkit.models;

/** A node being edited in place, such as text under the keyboard. */
public interface SkitchEditModeNode {
}
