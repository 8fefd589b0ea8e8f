/*
 * Passes each of the three standard view constructors straight to AppCompatTextView and adds no
 * behavior of its own, so the view can be built from layout XML or from code.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The text view that the app's layouts name. */
public class EvernoteTextView extends AppCompatTextView {

    public EvernoteTextView(Context context) {
        super(context);
    }

    public EvernoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
