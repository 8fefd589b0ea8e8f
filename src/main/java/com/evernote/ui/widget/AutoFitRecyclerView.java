/*
 * A RecyclerView that sizes its grid to its own width. After each measure it divides the measured
 * width by a column width read from XML attributes and sets that many spans, capped by a maximum,
 * on its GridLayoutManager. Only a GridLayoutManager may be installed.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.styleable.StyleableIds;

public class AutoFitRecyclerView extends RecyclerView {

    private GridLayoutManager gridLayoutManager;
    /**
     * The value -1 turns auto-fit off; a view built without attributes keeps both defaults.
     */
    private int columnWidth = -1;
    private int maxSpanCount = Integer.MAX_VALUE;

    public AutoFitRecyclerView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray attrsArray = context.obtainStyledAttributes(attrs, StyleableIds.AUTO_FIT_RECYCLER_VIEW);
        columnWidth = attrsArray.getDimensionPixelSize(0, -1);
        maxSpanCount = attrsArray.getInt(1, Integer.MAX_VALUE);
        attrsArray.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // The division rounds down and is floored at 1: 1080 px over 300 px columns gives 3,
            // while 200 px gives 0, which is raised to 1. With maxSpanCount 2, the 3 becomes 2.
            // The grid layout manager must already be set at this point.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            spanCount = spanCount > maxSpanCount ? maxSpanCount : spanCount;
            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) throws AssertionError {
        if (!(layout instanceof GridLayoutManager)) {
            throw new AssertionError("GridLayoutManager object expected");
        }

        super.setLayoutManager(layout);
        gridLayoutManager = (GridLayoutManager) layout;
    }
}
