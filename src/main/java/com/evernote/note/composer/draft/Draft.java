package com.evernote.note.composer.draft;

public abstract class Draft {
}
