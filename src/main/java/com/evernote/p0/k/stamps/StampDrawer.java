/*
 * Renders a stamp into iText PDF content. drawStamp picks an outline shape and an opaque ARGB
 * color from the stamp name. When the stamp has text, drawStampText measures the label, builds a
 * rounded bubble outline beside the circle in bubbleShape, has drawShadow paint it, and writes
 * white text over it. drawStamp then translates to the center of renderBounds and stacks the
 * circle layers, glyph and optional tail, all scaled by renderBounds.height() / 100. The color,
 * textColor, bounds and bubbleShape fields are overwritten on every call.
 */
package com.evernote.p0.k.stamps;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.render.pdf.FontLookupException;
import com.evernote.skitchkit.views.render.pdf.PathSegments;
import com.evernote.skitchkit.views.render.pdf.PdfFontLoader;
import com.evernote.skitchkit.views.render.pdf.PdfStyleWriter;

import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;

/**
 * Writes stamps into PDF content.
 */
public class StampDrawer {

  /**
   * Opaque ARGB values, one per recognized stamp name; drawStamp turns the chosen one into
   * textColor for the circle, glyph and tail fills.
   */
  private static final int STAMP_COLOR_APPROVED = 0xFF00B950;
  private static final int STAMP_COLOR_QUESTION = 0xFF367BD9;
  private static final int STAMP_COLOR_EXCLAIM = 0xFFFF8214;
  private static final int STAMP_COLOR_REJECTED = 0xFFED1E1E;
  private static final int STAMP_COLOR_PERFECT = 0xFFFF1E64;
  /**
   * Per-call state: color is the ARGB int chosen from the stamp name and textColor its BaseColor,
   * both replaced at the start of each drawStamp.
   */
  private int color;
  private BaseColor textColor;
  private Rect textBounds = new Rect();
  /**
   * Rectangle of the label bubble's body, set by drawStampText; separate from that method's
   * stampBounds parameter, which receives renderBounds.
   */
  private RectF stampBounds = new RectF();
  private RectF arcBounds = new RectF();
  /**
   * Label outline rebuilt by drawStampText and read by drawShadow, so it must be built before
   * drawShadow runs.
   */
  private PathSegments bubbleShape = new PathSegments();
  private CircleOutlineShape bubbleStyle = new CircleOutlineShape();
  private CircleShape shadowStyle = new CircleShape();
  private TailShape tailStyle = new TailShape();
  private CheckShape approvedStyle = new CheckShape();
  private QuestionShape questionStyle = new QuestionShape();
  private ExclaimShape exclaimStyle = new ExclaimShape();
  private RejectedShape rejectedStyle = new RejectedShape();
  private PerfectShape perfectStyle = new PerfectShape();
  private PdfFontLoader textShape = new PdfFontLoader();

  private PdfStyleWriter outlineStyle = new PdfStyleWriter();

  public StampDrawer(Resources res) {
  }

  /**
   * Paints whatever bubble is in bubbleShape: first a shadow from an Android Path copy, then the
   * same outline filled with translucent black and stroked 2 units wide in near-opaque white at
   * 0.9 alpha.
   */
  private void drawShadow(PdfContentByte canvas) {
    Path bbp;
    bbp = new Path(bubbleShape.toPath());
    perfectStyle.drawShadow(canvas, bbp, 1f);

    // Save and restore keep the alpha, colors and line width from reaching the text and circle
    // drawn afterwards.
    canvas.saveState();
    outlineStyle.setAlpha(canvas, 0.9f);
    canvas.setColorFill(new BaseColor(0xCC000000));
    canvas.setColorStroke(new BaseColor(0xF2FFFFFF));
    canvas.setLineWidth(2.0f);
    perfectStyle.drawSegments(canvas, bubbleShape, 1f);
    canvas.fillStroke();
    canvas.restoreState();
  }

