/*
 * Renders handwritten ink from a stream of escaped ink XML into a PNG. The constructor reads the
 * whole stream, takes the text between the message markers, unescapes and parses it, scales each
 * stroke's packed points and width to the target width, and stores them in a Geometry. writePng
 * then paints the background, the grid and each visible overlapping stroke, smoothing mode-2
 * strokes through plotPoint using pen-history fields it seeds first. The background and grid
 * colours are static, so each new renderer overwrites them for every instance.
 */
package com.evernote.ink;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import app.text.TextHelpers;

import com.evernote.ink.parser.InkXmlParser;
import com.evernote.ink.parser.StrokeSet;
import com.evernote.ink.parser.XmlUnescaper;
import com.evernote.ink.graphics.Bounds;
import com.evernote.ink.graphics.PencilNib;
import com.evernote.ink.graphics.PenNib;
import com.evernote.ink.graphics.ImageArea;
import com.evernote.ink.graphics.BitmapPainter;

import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class InkRenderer {
    private static int BACKGROUND_COLOR = Color.argb(255, 255, 255, 192);
    private static int GRID_COLOR = Color.argb(255, 192, 192, 255);
    /**
     * Fixed colour for Whiter strokes; it equals the default background, not any parsed
     * background.
     */
    private static int PENCIL_COLOR = Color.argb(255, 255, 255, 192);
    /**
     * A tool's id is its index in this array; VOID at index 0 is never matched by name.
     */
    private static final String[] TOOL_NAMES = {"VOID", "Pencil", "Pen", "Whiter", "Eraser"};
    private Bounds bounds;
    /**
     * The last point the painter reported, used to skip smoothed points that are closer than the
     * pen tolerance.
     */
    private Point lastPoint;
    private Geometry inkStore;
    private StrokeOptions strokeOptions = new StrokeOptions();
    private double scale = 0.1d;
    private int[] xCoordinates = new int[3];
    private int horizontalGridSpacing;
    private int verticalGridSpacing;
    private int width = 640;
    private int[] yCoordinates = new int[3];

    /**
     * Smoothing history in ninths: 1 is the last control point, 2 the previous position and 3 the
     * newest position.
     */
    private int penX1, penX2, penX3;
    private int penY1, penY2, penY3;

    /**
     * Throws if the stroke data fails to parse. A desiredWidth of zero or less keeps the 640
     * default.
     */
    public InkRenderer(InputStream inputStream, int desiredWidth) throws Exception {
        InputStreamReader isr = new InputStreamReader(inputStream);
        int bufLen = 32000;
        char[] inBuf = new char[bufLen];
        CharArrayWriter cw = new CharArrayWriter(bufLen);
        // Reads the whole stream into memory in 32000-char chunks, using the platform default
        // charset.
        while (true) {
            int len = isr.read(inBuf, 0, inBuf.length);
            if (len < 0) {
                break;
            } else if (len != 0) {
                cw.write(inBuf, 0, len);
            }
        }
        inputStream.close();
        // An empty stream leaves data null, and the indexOf call below then throws
        // NullPointerException.
        String data = null;
        if (cw.size() != 0) {
            data = cw.toString();
            cw.close();
        }
        this.width = 640;
        this.horizontalGridSpacing = 32;
        this.verticalGridSpacing = 32;
        String inputBody = data;
        final String START_MARKER = "RMMessageStart";
        final String END_MARKER = "RMMessageEnd";

        // Without a start marker, the whole text is parsed. The end marker is searched from the
        // end; if it is missing or lies before the start, the rest of the text is used, so
        // aRMMessageStart<x/>RMMessageEndb yields <x/>.
        int startPos = data.indexOf(START_MARKER);
        if (startPos >= 0) {
            startPos += START_MARKER.length();
            int endPos = data.lastIndexOf(END_MARKER);
            inputBody = endPos >= startPos ? data.substring(startPos, endPos) : data.substring(startPos);
        }

        inputBody = XmlUnescaper.unescape(inputBody);

        InkXmlParser parser = new InkXmlParser();

        parser.parse(inputBody);

        int originalWidth = parseIntOrDefault(parser.getWidth(), this.width);

        if (desiredWidth > 0) {
            this.width = desiredWidth;
        }

        // Ratio of source width to target width; for example, 1280 over 640 gives 2.0.
        double scaleFactor = (double) originalWidth / this.width;
        double xOffset = parseIntOrDefault(parser.getOffsetX(), 0);
        double yOffset = parseIntOrDefault(parser.getOffsetY(), 0);

        // The document's offsets serve as grid spacing, divided by the scale factor and rounded to
        // nearest by adding half of it first. For example, x offset 32 at scale 2 gives (32 + 1) /
        // 2 = 16.5, truncated to 16.
        this.horizontalGridSpacing = (int) ((yOffset + scaleFactor / 2.0d) / scaleFactor);
        this.verticalGridSpacing = (int) ((xOffset + scaleFactor / 2.0d) / scaleFactor);
        // ORing with -16777216 sets the top byte, which is alpha in Android's ARGB ints, so parsed
        // colours are always opaque.
        BACKGROUND_COLOR = parseIntOrDefault(parser.getBackgroundColor(), BACKGROUND_COLOR) | -16777216;
        GRID_COLOR = -16777216 | parseIntOrDefault(parser.getGridColor(), GRID_COLOR);

        boolean bResult = false;
        StrokeSet strokeSet = parser.getStrokes();
        Geometry ink = new Geometry();
        if (strokeSet != null) {
            int strokeCount = strokeSet.size();
            int strokeIndex;
            for (strokeIndex = 0; strokeIndex < strokeCount; strokeIndex++) {
                int[] pts = strokeSet.getPoints(strokeIndex);
                String toolAttrVal = strokeSet.getTool(strokeIndex);
                String widthAttrVal = strokeSet.getWidth(strokeIndex);
                String colorAttrVal = strokeSet.getColor(strokeIndex);
                String alphaAttrVal = strokeSet.getAlpha(strokeIndex);
                String shapeVal = strokeSet.getShape(strokeIndex);

                // A stroke missing its points, tool, width or alpha is only skipped, and still
                // counts toward success.
                if (pts == null || toolAttrVal == null || widthAttrVal == null || alphaAttrVal == null) {
                    System.err.println("AddInk: Error parsing stroke " + strokeIndex);
                } else {
                    int tool;
                    int strokeWidth;
                    int alpha;
                    int color;
                    int smoothing;
                    try {
                        // Tool names map to their index; 0 means the attribute holds a numeric tool id
                        tool = 1;
                        while (true) {
                            if (tool >= TOOL_NAMES.length) {
                                tool = 0;
                                break;
                            }
                            if (toolAttrVal.equals(TOOL_NAMES[tool])) {
                                break;
                            }
                            tool++;
                        }
                        // A tool that matches no name is read as a numeric id, and non-numeric
                        // text falls back to 1: Pen gives 2, 3 gives 3 and Marker gives 1.
                        if (tool == 0) {
                            try {
                                tool = Integer.valueOf(toolAttrVal);
                            } catch (NumberFormatException ignored) {
                                tool = 1;
                            }
                        }
                        strokeWidth = Integer.valueOf(widthAttrVal);
                        alpha = Integer.valueOf(alphaAttrVal);
                        if (toolAttrVal.equals("Whiter")) {
                            color = PENCIL_COLOR;
                        } else {
                            // A null colour on a non-Whiter stroke throws here, which aborts the
                            // whole document.
                            color = Integer.valueOf(colorAttrVal).intValue();
                        }
                        if (shapeVal != null) {
                            smoothing = Integer.valueOf(shapeVal).intValue();
                        } else {
                            // Without a shape attribute, a stroke whose first and last packed
                            // points match is drawn as straight segments (mode 1); any other
                            // stroke is smoothed (mode 2).
                            smoothing = pts[0] == pts[pts.length - 1] ? 1 : 2;
                        }
                        // Only shrinking is applied; a target wider than the original leaves
                        // points and widths unchanged.
                        if (scaleFactor > 1.0d) {
                            // Each point packs y in the high 16 bits and x in the low 16 bits
                            int nPts = pts.length;
                            for (int p = 0; p < nPts; p++) {
                                // Each half is sign-extended through a short cast, divided and
                                // masked back into place. For example, y 100 and x -40 at scale 2
                                // become 50 and -20, with -20 stored as 65516 in the low half.
                                pts[p] = ((((int) (((short) (pts[p] >> 16)) / scaleFactor)) << 16) & -65536) + (((int) (((short) (pts[p] & 65535)) / scaleFactor)) & 65535);
                            }
                            strokeWidth = (int) (((double) strokeWidth) / scaleFactor);
                        }
                        // Widths are clamped to the range 1 through 60 after scaling, so width 3
                        // at scale 4 becomes 1.
                        if (strokeWidth < 1) {
                            strokeWidth = 1;
                        }
                        if (strokeWidth > 60) {
                            strokeWidth = 60;
                        }
                    } catch (Exception ex) {
                        System.err.println(ex.getMessage());
                        // Leaving the loop early keeps strokeIndex below strokeCount, so the check
                        // after the loop throws; a null stroke set also ends in that throw.
                        break;
                    }
                    ink.addStroke(pts, tool, strokeWidth, color, alpha, smoothing);
                }
            }
            if (strokeIndex == strokeCount) {
                bResult = true;
            }
        }
        if (!bResult) {
            throw new Exception("Error during inkStore creation");
        }

        this.inkStore = ink;
        this.bounds = this.inkStore.getBounds();

        // An ink store with no bounds gets a 10-by-10 default so that writePng can still size the
        // image.
        if (this.bounds == null) {
            this.bounds = new Bounds(0, 0, 10, 10);
        }
    }

    // Smooths the pen path: works in ninths of a unit and yields three intermediate points per new position
    void plotPoint(int x, int y, int[] xArr, int[] yArr) {
        // All six pen fields must already hold the stroke's first point. x0 and x1 lie one and two
        // thirds of the way from the previous position to the new one. The three controls are
        // chained through divideDiffOffset from the previous control toward the previous position,
        // then toward x0 and x1. The newest position and last control are kept for the next call,
        // and the outputs are divided by nine.
        this.penX3 = x * 9;
        this.penY3 = y * 9;
        int x0 = TextHelpers.divideDiffOffset(this.penX3, this.penX2, 3, this.penX2);
        int y0 = TextHelpers.divideDiffOffset(this.penY3, this.penY2, 3, this.penY2);
        int x1 = ((this.penX3 - this.penX2) << 1) / 3 + this.penX2;
        int y1 = ((this.penY3 - this.penY2) << 1) / 3 + this.penY2;

        int controlX0 = TextHelpers.divideDiffOffset(this.penX2, this.penX1, 3, this.penX1);
        int controlY0 = TextHelpers.divideDiffOffset(this.penY2, this.penY1, 3, this.penY1);

        int controlX1 = TextHelpers.divideDiffOffset(x0, controlX0, 3, controlX0);
        int controlY1 = TextHelpers.divideDiffOffset(y0, controlY0, 3, controlY0);

        int controlX2 = TextHelpers.divideDiffOffset(x1, controlX1, 3, controlX1);
        int controlY2 = TextHelpers.divideDiffOffset(y1, controlY1, 3, controlY1);

        this.penX1 = controlX2;
        this.penX2 = this.penX3;
        this.penY1 = controlY2;
        this.penY2 = this.penY3;

        xArr[0] = controlX0 / 9;
        xArr[1] = controlX1 / 9;
        xArr[2] = controlX2 / 9;
        yArr[0] = controlY0 / 9;
        yArr[1] = controlY1 / 9;
        yArr[2] = controlY2 / 9;
    }

    /**
     * Paints the background, then the grid lines with the painter colour restored afterwards, then
     * the strokes. Returns false only if PNG compression throws.
     */
    public boolean writePng(OutputStream outStream) throws Exception {
        // The height adds a tenth of the ink width below the ink bounds; for example, y 0, height
        // 400 and width 600 give 460 rows.
        ImageArea imageArea = new ImageArea(0, 0, this.width, this.bounds.y + this.bounds.height + ((int) (((double) this.bounds.width) * this.scale)));
        BitmapPainter painter = imageArea.getPainter();
        painter.setFillColor(this.strokeOptions.fillColor);
        painter.setPen(this.strokeOptions.strokePen);
        int oldColor = painter.getColor();
        Point origin = imageArea.getOrigin();
        int imageX = origin.x;
        int imageY = origin.y;
        int imageW = imageArea.getWidth();
        int imageH = imageArea.getHeight();
        painter.setColor(BACKGROUND_COLOR);
        painter.fillRect(imageX, imageY, imageW, imageH);
        painter.setColor(GRID_COLOR);

        // Spacings of zero or less are skipped because those loops would never advance. Lines sit
        // one pixel before each multiple of the spacing: with 32, columns fall at 31, 63 and so
        // on, and rows start after the image origin.
        if (this.verticalGridSpacing > 0) {
            for (int x = this.verticalGridSpacing - 1; x < this.width; x += this.verticalGridSpacing) {
                painter.fillRect(x, 0, 1, imageH);
            }
        }
        if (this.horizontalGridSpacing > 0) {
            for (int y = ((imageY / this.horizontalGridSpacing) + 1) * this.horizontalGridSpacing - 1; y < imageY + imageH; y += this.horizontalGridSpacing) {
                painter.fillRect(0, y, this.width, 1);
            }
        }
        painter.setColor(oldColor);

        Geometry ink = this.inkStore;
        Point clipOrigin = imageArea.getOrigin();
        int clipX = clipOrigin.x;
        int clipY = clipOrigin.y;
        int clipW = painter.getWidth();
        int clipH = painter.getHeight();
        if (ink != null) {
            for (int strokeIndex = 0; strokeIndex < ink.getStrokeCount(); strokeIndex++) {
                if (!ink.isHidden(strokeIndex)) {
                    Bounds strokeBounds = ink.getStrokeBounds(strokeIndex);
                    // A stroke is drawn only if its bounds overlap the clip area with positive
                    // width and height on both axes; merely touching an edge is not enough.
                    if (Math.max(strokeBounds.x, clipX) < Math.min(strokeBounds.x + strokeBounds.width, clipX + clipW)
                            && Math.max(strokeBounds.y, clipY) < Math.min(strokeBounds.y + strokeBounds.height, clipY + clipH)) {
                        int[] coords = ink.getPackedPoints(strokeIndex);
                        if (coords.length >= 1) {
                            // Pen type 2 gets a PencilNib and every other type a PenNib, each
                            // sized by the stroke width.
                            if (ink.getPenType(strokeIndex) != 2) {
                                painter.setPen(PenNib.forWidth(ink.getStrokeWidth(strokeIndex)));
                            } else {
                                painter.setPen(PencilNib.forWidth(ink.getStrokeWidth(strokeIndex)));
                            }
                            painter.setFillColor(-16777216 | ink.getStrokeColor(strokeIndex));
                            if (ink.getSmoothingMode(strokeIndex) == 2) {
                                // Stored coordinates are shifted left by 3, so the painter
                                // receives them multiplied by eight; the unsmoothed path does the
                                // same.
                                int x0 = ((short) (coords[0] & 65535)) << 3;
                                int y0 = ((short) (coords[0] >> 16)) << 3;
                                // Seeds every pen-history field with the first point, as plotPoint
                                // requires.
                                this.penX3 = x0 * 9;
                                this.penX2 = this.penX3;
                                this.penX1 = this.penX3;
                                this.penY3 = y0 * 9;
                                this.penY2 = this.penY3;
                                this.penY1 = this.penY3;
                                this.xCoordinates[0] = x0;
                                this.yCoordinates[0] = y0;
                                painter.moveTo(this.xCoordinates[0], this.yCoordinates[0]);
                                this.lastPoint = painter.getLastPoint();
                                int lastIndex = coords.length - 1;
                                for (int i = 1; i < coords.length; i++) {
                                    short x2 = (short) (coords[i] & 65535);
                                    short y2 = (short) (coords[i] >> 16);
                                    int x3 = x2 << 3;
                                    int y3 = y2 << 3;
                                    // For the last point, the third output is replaced by the real
                                    // endpoint so the stroke ends exactly on its final sample.
                                    if (i < lastIndex) {
                                        plotPoint(x3, y3, this.xCoordinates, this.yCoordinates);
                                    } else {
                                        plotPoint(x3, y3, this.xCoordinates, this.yCoordinates);
                                        this.xCoordinates[2] = x3;
                                        this.yCoordinates[2] = y3;
                                    }
                                    // A point is drawn only when its larger axis distance from the
                                    // last drawn point reaches the tolerance of strokeOptions'
                                    // pen, not that of the stroke's nib. With tolerance 2 and last
                                    // point (10,10), (11,12) is drawn and (11,11) is skipped.
                                    int tolerance = this.strokeOptions.strokePen.getTolerance();
                                    for (int j = 0; j < 3; j++) {
                                        int dx = this.lastPoint.x - this.xCoordinates[j];
                                        if (dx < 0) {
                                            dx = -dx;
                                        }
                                        int dy = this.lastPoint.y - this.yCoordinates[j];
                                        if (dy < 0) {
                                            dy = -dy;
                                        }
                                        if (dy > dx) {
                                            dx = dy;
                                        }
                                        if (dx >= tolerance) {
                                            painter.lineTo(this.xCoordinates[j], this.yCoordinates[j]);
                                            this.lastPoint = painter.getLastPoint();
                                        }
                                    }
                                }
                                this.lastPoint = painter.getLastPoint();
                            } else {
                                // Other modes draw straight segments through every point.
                                painter.moveTo(((short) (coords[0] & 65535)) << 3, ((short) (coords[0] >> 16)) << 3);
                                this.lastPoint = painter.getLastPoint();
                                for (int i = 1; i < coords.length; i++) {
                                    painter.lineTo(((short) (coords[i] & 65535)) << 3, ((short) (coords[i] >> 16)) << 3);
                                }
                                this.lastPoint = painter.getLastPoint();
                            }
                        }
                    }
                }
            }
        }
        Bitmap bitmap = imageArea.toBitmap();
        try {
            // PNG is lossless, so the quality value of 90 has no effect; the method returns true
            // whenever compress does not throw.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Null or non-decimal text, such as 0x20, yields the default.
     */
    int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
