/*
 * Keeps an in-memory buffer of timestamped one-line breadcrumbs for lifecycle callbacks, camera
 * binding, messaging, engine events and activity launches. Each log method builds its message and
 * passes it to addLine. addLine appends the timestamp, mirrors the line to the debug logger when
 * verbose logging is on, stores it, and trims the oldest lines once the buffer grows past 220.
 * dump returns the buffer newest-first. addLine and dump both synchronize on the class, so the
 * static list is shared state guarded by the class lock.
 */
package com.evernote.breadcrumbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.DateFormatUtils;
import com.evernote.util.AppLocator;

import java.util.LinkedList;
import java.util.ListIterator;

public class BreadcrumbLog
{
    protected static final TaggedLogger LOG;
    /**
     * The oldest line is at the head and the newest at the tail. The list is only read or changed
     * inside the synchronized addLine and dump.
     */
    private static LinkedList<String> lines;
    
    static {
        LOG = TaggedLogger.forClass(BreadcrumbLog.class);
        BreadcrumbLog.lines = new LinkedList<String>();
    }
    
    /**
     * Starts an iterator at the tail and walks backwards, so the newest line comes first and each
     * line ends with a newline. An empty buffer gives an empty string.
     */
    public static synchronized String dump() {
        final StringBuilder sb = new StringBuilder();
        final ListIterator<String> listIterator = BreadcrumbLog.lines.listIterator(BreadcrumbLog.lines.size());
        while (listIterator.hasPrevious()) {
            sb.append(listIterator.previous());
            sb.append("\n");
        }
        return sb.toString();
    }
    
    public static void logCameraBind() {
        addLine("Camera - onBind");
    }
    
    public static void logCameraUnbind() {
        addLine("Camera - onUnbind");
    }
    
    public static void logCommPost(@NonNull final String s, final boolean shown) {
        addLine("CommEngine - post - " + s + " - shown = " + shown);
    }
    
    public static void logCommPre(@NonNull final String s) {
        addLine(TextHelpers.concatTwo("CommEngine - pre - ", s));
    }
    
    public static void logError(@NonNull final String s) {
        addLine(TextHelpers.concatTwo("!!! - ", s));
    }
    
    public static void logEvent(@NonNull final String s) {
        addLine(TextHelpers.concatTwo("Event - ", s));
    }
    
    public static void logFinish(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - finish"));
    }
    
    public static void logCardShown(@NonNull final String s) {
        addLine(TextHelpers.concatTwo("MsgManager - card shown - ", s));
    }
    
    public static void logDialogShown(@NonNull final String s) {
        addLine(TextHelpers.concatTwo("MsgManager - dialog show - ", s));
    }
    
    public static void logNotificationShown(@NonNull final String s) {
        addLine(TextHelpers.concatTwo("MsgManager - notification show - ", s));
    }
    
    public static void logOemEngine(final String s) {
        addLine(TextHelpers.concatTwo("OEMEngine - ", s));
    }
    
    public static void logAttach(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - onAttach"));
    }
    
    public static void logCreate(@NonNull final String s, final Bundle bundle) {
        // Appends the boolean result of the null test, so logCreate("Main", null) stores "Main -
        // onCreate - null bundle = true" plus the timestamp.
        addLine(TextHelpers.newBuilderPair(s, " - onCreate - null bundle = ").append(bundle == null).toString());
    }
    
    public static void logDestroy(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - onDestroy"));
    }
    
    public static void logDetach(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - onDetach"));
    }
    
    public static void logNewIntent(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - onNewIntent"));
    }
    
    public static void logPause(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - onPause"));
    }
    
    public static void logResume(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - onResume"));
    }
    
    public static void logSavedInstanceState(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - onSavedInstanceState"));
    }
    
    public static void logStart(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - onStart"));
    }
    
    public static void logStop(@NonNull final String s) {
        addLine(TextHelpers.concatTwo(s, " - onStop"));
    }
    
    /**
     * A null intent gives "X - startActivity - null intent". Otherwise component, action and data
     * string are each shown as either their value or an "empty" marker, always in that order.
     */
    public static void logStartActivity(@NonNull final String s, @Nullable final Intent intent) {
        final StringBuilder sb = new StringBuilder(TextHelpers.concatTwo(s, " - startActivity"));
        if (intent != null) {
            // The null test comes first, so toString is only called on a non-null component.
            if (intent.getComponent() == null || TextUtils.isEmpty(intent.getComponent().toString())) {
                sb.append(" - empty component");
            }
            else {
                sb.append(" - component = ");
                sb.append(intent.getComponent());
            }
            if (TextUtils.isEmpty(intent.getAction())) {
                sb.append(" - empty action");
            }
            else {
                sb.append(" - action = ");
                sb.append(intent.getAction());
            }
            if (TextUtils.isEmpty(intent.getDataString())) {
                sb.append(" - empty data");
            }
            else {
                sb.append(" - data = ");
                sb.append(intent.getDataString());
            }
        }
        else {
            sb.append(" - null intent");
        }
        addLine(sb.toString());
    }
    
    private static synchronized void addLine(@NonNull final String s) {
        // The timestamp goes after the message, so every stored line ends in " @ " followed by the
        // stamp.
        final String line = s + " @ " + DateFormatUtils.getTimestamp();
        if (AppLocator.features().isVerboseLoggingEnabled()) {
            BreadcrumbLog.LOG.debug(line, null);
        }
        BreadcrumbLog.lines.add(line);
        // once the buffer exceeds 220 lines, trim the oldest down to 200
        if (BreadcrumbLog.lines.size() > 220) {
            final LinkedList<String> lines = BreadcrumbLog.lines;
            if (lines == null) {
                return;
            }
            final int n = lines.size() - 200;
            if (n <= 0) {
                return;
            }
            // Iterating from the head removes the oldest lines first. For example, adding the
            // 221st line gives n = 21, and the buffer drops back to exactly 200. The next trim
            // then happens 21 adds later.
            final ListIterator<String> listIterator = lines.listIterator();
            for (int i = 0; i < n && listIterator.hasNext(); ++i) {
                listIterator.next();
                listIterator.remove();
            }
        }
    }
}
