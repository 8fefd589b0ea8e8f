/*
 * Every show and hide goes through the input method service of the given context, and each entry
 * point does nothing when its context, view or window token is null. Hiding needs only a window
 * token, taken from the focused view or the window's root; showing first focuses the view.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evernote.Evernote;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    private static InputMethodManager imm(Context context) {
        return ClipboardUtils.getInputManager(context);
    }

    /** Hides the keyboard of the activity's focused view, if any. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // With nothing focused, the decor view still gives the window's token, so the keyboard can
        // be hidden anyway.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, focus.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            hideKeyboard(context, view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, IBinder windowToken, int flags) {
        if (context != null && windowToken != null) {
            imm(context).hideSoftInputFromWindow(windowToken, flags);
        }
    }

    public static void hideKeyboardForView(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void showKeyboardForView(Context context, View view) {
        if (context != null && view != null) {
            // The input method serves only the focused view, so focus is requested before asking
            // it to show.
            view.requestFocus();
            imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Focuses the view and shows the keyboard for it after delayMs. */
    public static void showKeyboardDelayed(View view, long delayMs) {
        if (view != null) {
            // Runs on the view's message queue, so it happens on the UI thread once the delay has
            // passed.
            view.postDelayed(() -> showKeyboardForView(view.getContext(), view), delayMs);
        }
    }

    /** The id of the current input method, as the system settings hold it. */
    public static String getCurrentInputMethod() {
        // Read through the app context, so it works without an activity; null when the setting is
        // absent.
        Context context = Evernote.getAppContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }
}
