package com.evernote.skitchkit.views.render.text.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evernote.skitchkit.graphics.ScaledPaint;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.render.effects.ShadowStyle;

/**
 * Draws a text node line by line from its top-left point, with the paint's (already scaled) text
 * size. Lines are 1.2 model units plus the font size apart, the first baseline one such step
 * below the top, as in the PDF export. Bubble text is outlined in its stroke colour under the
 * fill; paragraph text is filled only; label text belongs to its stamp, which draws it.
 */
public class TextRenderer {
    private final SkitchDomText.TextStyle style;
    private ShadowStyle shadowStyle;
    private boolean shadowEnabled;

    public TextRenderer(SkitchDomText.TextStyle style) {
        this.style = style;
    }

    public void setShadow(ShadowStyle shadowStyle, boolean enabled) {
        this.shadowStyle = shadowStyle;
        this.shadowEnabled = enabled;
    }

    public void draw(SkitchDomText text, float[] topLeft, ScaledPaint paint, Canvas canvas) {
        if (style == SkitchDomText.TextStyle.LABEL_TEXT || text.getText() == null) {
            return;
        }
        String[] lines = text.getText().split("\n", -1);
        float fontSize = text.getFont() != null ? text.getFont().getSize() : 0;
        float lineStep = paint.getTextSize() + 1.2f * (fontSize > 0 ? paint.getTextSize() / fontSize : 1f);
        paint.setPathEffect(null);
        boolean outlined = style == SkitchDomText.TextStyle.BUBBLE_TEXT && text.getStrokeColor() != null;
        if (outlined) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(Math.max(paint.getTextSize() / 8f, 1f));
            paint.setColor(text.getStrokeColor().argb());
            applyShadow(paint);
            drawLines(lines, topLeft, lineStep, paint, canvas);
            paint.clearShadowLayer();
        }
        paint.setStyle(Paint.Style.FILL);
        SkitchDomColor fill = text.getFillColor();
        paint.setColor(fill != null ? fill.argb() : 0xff000000);
        if (!outlined) {
            applyShadow(paint);
        }
        drawLines(lines, topLeft, lineStep, paint, canvas);
        paint.clearShadowLayer();
    }

    private void applyShadow(Paint paint) {
        if (shadowEnabled && shadowStyle != null && style != SkitchDomText.TextStyle.PARAGRAPH_TEXT) {
            paint.setShadowLayer(Math.max(shadowStyle.getBlurRadius(), 0.01f), 0, shadowStyle.getOffsetY(),
                    shadowStyle.getColor());
        }
    }

    private static void drawLines(String[] lines, float[] topLeft, float lineStep, Paint paint, Canvas canvas) {
        float baseline = topLeft[1];
        for (String line : lines) {
            baseline += lineStep;
            canvas.drawText(line, topLeft[0], baseline, paint);
        }
    }
}
