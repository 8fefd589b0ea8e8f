package com.evernote.note.composer.richtext.ce.beans

/**
 * The "enabled" section of a style update of the editor: which formatting commands the editor allows at the cursor.
 * Gson fills it from that JSON section; nothing reads single entries of it yet.
 */
class CommonEditorStyleEnabledState
