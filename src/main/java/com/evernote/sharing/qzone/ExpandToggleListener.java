/*
 * Toggles a collapsible panel between shown and hidden on each click. It swaps the arrow drawable
 * on the label's right side to match: down when collapsed, up when expanded.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.voicenote.R;

class ExpandToggleListener implements View.OnClickListener {

    final View panel;
    final TextView arrow;

    ExpandToggleListener(YXQzoneDialogBuilder dialog, View container, TextView arrow) {
        this.panel = container;
        this.arrow = arrow;
    }

    @Override
    public void onClick(View v) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            // Only the right-hand drawable is set; the zeros leave the other three positions
            // without a drawable.
            arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_down, 0);
        }
        else {
            panel.setVisibility(View.VISIBLE);
            arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_up, 0);
        }
    }
}
