/*
 * Keeps a list of scroll listeners. After the base class handles each scroll change, it passes the
 * view and its new and old offsets to every listener, in the order the listeners were added.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/** A HorizontalScrollView that tells its listeners when it scrolls. */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollChangedListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
         * previous ones.
         */
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    /**
     * A listener added twice is called twice for each scroll.
     */
    private final List<OnScrollChangedListener> listeners = new ArrayList<>();

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollListener(OnScrollChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, so listeners hear about the change only after the view has
        // handled it.
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangedListener listener : listeners) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
