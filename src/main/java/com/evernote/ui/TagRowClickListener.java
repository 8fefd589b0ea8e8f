/*
 * Toggles a tag when its row is tapped: a tag the note already has, matched without regard to
 * case, is removed. Otherwise the tag is added if the limit allows, and if not a too-many-tags
 * toast appears.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class TagRowClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagRowClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tag name is read from the row's ViewHolder text, so the row must come from
        // TagListAdapter.
        String tagName = ((TagListAdapter.ViewHolder) view.getTag()).text.getText().toString();
        if (((TagEditDialogFragment.TagSelectionCallback) this.fragment.typeToken).fragment.containsTagIgnoreCase(tagName)) {
            this.fragment.removeTag(tagName);
        } else if (this.fragment.canAddTag()) {
            this.fragment.addTag(tagName);
        } else {
            ToastUtils.showShort(R.string.too_many_tags_on_note);
        }
        // The tag views are refreshed in all three cases.
        this.fragment.refreshTagViews();
    }
}
