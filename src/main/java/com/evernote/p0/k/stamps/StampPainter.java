/*
 * Draws a stamp onto an Android Canvas. drawStamp maps the stamp name to a shape and an opaque
 * ARGB color, may ring the bounds in the selection color, then translates to the center of
 * renderBounds. It draws the text label before the circle layers so the circle covers the label's
 * inner end. stamp.renderTextOnRight() picks drawTextRight or drawTextLeft, which measure text
 * through setupTextPaint and paint a pill-shaped bubblePath under white text. textBounds,
 * arcBounds, bubblePath and color are reused across calls, and drawStamp is synchronized.
 */
package com.evernote.p0.k.stamps;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.evernote.stamps.StampRenderer;
import com.evernote.skitchkit.graphics.ScaledPaint;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.render.effects.OutlineRenderer;
import com.evernote.skitchkit.views.render.effects.ShadowStyle;
import com.obnevio.voicenote.R;

/**
 * Draws stamps on a canvas.
 */
public class StampPainter implements StampRenderer {

  private static final int STAMP_COLOR_APPROVED = 0xFF00B950;

  private static final int STAMP_COLOR_QUESTION = 0xFF367BD9;

  private static final int STAMP_COLOR_EXCLAIM = 0xFFFF8214;

  private static final int STAMP_COLOR_REJECTED = 0xFFED1E1E;

  private static final int STAMP_COLOR_PERFECT = 0xFFFF1E64;

  /**
   * Outlines are drawn only when both have been set to non-null values; otherwise that step is
   * skipped.
   */
  private ShadowStyle outlineEffect;
  private OutlineRenderer outlineRenderer;

  /**
   * Scratch state overwritten on each label draw and shared by drawTextRight and drawTextLeft.
   */
  private Rect textBounds = new Rect();

  private RectF arcBounds = new RectF();

  private Path bubblePath = new Path();

  private final Resources resources;

  /**
   * Selection ring color, read once from resources at construction.
   */
  private final int selectedColor;
  private CircleOutlineShape bubbleStyle = new CircleOutlineShape();
  private CircleShape shadowStyle = new CircleShape();
  private TailShape tailStyle = new TailShape();
  private CheckShape approvedStyle = new CheckShape();
  private QuestionShape questionStyle = new QuestionShape();
  private ExclaimShape exclaimStyle = new ExclaimShape();
  private RejectedShape rejectedStyle = new RejectedShape();
  private PerfectShape perfectStyle = new PerfectShape();
  private int color;

  public StampPainter(Resources resources) {
    new RectF();
    this.resources = resources;
    this.selectedColor = resources.getColor(R.color.selected_color);
  }

  /**
   * Outlines the scaled circle plus, when the stamp has a tail, the tail rotated to its angle and
   * scaled, as one path with width 4.01.
   */
  private void drawOutline(Canvas canvas, ScaledPaint paint, SkitchDomStamp stamp, float scale) {
    if (bubbleStyle == null) {
      return;
    }
    Path path = new Path(bubbleStyle.scalePath(bubbleStyle.getPath(), scale));
    Path tailPath;
    if (stamp.hasTail() && tailStyle != null) {
      tailPath = tailStyle.getRotatedPath(stamp.getTailAngleInDegrees());
      tailPath = tailStyle.scalePath(tailPath, scale);
      path.addPath(tailPath);
    }
    if (outlineRenderer != null && outlineEffect != null) {
      outlineRenderer.renderOutline(outlineEffect, canvas, paint, 4.01F, path);
    }
  }

  private int getStampColor(SkitchDomStamp stamp) {
    int color = 0;
    if (stamp.getStampName().equals("com.evernote.skitch.approved")) {
      color = STAMP_COLOR_APPROVED;
    } else if (stamp.getStampName().equals("com.evernote.skitch.question")) {
      color = STAMP_COLOR_QUESTION;
    } else if (stamp.getStampName().equals("com.evernote.skitch.exclaim")) {
      color = STAMP_COLOR_EXCLAIM;
    } else if (stamp.getStampName().equals("com.evernote.skitch.rejected")) {
      color = STAMP_COLOR_REJECTED;
    } else if (stamp.getStampName().equals("com.evernote.skitch.perfect")) {
      color = STAMP_COLOR_PERFECT;
    } else {
      color = 0;
    }
    return color;
  }

  private ViewShape getStampStyle(SkitchDomStamp stamp) {
    ViewShape stampShape;
    if (stamp.getStampName().equals("com.evernote.skitch.approved")) {
      stampShape = approvedStyle;
    } else if (stamp.getStampName().equals("com.evernote.skitch.question")) {
      stampShape = questionStyle;
    } else if (stamp.getStampName().equals("com.evernote.skitch.exclaim")) {
      stampShape = exclaimStyle;
    } else if (stamp.getStampName().equals("com.evernote.skitch.rejected")) {
      stampShape = rejectedStyle;
    } else if (stamp.getStampName().equals("com.evernote.skitch.perfect")) {
      stampShape = perfectStyle;
    } else {
      stampShape = null;
    }
    return stampShape;
  }

