package com.evernote.note.composer.richtext.ce.beans

/**
 * The "state" section of a style update of the editor: the on/off state of the formatting commands the editor tracks (bold, lists, alignment...).
 * Gson fills it from that JSON section; nothing reads single entries of it yet.
 */
class CommonEditorStyleState
