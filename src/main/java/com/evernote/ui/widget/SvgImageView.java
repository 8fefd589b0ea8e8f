/*
 * Adds setRawResourceId, which hands this view, the raw resource id and the context to
 * SvgImageLoader to load and show the image. The constructors pass straight through to
 * AppCompatImageView.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evernote.util.SvgImageLoader;

/** An image view that shows an SVG from the raw resources. */
public class SvgImageView extends AppCompatImageView {

    public SvgImageView(Context context) {
        super(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRawResourceId(int rawResourceId) {
        SvgImageLoader.loadSvgIntoView(this, rawResourceId, getContext());
    }
}
