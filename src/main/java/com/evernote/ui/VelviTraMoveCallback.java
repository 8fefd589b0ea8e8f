/*
 * Per-note result listener for moving notes into a space. onStart records the note as moved and
 * onError records it as failed, both in a shared map keyed by note id. Once the map holds as many
 * entries as extras, the whole map is passed to NoteListFragment.moveNotesToSpace.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.evernote.bezier.ClientUtils;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import e.s.q.error.ErrorHandler;
import e.s.q.listener.RequestListener;

class VelviTraMoveCallback implements RequestListener {
    final VelviTraMoveConsumer pending;

    VelviTraMoveCallback(VelviTraMoveConsumer pending) {
        this.pending = pending;
    }

    @Override
    public void onStart() {
        pending.attributes.put(pending.noteId, true);
        NoteListFragment.LOG5.debug("coop_space: move note from personal notebook to co_space successful. ", null);
        EventTracker2.trackEventWithData("SPACE", "move_note", "move_in_success", null);
        ToastUtils.showToast(pending.fragment.getString(R.string.co_space_move_notes_tip, pending.label), Toast.LENGTH_LONG);

        // For example, with three extras, the third distinct note id to report triggers the
        // hand-off. A repeated id overwrites its entry and does not add to the count.
        if (pending.attributes.size() >= pending.extras.size()) {
            NoteListFragment.moveNotesToSpace(pending.fragment, pending.attributes);
        }
    }

    @Override
    public void onError(ErrorHandler.ApiException e) {
        pending.attributes.put(pending.noteId, false);
        NoteListFragment.LOG5.debug("coop_space: move note from personal notebook to co_space failed. ", null);

        if (pending.attributes.size() >= pending.extras.size()) {
            NoteListFragment.moveNotesToSpace(pending.fragment, pending.attributes);
        }
        // The error toast, built from the error's code, comes after the hand-off check.
        ClientUtils.showErrorToast(e.getCode());
    }
}
