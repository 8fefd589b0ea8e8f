/*
 * A Spinner that lets callers set the drop-down gravity by reaching the popup that Spinner keeps
 * in a private field. The popup is looked up once per construction; if the lookup fails, gravity
 * requests are silently ignored.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ErrorReporter;

import java.lang.reflect.Field;

public class ENSpinner extends Spinner {

    protected static final TaggedLogger logger = TaggedLogger.forClass(ENSpinner.class);
    private ListPopupWindow popup;
    
    public ENSpinner(Context context) {
        super(context);
        initPopup(context, null);
    }
    
    public ENSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPopup(context, attrs);
    }
    
    public ENSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPopup(context, attrs);
    }

    /**
     * Any failure is caught and logged, leaving popup null. This includes a missing field or a
     * popup of another type that fails the cast.
     */
    protected void initPopup(Context context, AttributeSet attrs) {
        // the popup is a private field of Spinner, so it is read by reflection
        try {
            Field popupField = Spinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            popup = (ListPopupWindow) popupField.get(this);
        } catch (Throwable t) {
            logger.warn("Can't get mPopup", null);
        }
    }
    
    public void setDropDownGravity(int gravity) {
        // popup is null when the reflective lookup failed, which makes this call a no-op.
        if (popup != null) {
            ErrorReporter.check();
            popup.setDropDownGravity(gravity);
        }
    }
}
