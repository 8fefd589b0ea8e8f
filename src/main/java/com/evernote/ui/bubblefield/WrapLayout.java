/*
 * onMeasure and onLayout walk the visible children with the same line-breaking steps, so the
 * measured height matches the lines as placed; a change to one walk needs the same change in the
 * other. Children marked GONE take no space. Spacing comes only from this class's own
 * LayoutParams, and params of any other type are converted with zero spacing.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line where the next child would pass the
 * right padding. Each child's layout params hold the space kept after it on its line and below its
 * line.
 */
public class WrapLayout extends ViewGroup {

    public WrapLayout(Context context) {
        super(context);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Measures the children and takes the width given and the height of the lines. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each visible child is measured first, within the layout's specs less its padding, so the
        // walk below can read measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A break needs something already on the line, so a child wider than the line sits
            // alone on a line rather than leaving an empty one. With width 300 and padding 10,
            // right is 290: children 120 wide with spacing 10 end at x 140 and 270, and a third
            // (270 + 120 > 290) starts a new line.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + (int) lp.horizontalSpacing;
            // A line is as tall as its tallest child plus that child's vertical spacing, so the
            // last line's spacing also counts in the measured height.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + (int) lp.verticalSpacing);
        }
        // The width is always the spec's size; only the height is resolved against its spec.
        setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed relative to this layout, hence r - l rather than r.
        final int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int childWidth = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
            x += childWidth + (int) lp.horizontalSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + (int) lp.verticalSpacing);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Refusing other params makes the framework convert them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied; both spacings start at zero.
        return new LayoutParams(p);
    }

    /** A child's params: the space after it on its line and below its line, in pixels. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Fractions are dropped, since both walks cast each spacing to int.
         */
        public float horizontalSpacing;
        public float verticalSpacing;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
