/*
 * Limits how wide the layout measures itself by rewriting the width spec before RelativeLayout
 * measures. setMaxWidth stores the limit and requests a new layout so the next measure pass uses
 * it.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout no wider than {@link #getMaxWidth()} pixels (0: no limit). */
public class MaxWidthRelativeLayout extends RelativeLayout {

    private int maxWidth;

    public MaxWidthRelativeLayout(Context context) {
        super(context);
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // The spec is rewritten only when a limit is set and the parent gives no bound or a bound
        // above the limit: with a limit of 600, AT_MOST 1000 becomes AT_MOST 600 and UNSPECIFIED
        // becomes AT_MOST 600.
        if (maxWidth > 0 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxWidth)) {
            // An exact width stays exact at the limit, so EXACTLY 1000 becomes EXACTLY 600; every
            // other mode becomes an upper bound.
            int mode = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY
                    : MeasureSpec.AT_MOST;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
