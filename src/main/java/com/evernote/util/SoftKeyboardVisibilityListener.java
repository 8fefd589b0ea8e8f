/*
 * Infers soft keyboard visibility from layout passes: on each global layout it compares the root
 * view's height with the window's visible frame and notifies listeners only when the result flips.
 * State starts as hidden. The layout listener is registered in the constructor and is removed with
 * unregisterLayoutListener.
 */
package com.evernote.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obnevio.voicenote.R;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View contentView;
    private Boolean keyboardVisible;
    private final List<SoftKeyboardStateListener> listeners = new LinkedList();
    private int minKeyboardHeight;
    /**
     * Reused on every layout pass so no Rect is allocated each time.
     */
    final Rect windowVisibleFrame = new Rect();

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardStateChanged(boolean visible);
    }

    public SoftKeyboardVisibilityListener(Activity activity) {
        // Takes the first child of the activity's content frame; a null child skips registration.
        this.contentView = ((ViewGroup) activity.findViewById(16908290)).getChildAt(0);
        this.keyboardVisible = Boolean.valueOf(false);
        if (this.contentView != null) {
            this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        this.minKeyboardHeight = activity.getResources().getDimensionPixelSize(R.dimen.keyboard_min_height);
    }

    private void notifyListeners(boolean visible) {
        // Null entries are skipped; listeners are called in the order they were added.
        for (SoftKeyboardStateListener listener : this.listeners) {
            if (listener != null) {
                listener.onSoftKeyboardStateChanged(visible);
            }
        }
    }

    public void addListener(SoftKeyboardStateListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Any exception, including one from a null contentView, is swallowed, so repeated calls do not
     * throw.
     */
    public void unregisterLayoutListener() {
        try {
            this.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } catch (Exception e) {
        }
    }

    public boolean isKeyboardVisible() {
        return this.keyboardVisible.booleanValue();
    }

    public void removeListener(SoftKeyboardStateListener listener) {
        this.listeners.remove(listener);
    }

    public void onGlobalLayout() {
        this.contentView.getWindowVisibleDisplayFrame(this.windowVisibleFrame);
        // Root height minus visible frame height approximates the space the keyboard covers.
        int heightDifference = this.contentView.getRootView().getHeight() - this.windowVisibleFrame.height();
        // Separate strict tests leave a gap: a difference exactly equal to minKeyboardHeight
        // changes nothing. For example, with a 100 px minimum, a root of 1900 and a visible frame
        // of 1100 give 800, which marks the keyboard as shown.
        if (!this.keyboardVisible.booleanValue() && heightDifference > this.minKeyboardHeight) {
            this.keyboardVisible = Boolean.valueOf(true);
            notifyListeners(true);
        } else if (this.keyboardVisible.booleanValue() && heightDifference < this.minKeyboardHeight) {
            this.keyboardVisible = Boolean.valueOf(false);
            notifyListeners(false);
        }
    }
}
