package com.evernote.util;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evernote.Evernote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * System services by type, copying to the clipboard, and small checks on arrays and collections.
 * The several names of one service (getInflater, layoutInflater...) are kept for their callers.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /** The input method service as its callers hold it. */
    public static final class InputMethods {
        public final InputMethodManager inputMethodManager;

        InputMethods(InputMethodManager inputMethodManager) {
            this.inputMethodManager = inputMethodManager;
        }
    }

    public static ClipboardManager getClipboardManager(Context context) {
        return ClipboardCompat.getClipboardManager(context);
    }

    /** Copies text to the clipboard, with a toast when showToast is set. */
    public static void copy(CharSequence text, boolean showToast) {
        com.evernote.publicinterface.ClipboardUtils.copyToClipboard(text, showToast);
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static LayoutInflater getInflater(Context context) {
        return getLayoutInflater(context);
    }

    public static LayoutInflater layoutInflater(Context context) {
        return getLayoutInflater(context);
    }

    /** An inflater of the context's own theme (an activity's, for an activity). */
    public static LayoutInflater themedInflater(Context context) {
        return getLayoutInflater(context);
    }

    public static InputMethodManager getInputManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static InputMethodManager getKeyboardHelper(Context context) {
        return getInputManager(context);
    }

    public static InputMethodManager getInstance(Context context) {
        return getInputManager(context);
    }

    public static InputMethods inputMethods(Context context) {
        return new InputMethods(getInputManager(context));
    }

    /** True when the app may read the device's accounts. */
    public static boolean checkPermissions() {
        Context context = Evernote.getAppContext();
        return context.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean contains(T value, T[] array) {
        return array != null && Arrays.asList(array).contains(value);
    }

    public static <T> boolean contains(T value, Collection<? extends T> collection) {
        return collection != null && collection.contains(value);
    }

    public static boolean containsString(String value, String[] array) {
        return contains(value, array);
    }

    /** The entries trimmed; empty ones are dropped unless keepEmpty is set. */
    public static String[] prepareStrings(String[] entries, boolean keepEmpty) {
        List<String> result = new ArrayList<>();
        if (entries != null) {
            for (String entry : entries) {
                String trimmed = entry == null ? "" : entry.trim();
                if (keepEmpty || !trimmed.isEmpty()) {
                    result.add(trimmed);
                }
            }
        }
        return result.toArray(new String[0]);
    }

    public static String[] trimEntries(String[] entries, boolean keepEmpty) {
        return prepareStrings(entries, keepEmpty);
    }

    public static void reportError(Throwable throwable) {
        ErrorReporter.reportException(throwable);
    }

    /** Throws the exception as it is when unchecked, else wrapped in a RuntimeException. */
    public static void throwUnchecked(Exception e) {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
    }
}
