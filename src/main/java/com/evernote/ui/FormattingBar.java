package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

/**
 * The editor's formatting bar: its buttons scroll sideways, and an arrow at the end scrolls the
 * bar to the end that is out of sight (ArrowClickListener).
 */
public class FormattingBar extends FrameLayout {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(FormattingBar.class);

    /** -1: the arrow scrolls to the left end; 1: to the right end; 0: the bar doesn't scroll. */
    public int scrollDirection;
    public final HorizontalScrollView scrollView;
    public final ImageView arrowView;
    public final Runnable enableArrowRunnable = new Runnable() {
        @Override
        public void run() {
            arrowView.setEnabled(true);
        }
    };

    public FormattingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context);
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.redesign_vd_arrow_right);
        addView(arrowView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        arrowView.setOnClickListener(new ArrowClickListener(this));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateArrow();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateArrow();
    }

    /** At the right end the arrow points back to the left end; where nothing scrolls it goes. */
    private void updateArrow() {
        boolean canScrollRight = scrollView.canScrollHorizontally(1);
        scrollDirection = canScrollRight ? 1 : scrollView.canScrollHorizontally(-1) ? -1 : 0;
        arrowView.setVisibility(scrollDirection == 0 ? View.GONE : View.VISIBLE);
        arrowView.setRotation(scrollDirection == -1 ? 180f : 0f);
    }
}
