package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.text.TextHelpers;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;

/**
 * Class that draws a progress ring similar to the standard indeterminate progress spinner.
 *
 */

public class ProgressRing {

  private static final TaggedLogger LOG = TextHelpers.createWithMarker(ProgressRing.class.getSimpleName(), "tag", ProgressRing.class.getSimpleName(), null);


  private final View view;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();

  private int angle;
  private boolean animating;


  /**
   * Constructor.
   *
   * @param view The view that will render the progress ring. It should be configured with a
   *             uniform padding; otherwise a default padding is used.
   */

  public ProgressRing(View view) {
    this.view = view;
    // A view not yet laid out has width and height 0, so updateBounds must be called again once
    // the size is known.
    updateBounds(this.view.getWidth(), this.view.getHeight());

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(DeviceHelper.dpToPixels(2.0f));
  }

  /**
   * Draws the ring. This method must be called from the hosting view's
   * {@link View#draw(android.graphics.Canvas)} method, or perhaps some of its children's draw
   * methods if it is a container view.
   *
   * @param canvas The canvas to draw the surface on.
   */

  public void draw(Canvas canvas) {
    // When stopped it draws nothing and schedules no more frames.
    if (animating == false) {
      return;
    }

    paint.setColor(Color.WHITE);
    canvas.drawOval(bounds, paint);

    // The angle runs from 0 to 718 in steps. Halving it gives a start of 0 to 359 degrees, and the
    // sweep is (angle+20)/2. The -90 starts the arc at 12 o'clock.
    int start = (int) (angle / 2);
    int end = (int) ((angle + 20) / 2);
    paint.setColor(0xff2dbe60);
    canvas.drawArc(bounds, start - 90, end, false, paint);

    // calculate the next angle
    int offset = (angle < 540) ? 6 : ((angle < 630) ? 4 : 2);
    int nextAngle = ((angle + offset) < 720) ? (angle + offset) : 0;
    angle = nextAngle;

    // Each draw asks for the next frame, which keeps the animation running until stop().
    view.postInvalidate();
  }

  /**
   * Call whenever the view size changes so the progress ring's size stays in proportion.
   *
   * @param w The new width.
   * @param h The new height.
   */

  public void updateBounds(int w, int h) {
    float stroke;
    if (DeviceHelper.hasUniformPadding(view) == false) {
      LOG.warn("onSizeChanged - padding is not uniform for mView; using default padding", null);
      stroke = DeviceHelper.dpToPixels(1.0f);
    } else {
      // The top padding doubles as the inset, so the ring is inset by the same amount on every
      // side.
      stroke = view.getPaddingTop();
    }

    bounds.left = stroke;
    bounds.top = stroke;
    bounds.right = (w - stroke);
    bounds.bottom = (h - stroke);
  }

  /**
   * Starts the progress ring animation.
   */
  public void start() {
    animating = true;
    angle = 0;
    view.postInvalidate();
  }

  /**
   * Stops the progress ring animation.
   */
  public void stop() {
    animating = false;
    view.postInvalidate();
  }

}
