/*
 * Rounds the corners of the view by giving it an outline provider whose rounded rectangle covers
 * the whole view. Turning on clip-to-outline then cuts the background and children to that shape.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/** A FrameLayout with rounded corners that clip its background and children. */
public class RoundedFrameLayout extends FrameLayout {

    private static final float RADIUS_DP = 8f;

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 8 dp radius is converted to pixels once, at construction; at density 3 it is 24 px.
        final float radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The view's size is read on each outline request, so the rounded rectangle
                // follows the current size.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
