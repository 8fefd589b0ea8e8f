package com.evernote.ui.animation;

import android.view.animation.Animation;

/**
 * An animation listener whose callbacks do nothing unless overridden: onBegin when the animation
 * starts, onHalt when it repeats, onFinish when it ends.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    public void onBegin(Animation animation) {
    }

    public void onHalt(Animation animation) {
    }

    public void onFinish(Animation animation) {
    }

    private boolean cancelled;

    /** The end of the animation that runs now is not reported (it was cut short). */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        cancelled = false;
        onBegin(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        onHalt(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (cancelled) {
            cancelled = false;
            return;
        }
        onFinish(animation);
    }
}