  /**
   * Returns without drawing when the text is null; font and layout exceptions propagate to
   * drawStamp, which prints them.
   */
  private void drawStampText(SkitchDomStamp stamp, RectF stampBounds, PdfContentByte canvas, float scale, float placedScale) throws Exception {
    String text = stamp.getText();
    if (text == null) {
      return;
    }

    // Metrics are defined for a 100-unit stamp and multiplied by scale; at scale 1.5 the bubble
    // radius is 30 and the tail overlap 39.
    final float BUBBLE_RADIUS = 20f * scale;
    final float MARGIN = 6.65f * scale;
    final float INTERMARGIN = 6.65f * scale;
    final float TAIL_TOTAL_WIDTH = 52f * scale;
    final float TAIL_OVERLAP = TAIL_TOTAL_WIDTH / 2.0f;
    boolean bRightToLeft = true;

    float x;
    float y;
    float left;
    float right;
    float tailOffet;
    float top;
    float bottom;
    float fontSize;
    float centerY = stampBounds.centerY();
    // left and right first serve only to derive top and bottom, the band centerY ± BUBBLE_RADIUS;
    // both are reassigned once the text side is known.
    x = centerY;
    left = x - BUBBLE_RADIUS;
    top = left;
    right = x + BUBBLE_RADIUS;
    bottom = right;
    // The band is 2 × BUBBLE_RADIUS tall, so the font size is that height times 0.55 rounded up,
    // e.g. 22 at scale 1.
    fontSize = (float) Math.ceil((bottom - top) * 0.55f);

    try {
      textShape.findFont(text);
    } catch (FontLookupException ex) {
      // Create the built-in Helvetica-Bold font when no font was found for the text.
      BaseFont.createFont("Helvetica-Bold", "Cp1252", false);
    }

    Phrase tl = textShape.layoutText(text, false);

    // Measure the label text.
    float textWidth = 0;
    // Sums each chunk's advance width in its own base font at fontSize; the same widths advance x
    // when drawing, so the bubble fits the printed text.
    for (Chunk t : tl.getChunks()) {
      String chunk = t.getContent();
      textWidth += t.getFont().getBaseFont().getWidthPoint(chunk, fontSize);
    }
    // Only width() is read later: the summed width truncated to an int, so 87.6 becomes 87.
    textBounds.set(0, (int) fontSize, (int) textWidth, 0);

    // Put the text on the left when the tail points to the right.
    int tailAngle;
    if (stamp.hasTail()) {
      // Normalizes angles above -360 into 0..359, e.g. -30 becomes 330; a tail within 45 degrees
      // of 0 puts the text on the left, while any other angle or no tail keeps it on the right.
      tailAngle = (stamp.getTailAngleInDegrees() + 360) % 360;
      bRightToLeft = !(tailAngle >= 315 || tailAngle <= 45);
    }
    // With scale 1, centerX 200 and text width 80, the right-hand case gives a bubble from 220 to
    // 300 with text starting at 232.65; the left-hand case gives 93.35 to 173.35 with text at
    // 86.7.
    if (bRightToLeft) {
      left = stampBounds.centerX() + BUBBLE_RADIUS;
      x = stampBounds.centerX() + TAIL_OVERLAP + INTERMARGIN;
    }
    else {
      left = stampBounds.centerX() - BUBBLE_RADIUS - MARGIN - textBounds.width();
      x = left - INTERMARGIN;
    }
    right = left + textBounds.width();
    this.stampBounds.set(left, top, right, bottom);

    if (bRightToLeft) {
      // The cubic's control points sit 2 × tailOffet (34 × scale) past the right edge at the top
      // and bottom y, so the cap bulges right from top-right to bottom-right.
      tailOffet = 34f * scale / 2f;

      arcBounds.set(this.stampBounds.right - tailOffet, this.stampBounds.top, this.stampBounds.right + tailOffet, this.stampBounds.bottom);
      bubbleShape.reset();
      bubbleShape.moveTo(this.stampBounds.left, this.stampBounds.top);
      bubbleShape.lineTo(this.stampBounds.right, this.stampBounds.top);
      bubbleShape.cubicTo(arcBounds.right + tailOffet, arcBounds.centerY() - (arcBounds.centerY() - arcBounds.top),
          arcBounds.right + tailOffet, arcBounds.centerY() - arcBounds.top + arcBounds.centerY(), this.stampBounds.right,
          this.stampBounds.bottom);
      bubbleShape.lineTo(this.stampBounds.left, this.stampBounds.bottom);
      bubbleShape.close();
      drawShadow(canvas);

    }
    else {
      // Mirror case: the flat end lies tailOffet past the right edge and the cap bulges 34 × scale
      // left of the left edge.
      tailOffet = 34f * scale / 2f;

      arcBounds.set(this.stampBounds.left - tailOffet, this.stampBounds.top, this.stampBounds.left + tailOffet, this.stampBounds.bottom);
      bubbleShape.reset();
      bubbleShape.moveTo((this.stampBounds.right + tailOffet), this.stampBounds.top);
      bubbleShape.lineTo(this.stampBounds.left, this.stampBounds.top);
      bubbleShape.cubicTo(arcBounds.left - tailOffet, arcBounds.centerY() - (arcBounds.centerY() - arcBounds.top),
          arcBounds.left - tailOffet, arcBounds.centerY() - arcBounds.top + arcBounds.centerY(), this.stampBounds.left,
          this.stampBounds.bottom);
      bubbleShape.lineTo((this.stampBounds.right + tailOffet), this.stampBounds.bottom);

      bubbleShape.close();
      drawShadow(canvas);
    }

    // The baseline sits a quarter of the font size below center so the glyphs look vertically
    // centered; with fontSize 22 that is centerY + 5.5.
    y = centerY + fontSize / 4f;

    canvas.saveState();
    canvas.beginText();

    canvas.setLineWidth((float) fontSize);
    canvas.setLineJoin(1);
    canvas.setLineCap(1);
    canvas.setColorStroke(new BaseColor(0xFFFFFFFF));
    canvas.setColorFill(new BaseColor(0xFFFFFFFF));
    canvas.setTextRenderingMode(0);
    // Together these map (x, Y) to (x, placedScale - Y), so drawing at placedScale - y puts the
    // baseline back at y while flipping the glyphs vertically relative to the incoming
    // coordinates.
    canvas.transform(AffineTransform.getTranslateInstance((double) 0, (double) placedScale));
    canvas.transform(AffineTransform.getScaleInstance((double) 1.0, (double) -1.0));
    for (Chunk t : tl.getChunks()) {
      String chunk = t.getContent();
      canvas.setFontAndSize(t.getFont().getBaseFont(), fontSize);
      float width = t.getFont().getBaseFont().getWidthPoint(chunk, fontSize);
      canvas.showTextAligned(0, chunk, x,
          placedScale - y, 0);

      x += width;
    }

    canvas.endText();
    canvas.restoreState();
  }

