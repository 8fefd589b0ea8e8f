package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.ObservableHorizontalScrollView;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

/**
 * Horizontally scrolling formatting toolbar that shows an arrow while more buttons are out of view.
 */

public class NoteEditorToolbar extends RelativeLayout {

    protected static final TaggedLogger LOG;
    protected ObservableHorizontalScrollView scrollView;
    private View filler;
    protected EvernoteTextView arrow;
    private LinearLayout formattingLayout;
    private View arrowLayout;
    private String leftArrowText;
    private String rightArrowText;
    private float fillerWidth;
    /**
     * Scroll state: -2 means not yet evaluated, 0 means no arrow, 1 means right arrow and -1 means
     * left arrow; the 1 and -1 values also serve as directions for canScrollHorizontally.
     */
    protected int scrollState = -2;
    private View restoreScrollChild;
    protected boolean scrolledToChild;
    protected boolean pendingScroll;


    protected Runnable enableArrowTask = new Runnable() {
        @Override
        public void run() {
            arrow.setEnabled(true);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // at this point we know the width of the arrow layout
            scrollState = -2;
            // The fading edge matches the arrow width so buttons fade out beneath the arrow.
            scrollView.setFadingEdgeLength(arrowLayout.getWidth());

            scrollToRestoreChild();
            updateArrowVisibility();
        }
    };

    static {
        String simpleName = NoteEditorToolbar.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    public NoteEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.note_editor_layout, this);
        fillerWidth = context.getResources().getDimension(R.dimen.note_editor_filler_for_arrow);

        scrollView = (ObservableHorizontalScrollView) findViewById(R.id.editor_layout);
        filler = findViewById(R.id.filler_for_arrow);
        arrow = (EvernoteTextView) findViewById(R.id.arrow);
        formattingLayout = (LinearLayout) findViewById(R.id.formatting_layout);
        arrowLayout = findViewById(R.id.arrow_layout);
        leftArrowText = context.getString(R.string.puck_left_arrow);
        rightArrowText = context.getString(R.string.puck_right_arrow);


        scrollView.addScrollListener(new NoteEditorToolbarScrollListener(this));

        // hide these formatting buttons together with their padding views
        int[] itemIdsToHide = new int[]{
                R.id.strikethrough, R.id.subscript, R.id.superscript, R.id.horizontal_rule, R.id.strikethrough_padding,
                R.id.subscript_padding, R.id.superscript_padding, R.id.horizontal_rule_padding};
        for (int id : itemIdsToHide) {
            ((View) this.findViewById(id)).setVisibility(View.GONE);
        }
        arrow.setOnClickListener(new NoteEditorArrowClickListener(this));
    }

    /**
     * Updates the visibility of the arrow layout; called after each layout pass.
     * 1. If the buttons all fit, hide the arrow
     * 2. If we have any arrow visible and can still scroll in that direction, leave it as-is
     * 3. If we can scroll right and don't show a right arrow yet, show the right arrow
     * 4. Otherwise, if we can scroll left and don't show a left arrow yet, show the left arrow
     * 5. If we don't need the arrow anymore, then hide it
     */
    protected void updateArrowVisibility() {
        int targetVisibility = View.GONE;
        String arrowText = null;
        // The filler width is subtracted because the filler only holds space for the arrow and is
        // not content.
        if ((formattingLayout.getWidth() - fillerWidth) <= scrollView.getWidth()) {
            scrollState = 0;
        } else if ((scrollState == -1 || scrollState == 1) && scrollView.canScrollHorizontally(scrollState)) {
            // early return, don't need to do anything else
            return;
        } else if (scrollState != 1 && scrollView.canScrollHorizontally(1)) {
            targetVisibility = View.VISIBLE;
            arrowText = rightArrowText;
            scrollState = 1;
        } else if (scrollState != -1 && scrollView.canScrollHorizontally(-1)) {
            targetVisibility = View.VISIBLE;
            arrowText = leftArrowText;
            scrollState = -1;
        } else {
            scrollState = 0;
        }

        // The filler's visibility follows the arrow's, so the last button can still scroll out
        // from under the arrow.
        if (arrowLayout.getVisibility() != targetVisibility) {
            arrowLayout.setVisibility(targetVisibility);
            filler.setVisibility(targetVisibility);
        }
        if (arrowText != null && !arrow.getText().equals(arrowText)) {
            arrow.setText(arrowText);
        }
    }

    /**
     * If the parent activity knows it has a view it wants to jump back to once the Note display is refreshed,
     * scroll so that view is visible.
     */
    protected void scrollToRestoreChild() {
        boolean clearAfterAttempt = false;
        // A right edge of 0 means the layout has not been laid out yet; in that case the child
        // stays pending for the next layout pass.
        if (restoreScrollChild != null && formattingLayout.getRight() != 0) {
            for (int i = 0; i < formattingLayout.getChildCount(); i++) {
                if (formattingLayout.getChildAt(i) == restoreScrollChild) {
                    scrolledToChild = true;
                    scrollView.smoothScrollTo(restoreScrollChild.getLeft(), restoreScrollChild.getTop());
                    clearAfterAttempt = true;
                    break;
                }
            }
        }

        if (clearAfterAttempt) {
            // The target is cleared only when it was found, so a view that is not a toolbar child
            // stays pending.
            restoreScrollChild = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The listener is registered before the superclass attach so the first layout pass is not
        // missed; it is removed on detach so the toolbar is not kept alive by the observer.
        ViewUtils.addGlobalLayoutListener(scrollView, layoutListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewUtils.removeLayoutListener(scrollView.getViewTreeObserver(), layoutListener);
    }

    public void setRestoreScrollToChild(View v) {
        restoreScrollChild = v;
    }
}
