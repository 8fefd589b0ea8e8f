package com.evernote.ui.skittles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that slides out of view (up or down, by its own height) and back. While open it rests
 * at its rest offset; closed it rests out of view.
 */
public class SlideOutLayout extends FrameLayout {

    public enum Direction {
        UP,
        DOWN
    }

    public interface SlideListener {
        void onSlideChanged(boolean isOpen);
    }

    private static final long SLIDE_MS = 200;

    private Direction direction = Direction.UP;

    private boolean open = true;

    private int restState;

    private boolean sliding;

    private SlideListener listener;

    public SlideOutLayout(Context context) {
        super(context);
    }

    public SlideOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideOutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideOutDirection(Direction direction) {
        this.direction = direction;
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the panel at once, without sliding, open or closed; [restState] is the offset in pixels
     * it rests at while open. [notify] tells the listener.
     */
    public void setImmediateRestState(boolean open, int restState, boolean notify) {
        animate().setListener(null).cancel();
        sliding = false;
        this.open = open;
        this.restState = restState;
        setTranslationY(getRestOffset());
        if (notify && listener != null) {
            listener.onSlideChanged(open);
        }
    }

    public int getRestState() {
        return restState;
    }

    /** The offset the panel rests at in its present state. */
    public int getRestOffset() {
        if (open) {
            return restState;
        }
        return direction == Direction.UP ? -getHeight() : getHeight();
    }

    public int getCurrentOffset() {
        return Math.round(getTranslationY());
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isExpanded() {
        return open;
    }

    public boolean isAtRest() {
        return !sliding && getCurrentOffset() == getRestOffset();
    }

    /** Slides the panel open or closed, and tells the listener when it gets there. */
    public void setExpanded(boolean expanded) {
        if (expanded == open && !sliding) {
            return;
        }
        open = expanded;
        sliding = true;
        animate().translationY(getRestOffset()).setDuration(SLIDE_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                sliding = false;
                if (listener != null) {
                    listener.onSlideChanged(open);
                }
            }
        }).start();
    }
}