  /**
   * Builds a 20 × scale sans-serif fill paint and measures the text into textBounds; callers must
   * already have checked the text is not null.
   */
  private void setupTextPaint(SkitchDomStamp stamp, ScaledPaint paint, float scale) {
    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(Typeface.SANS_SERIF);
    paint.setTextSize(20f * scale);
    paint.getTextBounds(stamp.getText(), 0, stamp.getText().length(), textBounds);
  }

  private void drawLabel(String text, float x, ScaledPaint paint, Canvas canvas) {
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(Typeface.SANS_SERIF);

    // A baseline one third of the text size below the translated center keeps the text about
    // centered; at text size 20 that is 6.67.
    canvas.drawText(text, x, paint.getTextSize() / 3, paint);
  }

  private void drawTextRight(SkitchDomStamp stamp, Canvas canvas, ScaledPaint paint, float scale, boolean debugTextDirection) {
    String text = stamp.getText();
    if (text == null) {
      return;
    }

    setupTextPaint(stamp, paint, scale);

    final float MARGIN = 14f * scale;
    float left, right;

    // The matrix multiplies both values by scale: the bubble starts 21.63 × scale right of center
    // and spans ±16.15 × scale vertically.
    float[] points = new float[]{21.63f, 16.15f};
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);
    matrix.mapPoints(points);
    left = points[0];
    // At scale 1 with text 60 wide: left 21.63, right 95.63, and the cap's arc box runs from 80.63
    // to 110.63.
    right = left + (float) textBounds.width() + MARGIN;
    float tailOffet = 15.0f * scale;
    float top = -points[1];
    float bottom = points[1];

    arcBounds.set(right - tailOffet, top, right + tailOffet, bottom);

