// Stand-in for a float-label layout (outside code that no registry serves): the hint of its
// text field floats as a label above it once text is typed, and a badge marks a field that came
// from LinkedIn.
package com.chrisbanes;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A text field with its floating label and a LinkedIn badge. */
public class BusinessCardFloatLabelLayout extends LinearLayout {
    private final TextView label;
    private final TextView linkedInBadge;

    public BusinessCardFloatLabelLayout(Context context) {
        this(context, null);
    }

    public BusinessCardFloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setVisibility(INVISIBLE);
        super.addView(label, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linkedInBadge = new TextView(context);
        linkedInBadge.setText("in");
        linkedInBadge.setVisibility(GONE);
        super.addView(linkedInBadge, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Keeps the badge last; a text field's hint becomes the label, shown while it holds text. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index < 0 ? getChildCount() - 1 : index, params);
        if (child instanceof EditText) {
            final EditText field = (EditText) child;
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    label.setText(field.getHint());
                    label.setVisibility(TextUtils.isEmpty(s) ? INVISIBLE : VISIBLE);
                }
            });
        }
    }

    public void setLinkedInIconVisible(boolean visible) {
        linkedInBadge.setVisibility(visible ? VISIBLE : GONE);
    }
}
