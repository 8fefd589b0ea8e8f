/*
 * A LinearLayout list item that holds a feature description and an on/off check mark. Once the
 * layout has inflated its children, onFinishInflate looks up both TextViews by id and keeps them
 * in fields, so the fields are null until inflation finishes.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.voicenote.R;

/**
 * Simplified version of the {@link BaseFeatureListItem}, including an on/off check mark.
 */

public class BaseFeatureListItemSimplified extends LinearLayout {
    private TextView descriptionTextView;
    private TextView checkMarkView;

    public BaseFeatureListItemSimplified(Context context) {
        super(context);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only when the view comes from XML, so building the view with the
        // Context constructor alone leaves both fields null.
        this.descriptionTextView = (TextView) findViewById(R.id.feature_description_text_view);
        this.checkMarkView = (TextView) findViewById(R.id.feature_check_mark);
    }
}