    bubblePath.reset();
    bubblePath.moveTo(left, -points[1]);
    bubblePath.lineTo(right, -points[1]);
    // Starting at the top (-90) and sweeping 180 degrees clockwise through the right side rounds
    // the right end with a half-ellipse 30 × scale wide.
    bubblePath.arcTo(arcBounds, -90, 180);
    bubblePath.lineTo(left, points[1]);
    bubblePath.close();

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4f);
    paint.setColor(0xF2FFFFFF);
    // The renderer gets its own copy of the paint, so any change it makes stays off the stroke and
    // fill that follow.
    if (outlineRenderer != null && outlineEffect != null) {
      outlineRenderer.renderOutline(outlineEffect, canvas, new Paint(paint), 4.01F, bubblePath);
    }
    canvas.drawPath(bubblePath, paint);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xCC000000);
    canvas.drawPath(bubblePath, paint);

    // The text starts MARGIN inside the left edge and, being textBounds wide, ends at right, where
    // the rounded cap begins.
    drawLabel(text, left + MARGIN, paint, canvas);

    if (debugTextDirection) {
      SkitchDomText.TextDirection direction = SkitchDomText.TextDirection.getDirectionFromText(stamp.getText());
      if (direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {

      }

    }
  }

  private void drawTextLeft(SkitchDomStamp stamp, Canvas canvas, ScaledPaint paint, float scale, boolean debugTextDirection) {
    String text = stamp.getText();
    if (text == null) {
      return;
    }

    setupTextPaint(stamp, paint, scale);

    float left, right;
    // Mirror layout anchored 19.63 × scale left of center: at scale 1 with text 60 wide, left is
    // -93.63 and the arc box spans -108.63 to -78.63.
    float[] points = new float[]{-19.63f, 16.15f};
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);
    matrix.mapPoints(points);
    final float MARGIN = 14f * scale;
    float tailOffet = scale * 15.0f;
    right = points[0];
    left = right - textBounds.width() - MARGIN;
    float top = -points[1];
    float bottom = points[1];

    arcBounds.set(left - tailOffet, top, left + tailOffet, bottom);

    bubblePath.reset();

    bubblePath.moveTo(points[0], -points[1]);
    bubblePath.lineTo(left, -points[1]);
    // Starting at the top (270) and sweeping 180 degrees the other way passes through the left
    // side, rounding the left end.
    bubblePath.arcTo(arcBounds, 270, -180);
    bubblePath.lineTo(points[0], points[1]);

    bubblePath.close();

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4f);
    paint.setColor(0xF2FFFFFF);
    if (outlineRenderer != null && outlineEffect != null) {
      outlineRenderer.renderOutline(outlineEffect, canvas, new Paint(paint), 4.01F, bubblePath);
    }
    canvas.drawPath(bubblePath, paint);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xCC000000);
    canvas.drawPath(bubblePath, paint);
    // Here the text starts at left and ends MARGIN before the inner edge at points[0].
    drawLabel(text, points[0] - MARGIN - textBounds.width(), paint, canvas);
    if (debugTextDirection) {
      SkitchDomText.TextDirection direction = SkitchDomText.TextDirection.getDirectionFromText(stamp.getText());
      if (direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {

      }

    }

  }

  /**
   * Localized default label for each known stamp name; null for any other.
   */
  public String getStampDefaultText(SkitchDomStamp stamp) {
    if (stamp.getStampName().equals("com.evernote.skitch.approved"))

      return resources.getString(R.string.default_accept_stamp);
    else if (stamp.getStampName().equals("com.evernote.skitch.question"))

      return resources.getString(R.string.default_question_stamp);
    else if (stamp.getStampName().equals("com.evernote.skitch.exclaim"))

      return resources.getString(R.string.default_exclamation_stamp);
    else if (stamp.getStampName().equals("com.evernote.skitch.rejected"))

      return resources.getString(R.string.default_reject_stamp);
    else if (stamp.getStampName().equals("com.evernote.skitch.perfect"))

      return resources.getString(R.string.default_perfect_stamp);
    else
      return null;
  }

  /**
   * Leaves the caller's paint changed: anti-aliasing on, with style, color and stroke width as the
   * last layer set them.
   */
  public synchronized void drawStamp(Canvas canvas, ScaledPaint paint, SkitchDomStamp stamp, RectF renderBounds, boolean debugTextDirection,
      boolean isSelected) {
    color = getStampColor(stamp);
    StampShape stampShape = getStampStyle(stamp);
    if (stampShape == null) {
      return;
    }
    float scale = 1f * renderBounds.height() / 100f;

    paint.setAntiAlias(true);
    // The ring is an oval inscribed in renderBounds, drawn before the translation, so it uses
    // untranslated coordinates.
    if (isSelected) {
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(4);
      paint.setColor(selectedColor);
      canvas.drawArc(renderBounds, 0, 360, false, paint);
    }

    canvas.save();

    canvas.translate(renderBounds.centerX(), renderBounds.centerY());
    if (!TextUtils.isEmpty(stamp.getText())) {
      if (stamp.renderTextOnRight()) {
        drawTextRight(stamp, canvas, paint, scale, debugTextDirection);
      } else {
        drawTextLeft(stamp, canvas, paint, scale, debugTextDirection);
      }
    }

    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
    paint.clearShadowLayer();
    paint.setColor(0xF2FFFFFF);
    // Two passes of the 0xF2 near-white make the backing circle almost fully opaque, about 99.7%
    // coverage.
    shadowStyle.drawPath(canvas, paint, shadowStyle.getPath(), scale);

    shadowStyle.drawPath(canvas, paint, shadowStyle.getPath(), scale);
    drawOutline(canvas, paint, stamp, scale);

    // The tail's near-white stroke lies under the stamp-colored fill at the end, leaving a light
    // border.
    if (stamp.hasTail()) {
      paint.setStrokeWidth(scale * 4f);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(0xF2FFFFFF);
      tailStyle.drawPath(canvas, paint, tailStyle.getRotatedPath(stamp.getTailAngleInDegrees()), scale);
    }

    // The circle gets the same light border, then a stamp-colored fill, then the glyph in that
    // color on top.
    paint.setStrokeWidth(4f * scale);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xF2FFFFFF);
    bubbleStyle.drawPath(canvas, paint, bubbleStyle.getPath(), scale);

    paint.setColor(color);
    paint.clearShadowLayer();
    paint.setStyle(Paint.Style.FILL);
    bubbleStyle.drawPath(canvas, paint, bubbleStyle.getPath(), scale);

    paint.setColor(color);
    paint.clearShadowLayer();
    paint.setStyle(Paint.Style.FILL);
    stampShape.drawPath(canvas, paint, stampShape.getPath(), scale);

    if (stamp.hasTail()) {
      paint.setStyle(Paint.Style.FILL);
      tailStyle.drawPath(canvas, paint, tailStyle.getRotatedPath(stamp.getTailAngleInDegrees()), scale);
    }

    // Undoes the translation to the stamp center.
    canvas.restore();

  }

  public void setOutlineEffect(ShadowStyle outlineEffect) {
    this.outlineEffect = outlineEffect;
  }

  public void setOutlineRenderer(OutlineRenderer outlineRenderer) {
    this.outlineRenderer = outlineRenderer;
  }

}
