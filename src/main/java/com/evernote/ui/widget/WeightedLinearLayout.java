package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import ui.styleable.StyleableIds;

/**
 * The sole purpose of this class is to add support for percentage-based width and height, a missing
 * feature in standard linear layouts.
 *
 */

public class WeightedLinearLayout extends LinearLayout {

  /**
   * Optional hook that can take over touch handling for this layout and its children.
   */
  interface TouchInterceptor {
    boolean handleTouch(MotionEvent ev);
  }


  private TouchInterceptor touchInterceptor = null;
  private float widthFactorPortrait;
  private float widthFactorLandscape;
  private float maxWidthFactorPortrait;
  private float maxWidthFactorLandscape;
  private float heightFactorPortrait;
  private float heightFactorLandscape;
  private float maxHeightFactorPortrait;
  private float maxHeightFactorLandscape;

  public WeightedLinearLayout(Context context) {
    super(context);
  }

  public WeightedLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.WeightedLinearLayoutAttrs);

    // Each factor defaults to 0, which turns that rule off. The styleable indices are not in
    // declaration order, so check them against the attribute array before editing.
    this.widthFactorLandscape = a.getFloat(
      3,
      0.0f);

    this.widthFactorPortrait = a.getFloat(
      7,
      0.0f);

    this.maxWidthFactorLandscape = a.getFloat(
      2,
      0.0f);

    this.maxWidthFactorPortrait = a.getFloat(
      6,
      0.0f);

    this.heightFactorLandscape = a.getFloat(
      1,
      0.0f);

    this.heightFactorPortrait = a.getFloat(
      5,
      0.0f);

    this.maxHeightFactorLandscape = a.getFloat(
      0,
      0.0f);

    this.maxHeightFactorPortrait = a.getFloat(
      4,
      0.0f);

    a.recycle();
  }

  /**
   * Sets a {@link TouchInterceptor} that will be used to handle all child motion event
   * notifications. See {@link #onTouchEvent(MotionEvent)} for details on how the touch event will
   * be handled.
   *
   * @param touchInterceptor The interceptor to use, or null to restore the default handling.
   */
  public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
    this.touchInterceptor = touchInterceptor;
  }

  /**
   * Overridden so we can handle all motion event notifications.
   *
   * @param ev The motion event.
   *
   * @return True if the event was handled, false otherwise.
   */

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // With no interceptor, touches are never intercepted and go to the children as usual.
    return touchInterceptor != null
      ? touchInterceptor.handleTouch(ev)
      : false;
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;

    // Orientation comes from the display size, not the view size, and a square display counts as
    // landscape.
    boolean isPortrait = (width < height);

    int wMode = MeasureSpec.getMode(widthMeasureSpec);
    int hMode = MeasureSpec.getMode(heightMeasureSpec);

    boolean applyOverrideSize = false;
    int wSpec;
    int hSpec;

    // apply the original measure spec to get the actual width and height
    // so that we don't modify the result if they were explicitly set
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // This is the size the first measure pass produced with the parent's own specs.
    int actualW = getMeasuredWidth();
    int actualH = getMeasuredHeight();

    // setup initial width spec based on actual result
    wSpec = MeasureSpec.makeMeasureSpec(actualW, MeasureSpec.EXACTLY);

    final float widthFactor;
    final float maxWidthFactor;
    if (isPortrait) {
      // portrait
      widthFactor = widthFactorPortrait;
      maxWidthFactor = maxWidthFactorPortrait;
    } else {
      // landscape
      widthFactor = widthFactorLandscape;
      maxWidthFactor = maxWidthFactorLandscape;
    }

    // Factors apply only when the parent allows any size up to a limit. EXACTLY and UNSPECIFIED
    // specs keep the first result. For example, a 1080 px wide display with factor 0.5 gives a
    // minimum of 540 px.
    if (wMode == MeasureSpec.AT_MOST) {
      // The value is truncated toward zero, and it may exceed the parent's AT_MOST limit.
      int factoredW = (int) (width * widthFactor);
      int maxFactoredW = (int) (width * maxWidthFactor);

      // The minimum is checked first, so if both rules could apply, the max factor is ignored.
      if (widthFactor > 0f && actualW < factoredW) {
        wSpec = MeasureSpec.makeMeasureSpec(factoredW, MeasureSpec.EXACTLY);
        applyOverrideSize = true;
      } else if (maxWidthFactor > 0.0f && actualW > maxFactoredW) {
        wSpec = MeasureSpec.makeMeasureSpec(maxFactoredW, MeasureSpec.EXACTLY);
        applyOverrideSize = true;
      }
    }

    // setup initial height spec based on actual result
    hSpec = MeasureSpec.makeMeasureSpec(actualH, MeasureSpec.EXACTLY);

    final float heightFactor;
    final float maxHeightFactor;
    if (isPortrait) {
      // portrait
      heightFactor = heightFactorPortrait;
      maxHeightFactor = maxHeightFactorPortrait;
    } else {
      // landscape
      heightFactor = heightFactorLandscape;
      maxHeightFactor = maxHeightFactorLandscape;
    }

    if (hMode == MeasureSpec.AT_MOST) {
      // Heights follow the same rules as widths but use the display height.
      int factoredH = (int) (height * heightFactor);
      int maxFactoredH = (int) (height * maxHeightFactor);

      if (heightFactor > 0f && actualH < factoredH) {
        hSpec = MeasureSpec.makeMeasureSpec(factoredH, MeasureSpec.EXACTLY);
        applyOverrideSize = true;
      } else if (maxHeightFactor > 0.0f && actualH > maxFactoredH) {
        hSpec = MeasureSpec.makeMeasureSpec(maxFactoredH, MeasureSpec.EXACTLY);
        applyOverrideSize = true;
      }
    }

    // A second pass runs only when a factor changed a dimension, so the other dimension keeps its
    // first-pass size through its EXACTLY spec.
    if (applyOverrideSize) {
      super.onMeasure(wSpec, hSpec);
    }
  }


  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // An interceptor fully replaces the default touch handling, including its return value.
    return touchInterceptor != null
      ? touchInterceptor.handleTouch(ev)
      : super.onTouchEvent(ev);
  }

}
