/*
 * On click, clears the layout's presence view and makes its label view visible again, by using the
 * layout's fields directly.
 */
package com.evernote.ui.widget;

import android.view.View;

class LabeledViewPresenceClickListener implements View.OnClickListener {

    final LabeledViewPresenceLayout layout;

    LabeledViewPresenceClickListener(LabeledViewPresenceLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        this.layout.presenceView.clear();
        this.layout.labelView.setVisibility(View.VISIBLE);
    }
}
