package android.support.v4.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be held to a contiguous range of pages: while the range is on,
 * only a page inside it can be swiped from, and a range of one page turns swiping off. Every page
 * is still reached through setCurrentItem.
 */
public class RangedViewPager extends ViewPager {
    private boolean contiguousRangeEnabled;
    private int rangeStart;
    private int rangeEnd = Integer.MAX_VALUE;

    public RangedViewPager(Context context) {
        super(context);
    }

    public RangedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContiguousRangeEnabled(boolean enabled) {
        contiguousRangeEnabled = enabled;
    }

    public void setSwipeableContiguousRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /** Swiping is allowed only from a page inside the range, and only when the range holds more than one page. */
    private boolean swipeAllowed() {
        if (!contiguousRangeEnabled) {
            return true;
        }
        int current = getCurrentItem();
        return rangeEnd > rangeStart && current >= rangeStart && current <= rangeEnd;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeAllowed() && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeAllowed() && super.onTouchEvent(ev);
    }
}
