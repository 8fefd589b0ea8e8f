/*
 * Draws a row of dot images, one per page of a ViewPager, and gives the current page's dot the
 * focus drawable. setViewPager must get a pager that already has an adapter. It makes this view
 * the pager's page-change listener, grows or shrinks the row to the adapter's count and paints the
 * current dot. Later selections come back through onPageSelected, which repaints the dots, and all
 * three pager callbacks are passed on to the listener set by setOnPageChangeListener.
 * selectedPosition is the state these steps share: the index of the focused dot, or -1 when there
 * is none.
 */
package com.evernote.market.shopwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.obnevio.voicenote.R;

public class ShopWindowViewPagerIndicator extends LinearLayout implements OnPageChangeListener {

    /**
     * Fixed pixel width of each dot, read once from the dimension resource; each dot's height
     * matches the parent.
     */
    private final int indicatorWidth;
    private ViewPager viewPager;
    private int selectedPosition = -1;
    private OnPageChangeListener pageChangeListener;
    /**
     * The two drawable ids are read only when dots are painted, so changing them through the
     * setters does not repaint dots already shown.
     */
    private int pageIndicatorRes = R.drawable.carousel_page_indicator;
    private int pageFocusIndicatorRes = R.drawable.carousel_page_indicator_focus;
    private final Context context;

    public ShopWindowViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ShopWindowViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // getDimension returns a float in pixels and the cast truncates it, so a width of 12.7px
        // becomes 12.
        this.indicatorWidth = (int) context.getResources()
                .getDimension(R.dimen.carousel_page_indicator_width);
    }

    /**
     * Order matters: the old dot is cleared first, then the new one focused, so focus stays when
     * the page did not change. Assumes a child exists at the current position.
     */
    private void refreshIndicators() {
        final int currentPosition = viewPager.getCurrentItem();
        // The bounds check lets the old index outlive a shrink of the row: with 3 dots and
        // selectedPosition 2, dropping to 2 dots skips the clear instead of calling into a child
        // that no longer exists.
        if (selectedPosition != -1 && selectedPosition < getChildCount()) {
            ((ImageView) getChildAt(selectedPosition)).setImageResource(pageIndicatorRes);
        }
        if (currentPosition >= 0) {
            ((ImageView) getChildAt(currentPosition)).setImageResource(pageFocusIndicatorRes);
        }
        // Kept so that the next refresh knows which dot to clear.
        selectedPosition = currentPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }

        refreshIndicators();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Only one outer listener is kept; a new call replaces the old one, and null stops the
     * forwarding.
     */
    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setPageFocusIndicatorRes(int pageFocusIndicatorRes) {
        this.pageFocusIndicatorRes = pageFocusIndicatorRes;
    }

    public void setPageIndicatorRes(int pageIndicatorRes) {
        this.pageIndicatorRes = pageIndicatorRes;
    }

    public void setViewPager(ViewPager viewPager) {
        boolean changed = false;

        // Passing the same pager again does nothing, so the row is not rebuilt and the dots are
        // not repainted.
        if (this.viewPager == viewPager) {
            return;
        }
        // The old pager's listener is cleared so that pager no longer drives this row.
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("no adapter set");
        }
        this.viewPager = viewPager;
        // This replaces any listener the pager had, so callers that want page events must register
        // through setOnPageChangeListener instead.
        this.viewPager.setOnPageChangeListener(this);
        final PagerAdapter pagerAdapter = this.viewPager.getAdapter();
        final int viewCount = pagerAdapter != null ? pagerAdapter.getCount() : 0;
        // An empty adapter drops every dot and resets the selection, and no repaint follows
        // because there is nothing to focus.
        if (viewCount == 0) {
            selectedPosition = -1;
            removeAllViews();
        } else {
            LayoutParams layoutParams = null;
            int childCount = getChildCount();
            // Dots are added or removed only by the difference; with 5 pages and 3 dots, 2 are
            // added, with 2 pages and 3 dots, 1 is removed from the end.
            int dif = viewCount - childCount;
            int absDif = dif < 0 ? -dif : dif;
            for (int i = 0; i < absDif; i++) {
                if (dif > 0) {
                    ImageView view = new ImageView(context);
                    view.setImageResource(pageIndicatorRes);
                    if (layoutParams == null) {
                        // One LayoutParams object is built lazily and shared by every dot added in
                        // this pass.
                        layoutParams = new LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    addView(view, layoutParams);
                } else {
                    removeViewAt(getChildCount() - 1);
                }
            }
            // Set for any non-empty adapter, even when the dot count already matched, so in that
            // case the focus dot is always repainted.
            changed = true;
        }
        if (changed) {
            refreshIndicators();
        }

    }
}
