/*
 * Handles clicks on rows of an attachment list by flipping the row's check box and the matching
 * selection in the attachment adapter.
 */
package com.evernote.ui.note;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evernote.ui.helper.AttachmentAdapter;
import com.obnevio.voicenote.R;

class CheckableItemClickListener implements AdapterView.OnItemClickListener {
    CheckableItemClickListener(SingleNoteFragment mAttachmentListOpened, AttachmentAdapter attachmentAdapter) {
        adapter = attachmentAdapter;
    }

    final AttachmentAdapter adapter;
    @Override
    public void onItemClick(AdapterView<?> parent, View clickView, int position, long id) {
        // Each row must contain a CheckBox with id check; the view and the adapter are toggled
        // together so the shown state matches the adapter's selection.
        CheckBox checkBox = (CheckBox) clickView.findViewById(R.id.check);
        checkBox.toggle();
        adapter.toggleSelection(position);
    }
}
