/*
 * Member-less type that NoteHistoryRestoreCallback takes as its listener.
 */
package com.evernote.ui.note

interface NoteHistoryRestoreListener