  /**
   * Unknown stamp names return before anything is drawn, label included. Text goes first so the
   * circle covers the bubble's inner end, and a text failure is printed while the stamp still
   * draws.
   */
  public void drawStamp(PdfContentByte canvas, SkitchDomStamp theStamp, RectF renderBounds, float placedScale) {
    StampShape stampShape;
    if (theStamp.getStampName().equals("com.evernote.skitch.approved")) {
      stampShape = approvedStyle;
    }
    else if (theStamp.getStampName().equals("com.evernote.skitch.question")) {
      stampShape = questionStyle;
    }
    else if (theStamp.getStampName().equals("com.evernote.skitch.exclaim")) {
      stampShape = exclaimStyle;
    }
    else if (theStamp.getStampName().equals("com.evernote.skitch.rejected")) {
      stampShape = rejectedStyle;
    }
    else if (theStamp.getStampName().equals("com.evernote.skitch.perfect")) {
      stampShape = perfectStyle;
    }
    else {
      stampShape = null;
    }

    if (stampShape == null) {
      return;
    }

    EnumerablePath stampPath = stampShape.getShape();

    if (theStamp.getStampName().equals("com.evernote.skitch.approved")) {
      color = STAMP_COLOR_APPROVED;
    }
    else if (theStamp.getStampName().equals("com.evernote.skitch.question")) {
      color = STAMP_COLOR_QUESTION;
    }
    else if (theStamp.getStampName().equals("com.evernote.skitch.exclaim")) {
      color = STAMP_COLOR_EXCLAIM;
    }
    else if (theStamp.getStampName().equals("com.evernote.skitch.rejected")) {
      color = STAMP_COLOR_REJECTED;
    }
    else if (theStamp.getStampName().equals("com.evernote.skitch.perfect")) {
      color = STAMP_COLOR_PERFECT;
    }
    else {
      color = 0;
    }

    textColor = new BaseColor(color);
    // A 64-unit tall renderBounds gives scale 0.64.
    float scale = 1f * renderBounds.height() / 100f;
    if (!TextUtils.isEmpty(theStamp.getText())) {
      try {
        drawStampText(theStamp, renderBounds, canvas, scale, placedScale);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // This outer state is restored at the very end; join and cap 1 are round, and the translation
    // centers shape coordinates on renderBounds.
    canvas.saveState();

    canvas.setLineWidth(2f);
    canvas.setLineJoin(1);
    canvas.setLineCap(1);
    canvas.transform(AffineTransform.getTranslateInstance(renderBounds.centerX(), renderBounds.centerY()));
    canvas.setColorStroke(textColor);
    canvas.setColorFill(textColor);

    // The inner save limits the 0.9 alpha to the near-white backing circle.
    canvas.saveState();
    outlineStyle.setAlpha(canvas, 0.9f);

    shadowStyle.drawLayered(canvas, new BaseColor(0xF2FFFFFF), scale);
    canvas.restoreState();
    // The shadow path joins the circle with the rotated tail so the shadow follows both.
    Path path = new Path(bubbleStyle.getPath());

    if (theStamp.hasTail()) {

      Path tailPath = tailStyle.getRotatedPath(theStamp.getTailAngleInDegrees());
      path.addPath(tailPath);
    }
    bubbleStyle.drawShadow(canvas, path, scale);

    // A near-white 4 × scale stroke under the later colored fill leaves a light border around the
    // tail.
    if (theStamp.hasTail()) {
      canvas.saveState();
      tailStyle.drawSegments(canvas, tailStyle.getRotatedShape(theStamp.getTailAngleInDegrees()), scale);
      canvas.setLineWidth(4f * scale);
      canvas.setColorFill(new BaseColor(0xF2FFFFFF));
      canvas.setColorStroke(new BaseColor(0xF2FFFFFF));
      canvas.stroke();
      canvas.restoreState();
    }

    // Remaining layers go bottom to top: highlight, stamp-colored circle, the glyph parsed into
    // PathSegments and filled, then the tail filled in the stamp color.
    bubbleStyle.drawHighlight(canvas, scale);
    bubbleStyle.drawWithPaint(canvas, textColor, scale);
    canvas.saveState();
    PathSegments temp = new PathSegments();
    temp.parse(stampPath.toString());
    canvas.setColorFill(textColor);
    canvas.setColorStroke(textColor);
    stampShape.drawSegments(canvas, temp, scale);
    canvas.fill();
    canvas.restoreState();

    if (theStamp.hasTail()) {
      canvas.saveState();
      tailStyle.drawSegments(canvas, tailStyle.getRotatedShape(theStamp.getTailAngleInDegrees()), scale);
      canvas.setColorFill(textColor);
      canvas.setColorStroke(textColor);
      canvas.fill();
      canvas.restoreState();
    }

    canvas.restoreState();
  }

}
