/*
 * Loads tag data for the tag edit dialog, with all view updates posted through fragment.handler.
 * For a linked notebook it first reads the share name, permissions and business id, and posts the
 * toggle's label. It treats the notebook as business only when that id belongs to the current
 * account. It then runs the tag query, builds the list and suggestion adapters, and posts them to
 * the views. pendingText, tagRestrictions, existingTags and adapter are fields on the fragment,
 * written here and read by the posted runnables.
 */
package com.evernote.ui;

import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.evernote.render.DbSchedulers;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.helper.NameSuggestAdapter;
import com.obnevio.voicenote.R;

class TagLoadTask implements Runnable {
    final TagEditDialogFragment fragment;

    TagLoadTask(TagEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean isBusiness = false;

        // A null linked notebook guid skips this block, so isBusiness stays false and no label is
        // posted.
        if (fragment.linkedNotebookGuid != null) {
            // Get linked notebook name
            Cursor cursor = null;
            int businessId = 0;
            try {
                cursor = fragment.getAccount().getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.CONTENT_URI,
                        new String[]{
                                "share_name",
                                "permissions",
                                "business_id"
                        },
                        "guid = ?",
                        new String[]{fragment.linkedNotebookGuid}, null);
                // With no matching row, pendingText and tagRestrictions keep their values and
                // businessId stays 0.
                if (cursor != null && cursor.moveToFirst()) {
                    fragment.pendingText = cursor.getString(0);
                    fragment.tagRestrictions = DbSchedulers.toNotebookRestrictions(cursor.getInt(1));
                    businessId = cursor.getInt(2);
                    // Only keep the business id if it belongs to the current account
                    if (fragment.activity == null || !fragment.activity.getAccount().getSessionInfo().isInBusiness(businessId)) {
                        businessId = 0;
                    }
                }
            } catch (Exception e) {
                TagEditDialogFragment.LOGGER.error("Failed to get linked notebook name and permissions.", e);
                // A failed query ends the whole task, so no label, tag query or adapters follow.
                // The finally block still closes the cursor.
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // For example, business_id 42 for a business the account belongs to gives true; 0 or
            // an id reset above gives false.
            if (businessId > 0) {
                isBusiness = true;
            }

            final boolean finalIsBusiness = isBusiness;
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the posted runnable runs. By then the fragment may have
                    // detached, or toggleList may not exist, and the label is then skipped.
                    if (fragment.isAttachedToActivity() && fragment.toggleList != null) {
                        // Set button label
                        if (finalIsBusiness) {
                            setLabel(fragment.activity.getString(R.string.select_business_tags));
                        } else {
                            setLabel(fragment.activity.getString(R.string.select_tags_in_notebook, fragment.pendingText));
                        }
                    }
                }

                private void setLabel(String label) {
                    try {
                        SpannableString ss = new SpannableString(label);
                        // The underline spans the whole label, from 0 to its length.
                        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
                        fragment.toggleList.setText(ss);
                    } catch (Exception e) {
                        // Fallback
                        fragment.toggleList.setText(label);
                    }
                }
            });
        }

        // The query's result depends on the isBusiness value settled above. On failure the method
        // returns before either adapter is created.
        try {
            // Do a tags query
            fragment.existingTags = fragment.buildTagQuery(isBusiness);
        } catch (Exception e) {
            TagEditDialogFragment.LOGGER.error("Query of all tags failed.", e);
            return;
        }

        // Create adapter for tag list, which is set on the list in the handler runnable.
        fragment.adapter = new TagListAdapter(fragment.activity, fragment.existingTags, fragment.typeToken);

        // Create adapter for text auto-complete field.
        final NameSuggestAdapter nameAdapter = new NameSuggestAdapter(
                fragment.activity,
                fragment.activity.getAccount(),
                fragment.linkedNotebookGuid,
                isBusiness);

        // Both adapters are built off the handler but attached only inside this runnable, and only
        // if the fragment is still attached.
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAttachedToActivity()) {
                    fragment.bubbleField.setAdapter(nameAdapter);
                    fragment.listView.setAdapter(fragment.adapter);
                }
            }
        });
    }
}
