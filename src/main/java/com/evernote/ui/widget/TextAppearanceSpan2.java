package com.evernote.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import app.text.TextHelpers;
import ui.styleable.StyleableIds;

/**
 * A span similar to {@link android.text.style.TextAppearanceSpan} that applies the colors, size
 * and style of a text appearance resource.
 *
 */

public class TextAppearanceSpan2 extends MetricAffectingSpan {

    static {
      String simpleName = TextAppearanceSpan2.class.getSimpleName();
      TextHelpers.createTaggedLogger(simpleName, "tag", simpleName, null);
    }

    private final String fontFamily;
    private final int style;
    private int textSize;
    private final ColorStateList textColor;
    private final ColorStateList linkTextColor;

    public TextAppearanceSpan2(Context context, int appearance) {
      TypedArray ta = context.obtainStyledAttributes(appearance, StyleableIds.TextAppearanceAttrs);
      ColorStateList textColor = ta.getColorStateList(2);
      ColorStateList textColorLink = ta.getColorStateList(3);
      // A size of -1 means none was given, and updateMeasureState then leaves the paint's size
      // alone.
      int textSize = ta.getDimensionPixelSize(0, -1);
      int styleIndex = ta.getInt(1, 0);
      // The family is always "sans", so every use of this span creates a sans typeface.
      String family = "sans";

      ta.recycle();

      this.textColor = textColor;
      linkTextColor = textColorLink;
      this.textSize = textSize;
      this.style = styleIndex;
      this.fontFamily = family;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      // update the text properties
      updateMeasureState(ds);

      // update colors
      if (textColor != null) {
        ds.setColor(textColor.getColorForState(ds.drawableState, 0));
      }

      if (linkTextColor != null) {
        ds.linkColor = linkTextColor.getColorForState(ds.drawableState, 0);
      }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void updateMeasureState(TextPaint ds) {
      Typeface tf = ds.getTypeface();
      int oldStyle = tf != null
        ? tf.getStyle()
        : 0;

      // only touch the typeface when a font family or a style is requested
      if (fontFamily != null || style != 0) {
        // bitwise or to join all the styles together
        int want = oldStyle | style;

        // determine the typeface to use based on the font family
        if (fontFamily != null) {
          tf = Typeface.create(fontFamily, want);
        } else if (tf == null) {
          tf = Typeface.defaultFromStyle(want);
        } else {
          tf = Typeface.create(tf, want);
        }

        // styles the chosen typeface cannot render itself have to be faked
        int fake = want & ~tf.getStyle();

        // apply bold style if necessary
        if ((fake & Typeface.BOLD) != 0) {
          ds.setFakeBoldText(true);
        }

        // apply italic if necessary
        if ((fake & Typeface.ITALIC) != 0) {
          ds.setTextSkewX(-0.25f);
        }

        // apply the typeface that we built
        ds.setTypeface(tf);
      }

      // apply the text size
      if (textSize > 0) {
        ds.setTextSize(textSize);
      }
    }

  }
