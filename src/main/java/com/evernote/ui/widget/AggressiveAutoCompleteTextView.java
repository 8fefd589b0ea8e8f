/*
 * An autocomplete field whose suggestion threshold is a plain character count set by the caller.
 * When it gains focus while empty, it rewrites its text through a path that bypasses its text
 * watchers.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.text.TextHelpers;
import com.evernote.logging.tagged.TaggedLogger;

public class AggressiveAutoCompleteTextView extends EvernoteAutoCompleteTextView
{
    private int minCharCount = 0;
    
    protected static final TaggedLogger logger = TextHelpers.createWithMarker(AggressiveAutoCompleteTextView.class.getSimpleName(), "tag",AggressiveAutoCompleteTextView.class.getSimpleName(), null);

    public AggressiveAutoCompleteTextView(Context context) {
        super(context);
    }
    
    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * With the default minCharCount of 0, any text, even empty text, is enough to filter. After
     * setMinimumCharCountForSuggestions(3), "ab" gives false and "abc" gives true.
     */
    public boolean enoughToFilter() {
        return getText().length() >= minCharCount;
    }
    
    /**
     * When focus is gained with empty text, sets the text to a space and back to empty
     * without notifying the text watchers.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused == true && getText().length() == 0) {
            logger.debug("$$$$$$$$$$ setText(): onFocusChanged() set to empty", null);
            // Neither write reaches the text watchers, so listeners see no change and the field
            // ends up empty, as it was before.
            setTextWithoutTriggeringTextChangedListeners(" ");
            setTextWithoutTriggeringTextChangedListeners("");
        }
    }
    
    public void setMinimumCharCountForSuggestions(int minCharCount) {
        this.minCharCount = minCharCount;
    }
}
