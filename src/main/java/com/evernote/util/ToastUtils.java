/*
 * Every public entry point ends in a Builder: static show overloads resolve a resource id to text,
 * drop null text and build one toast per call. Builder.show wraps creation and display in
 * runOnMain, so callers on any thread get the same result. makeText and makeToast return a
 * prepared toast without showing it. All toasts use the application context, so no activity is
 * held.
 */
package com.evernote.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evernote.Evernote;

/**
 * Shows toasts with the application context. A toast asked for off the main thread is posted to
 * it. The several names (showToast, showText, showRes...) are kept for their callers and do the
 * same as show with the same arguments.
 */
public final class ToastUtils {

    /**
     * Bound to the main looper, so each runnable posted here runs on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    private static Context context() {
        return Evernote.getAppContext();
    }

    private static void runOnMain(Runnable runnable) {
        // A thread with no looper gets null from myLooper and so takes the post branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /** Builds a toast with the given text, duration and gravity (0 keeps the default). */
    public static class Builder {
        private final int duration;
        private final int gravity;
        private final int xOffset;
        private final int yOffset;
        private final int resId;
        private final CharSequence text;
        private Toast toast;

        public Builder(int duration, int gravity, boolean useGravity, CharSequence text, int xOffset, int yOffset) {
            this.duration = duration;
            // Gravity 0 means no explicit gravity, because prepare only calls setGravity when
            // gravity is not 0. With useGravity false the given gravity is dropped, and so are the
            // offsets.
            this.gravity = useGravity ? gravity : 0;
            this.text = text;
            this.resId = 0;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public Builder(CharSequence text, int duration) {
            this(duration, 0, false, text, 0, 0);
        }

        /**
         * Text stays null here, so prepare reads the string for resId from resources each time it
         * runs.
         */
        public Builder(int resId, int duration) {
            this.duration = duration;
            this.gravity = 0;
            this.text = null;
            this.resId = resId;
            this.xOffset = 0;
            this.yOffset = 0;
        }

        /** Creates the toast; show() calls it when it has not been called. */
        public Toast prepare() {
            // Text takes priority; the text constructors always store resId 0, so getText is
            // reached only by the resource constructor.
            CharSequence message = text != null ? text : context().getText(resId);
            toast = Toast.makeText(context(), message, duration);
            // For example, a Builder made with useGravity false keeps the platform's default
            // position, and its offsets are never applied.
            if (gravity != 0) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            return toast;
        }

        /**
         * Each call to prepare or build makes a new toast and replaces the stored one.
         */
        public Toast build() {
            return prepare();
        }

        public void show() {
            runOnMain(() -> {
                // A toast already made by prepare or build is reused; otherwise it is created
                // here, inside the runnable, so on the main thread.
                if (toast == null) {
                    prepare();
                }
                toast.show();
            });
        }
    }

    public static Toast makeText(int resId, int duration) {
        return new Builder(resId, duration).prepare();
    }

    public static Toast makeToast(int resId, int duration) {
        return makeText(resId, duration);
    }

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT, 0);
    }

    public static void show(int resId, int duration) {
        show(resId, duration, 0);
    }

    public static void show(int resId, int duration, int gravity) {
        // The resource is resolved on the calling thread before the text overload's null check.
        show(context().getText(resId), duration, gravity);
    }

    public static void show(CharSequence text, int duration) {
        show(text, duration, 0);
    }

    public static void show(CharSequence text, int duration, int gravity) {
        // Null text shows nothing and does not fail.
        if (text == null) {
            return;
        }
        // useGravity is derived from gravity: with gravity 0 the toast keeps its default position,
        // and any other value is applied with offsets 0, 0.
        new Builder(duration, gravity, gravity != 0, text, 0, 0).show();
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(int resId, int duration) {
        show(resId, duration);
    }

    public static void showToast(int resId, int duration, int gravity) {
        show(resId, duration, gravity);
    }

    public static void showToast(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showText(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showTextToast(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showMessage(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showShort(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void showSimpleToast(int resId) {
        show(resId);
    }

    public static void showToastById(int resId, int duration, int gravity) {
        show(resId, duration, gravity);
    }

    public static void showStringRes(int resId, int duration, int gravity) {
        show(resId, duration, gravity);
    }

    public static void showResource(int resId, int duration, int gravity) {
        show(resId, duration, gravity);
    }

    public static void showWithGravity(int resId, int duration, int gravity) {
        show(resId, duration, gravity);
    }

    public static void showResToast(int resId, int duration, int gravity) {
        show(resId, duration, gravity);
    }

    public static void showMessageRes(int resId, int duration, int gravity) {
        show(resId, duration, gravity);
    }

    public static void showCustomToast(int resId, int duration, int gravity) {
        show(resId, duration, gravity);
    }
}
