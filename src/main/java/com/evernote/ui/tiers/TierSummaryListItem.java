/*
 * A LinearLayout list item with the three standard view constructors. Loading the class runs a
 * static block that creates a logger tagged with the class's simple name. Its one public method
 * takes a View.OnClickListener for a purchase action.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.text.TextHelpers;

/**
 * List item that summarizes a tier and offers a purchase action.
 */

public class TierSummaryListItem extends LinearLayout {
    static {
        String simpleName = TierSummaryListItem.class.getSimpleName();
        TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /*
     * region CONSTRUCTORS
     */

    public TierSummaryListItem(Context context) { super(context); }

    public TierSummaryListItem(Context context, AttributeSet attrs) { super(context, attrs); }

    public TierSummaryListItem(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /*
     * region PUBLIC METHODS
     */

    public void setOnPurchaseClickListener(View.OnClickListener listener) {
        throw null;
    }
}
