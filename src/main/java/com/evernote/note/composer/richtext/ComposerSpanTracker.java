/*
 * Tracks which rich-text styles cover a text range so the formatting toolbar can show them.
 * registerSpan stores one handler per integer type. resetSpans asks each handler to find its style
 * in a range and records the non-null results in spanValues, and startSpan applies a style and
 * records it. updateButtons turns that record into button states, so handlers must be registered
 * first, and the buttons reflect only the last resetSpans or startSpan.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;

import app.text.TextHelpers;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.HashMap;
import java.util.Map;

public class ComposerSpanTracker {

    protected static final TaggedLogger log;

    /**
     * Maps a type to the style object found or applied for it; a key being present is what makes
     * that type read as active.
     */
    private Map<Integer, Object> spanValues = new HashMap<>(4);

    private Map<Integer, SpanHandler> handlers = new HashMap<>(4);

    static {
        String simpleName = ComposerSpanTracker.class.getSimpleName();
        log = TextHelpers.newLogger(simpleName, "tag", simpleName, null);
    }

    public ComposerSpanTracker() {
    }

    /**
     * Registered handlers stay in place; only the recorded styles are dropped, so every type reads
     * inactive until the next resetSpans or startSpan.
     */
    public void clear() {
        spanValues.clear();
    }

    public void updateButtons(FormattingToolbarManager toolbarManager) {
        toolbarManager.boldButton.setActivated(isActive(1));
        toolbarManager.italicButton.setActivated(isActive(2));
        toolbarManager.underlineButton.setActivated(isActive(3));
        toolbarManager.highlightButton.setActivated(isActive(6));
    }

    protected boolean isActive(int type) {
        final boolean bret = spanValues.containsKey(type);
        return bret;
    }

    public void resetSpans(Spannable span, int start, int end) {

        try {
            // Swaps a reversed selection, so a range given as (10, 4) is searched as (4, 10).
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }

            // Cleared before querying so that a type whose handler now finds nothing reads
            // inactive. If a handler throws, the types checked before it stay recorded and the
            // rest stay absent.
            spanValues.clear();

            for (Map.Entry<Integer, SpanHandler> entry : handlers.entrySet()) {

                final SpanHandler handler = entry.getValue();

                final Object style = handler.findStyle(span, start, end);

                if (style != null) {
                    spanValues.put(entry.getKey(), style);
                }
            }
        } catch (Exception e) {
            TextHelpers.logError(e, TextHelpers.newBuilderWith("resetSpans::error="), log, e);
        }
    }

    public void registerSpan(SpanHandler handler, int spanType) {
        // Registering the same type again replaces its earlier handler.
        handlers.put(spanType, handler);
    }

    public void startSpan(int type, Spannable span, int spanStart, int spanEnd) {
        try {
            // SPAN_INCLUSIVE_INCLUSIVE lets text typed at either edge join the span. If no handler
            // is registered for type, the lookup yields null, the failure is only logged, and
            // spanValues is left unchanged.
            final Object result = handlers.get(type).applyStyle(span, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (result != null) {
                spanValues.put(type, result);
            }

        } catch (Exception e) {
            TextHelpers.logError(e, TextHelpers.newBuilderWith("startSpan::error="), log, e);
        }
    }

}
