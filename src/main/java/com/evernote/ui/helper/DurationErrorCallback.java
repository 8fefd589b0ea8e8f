/*
 * Handles an audio metadata parse error by logging the message and setting the holder's
 * first-audio size and duration views to empty text, so neither shows a value.
 */
package com.evernote.ui.helper;

import app.text.TextHelpers;

class DurationErrorCallback implements EnmlMediaParser.ResultCallback {
    final NoteListAdapter.SnippetViewHolder viewHolder;

    DurationErrorCallback(final NoteListAdapter outer, NoteListAdapter.SnippetViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onError(String error) {
        TextHelpers.logConcatDetail("show duration and size error  ", error, NoteListAdapter.log, null);
        this.viewHolder.firstAudioSizeView.setText("");
        this.viewHolder.firstAudioDurationView.setText("");
    }
}
