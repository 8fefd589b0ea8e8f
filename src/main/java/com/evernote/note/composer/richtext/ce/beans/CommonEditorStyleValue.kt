package com.evernote.note.composer.richtext.ce.beans

/**
 * The "value" section of a style update of the editor: the current values the editor reports (font, size, colours, line height).
 * Gson fills it from that JSON section; nothing reads single entries of it yet.
 */
class CommonEditorStyleValue
