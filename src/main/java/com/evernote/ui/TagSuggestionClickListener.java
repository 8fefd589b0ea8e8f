/*
 * Adds a tapped tag suggestion to the tag edit fragment, or shows a too-many-tags toast when no
 * more tags fit, and then clears the bubble input field.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class TagSuggestionClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagSuggestionClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView != null) {
            Object itemAtPosition = adapterView.getItemAtPosition(position);
            // A null adapter view or a null item does nothing, and the field is not cleared.
            String tag = itemAtPosition == null ? null : itemAtPosition.toString();
            if (tag != null) {
                if (this.fragment.canAddTag()) {
                    this.fragment.addTag(tag);
                    this.fragment.refreshTagViews();
                } else {
                    ToastUtils.showShort(R.string.too_many_tags_on_note);
                }
                // The field is cleared whether or not the tag was added.
                this.fragment.bubbleField.setText("");
            }
        }
    }
}
