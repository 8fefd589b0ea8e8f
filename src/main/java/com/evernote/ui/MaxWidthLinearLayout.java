/*
 * Caps the width a LinearLayout is measured with at a maximum read from XML attributes, leaving
 * height measurement unchanged.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ui.styleable.StyleableIds;

public class MaxWidthLinearLayout extends LinearLayout {

    private int maxWidth = Integer.MAX_VALUE;

    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.attrSet23);
        // Without the attribute, or when built from code, the cap stays Integer.MAX_VALUE and
        // never applies.
        maxWidth = array.getDimensionPixelSize(5, Integer.MAX_VALUE);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cap only shrinks the width: with 1200px offered and a 600px cap, the layout is
        // measured at 600px in the same mode; with 400px offered it stays at 400px.
        if (maxWidth > 0 && maxWidth < width) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
