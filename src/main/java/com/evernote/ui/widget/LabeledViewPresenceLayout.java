package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.messaging.ViewPresenceWrapLayout;

/**
 * A label with the avatars of the people viewing beside it; a tap clears the avatars and shows the
 * label again (LabeledViewPresenceClickListener).
 */
public class LabeledViewPresenceLayout extends LinearLayout {

    final TextView labelView;
    final ViewPresenceWrapLayout presenceView;

    public LabeledViewPresenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelView = new TextView(context);
        presenceView = new ViewPresenceWrapLayout(context);
        // The wrap layout measures with its "+n" view in place.
        presenceView.setOverflowView(new TextView(context));
        addView(labelView);
        addView(presenceView);
        setOnClickListener(new LabeledViewPresenceClickListener(this));
    }
}
