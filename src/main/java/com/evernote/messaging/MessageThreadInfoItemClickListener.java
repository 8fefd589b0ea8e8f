/*
 * Handles taps in the thread info list, whose adapter mixes attachment items and participants. A
 * note or notebook attachment is opened on its own background thread, and the fragment's shared
 * pendingOpens set stops a second open of the same guid until that thread finishes. A participant
 * tapped on its remove_user view is toggled in or out of the fragment's selectedParticipants set.
 * The row text colour and the toolbar navigation icon are updated to match, so a non-empty
 * selection shows the remove-mode icon. Any other item type is ignored.
 */
package com.evernote.messaging;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.message.AttachmentType;
import com.evernote.publicinterface.NoteLinkUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

class MessageThreadInfoItemClickListener implements AdapterView.OnItemClickListener {

    final MessageThreadInfoFragment fragment;

    MessageThreadInfoItemClickListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getAdapter().getItem(position);
        if (o instanceof ThreadInfoAdapter.ThreadItem) {
            ThreadInfoAdapter.ThreadItem item = (ThreadInfoAdapter.ThreadItem) o;
            // Only NOTE and NOTEBOOK attachments are acted on; any other attachment type falls
            // through and the tap does nothing.
            if (item.type == AttachmentType.NOTE) {
                NoteLinkUtils.NoteLinkTarget target = new NoteLinkUtils.NoteLinkTarget(item.guid, item.shardId, item.noteStoreUrl, item.ownerUserId);
                // Skip if this note is already being opened
                if (fragment.pendingOpens.contains(target.noteGuid)) {
                    MessageThreadInfoFragment.LOG.warn("viewNote: already attempting to open, ignore", null);
                } else {
                    TextHelpers.appendAndLog(TextHelpers.newStringBuilder("viewNote: "), target.noteGuid, MessageThreadInfoFragment.LOG, null);
                    // The guid is recorded before the thread starts, so a quick second tap is
                    // ignored. ViewNoteThread removes it in its finally block.
                    fragment.pendingOpens.add(target.noteGuid);
                    new ViewNoteThread(fragment, target).start();
                }
            } else if (item.type == AttachmentType.NOTEBOOK) {
                // Notebooks are keyed by the same noteGuid field in the same pendingOpens set, so
                // the duplicate check and the removal done by ViewNotebookThread work the same way
                // as for notes.
                NoteLinkUtils.NoteLinkTarget target = new NoteLinkUtils.NoteLinkTarget(item.guid, item.shardId, item.noteStoreUrl, item.ownerUserId);
                // Skip if this notebook is already being opened
                if (fragment.pendingOpens.contains(target.noteGuid)) {
                    MessageThreadInfoFragment.LOG.warn("viewNotebook: already attempting to open, ignore", null);
                } else {
                    TextHelpers.appendAndLog(TextHelpers.newStringBuilder("viewNotebook: "), target.noteGuid, MessageThreadInfoFragment.LOG, null);
                    fragment.pendingOpens.add(target.noteGuid);
                    new ViewNotebookThread(fragment, target).start();
                }
            }
        }

        else if (o instanceof ContactIdentity) {
            // Taps elsewhere on a participant row are ignored; only the remove_user view toggles
            // selection, and that view is used directly as the TextView whose colour changes.
            if (view.getId() == R.id.remove_user) {
                ContactIdentity participant = (ContactIdentity) o;
                TextView userName = (TextView) view;
                if (fragment.selectedParticipants.contains(participant)) {
                    fragment.selectedParticipants.remove(participant);
                    userName.setTextColor(fragment.normalTextColor);
                } else {
                    fragment.selectedParticipants.add(participant);
                    userName.setTextColor(fragment.selectedTextColor);
                }

                // The icon is recomputed from the set's size after each toggle. For example,
                // deselecting the last of two selected participants leaves the size at 1, so the
                // remove-mode icon stays; deselecting the final one brings back the default icon.
                Toolbar toolbar = fragment.toolbarHost.getToolbar();
                if (toolbar != null) {
                    if (fragment.selectedParticipants != null && fragment.selectedParticipants.size() > 0) {
                        toolbar.setNavigationIcon(fragment.removeModeIcon);
                    } else {
                        toolbar.setNavigationIcon(fragment.defaultIcon);
                    }
                }

            }
        }
    }
}
