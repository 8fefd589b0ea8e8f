/*
 * Draws the visible nodes of one Skitch DOM page onto the over-content of a PDF page held by a
 * PdfStamper, and can hand a whole multipage document to DocumentStamper for export. renderPage
 * must run first for each page: it picks the page's content stream, page rectangle, DOM document
 * and frame, then starts the inherited traversal, which reaches the execute overloads for each
 * node type. Vectors, arrows, text and stamps each wrap their drawing in saveState/restoreState
 * and build their own transforms from the shared page rectangle and frame, so nothing leaks
 * between nodes. Bitmaps and generic nodes draw nothing.
 */
package com.evernote.skitchkit.views.render.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.p0.k.stamps.StampDrawer;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.render.LockableRenderer;
import com.evernote.skitchkit.views.stamp.DocumentStamper;
import com.evernote.skitchkit.views.stamp.ExportDocument;
import com.evernote.skitchkit.views.stamp.ExportPage;
import com.evernote.skitchkit.views.stamp.PageCollector;
import com.evernote.skitchkit.views.render.shadow.BlurShadowMaker;
import com.evernote.skitchkit.views.render.shadow.ShadowBitmap;
import com.evernote.skitchkit.views.render.shadow.ShadowMaker;
import com.evernote.skitchkit.views.render.effects.ShadowStyle;

import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Renders the visible parts of a SkitchDOM to a PDF page content stream.
 */
public class PdfDomRenderer extends SkitchDomTraverser
        implements
        LockableRenderer {
    // reference to the contentStream we're drawing onto
    private PdfContentByte contentStream;

    /**
     * Stamper whose over-content is drawn on; it is set once in the constructor and also passed to
     * DocumentStamper on export.
     */
    private PdfStamper pdfWriter;

    /**
     * Reader taken from the context's getFontSet; renderPage reads the crop box, page size and
     * rotation from it.
     */
    private PdfReader pdfReader;

    /**
     * Rectangle of the current page in PDF points; its left and bottom place the origin and its
     * height flips the y axis in every draw method.
     */
    private Rectangle pageTransform;

    private StampDrawer stampRenderer;

    /**
     * DOM page of the current renderPage call; when it is null, text and vectors skip the
     * frame-to-page scaling.
     */
    private SkitchDomDocument document;

    /**
     * Picks a base font for a text and splits lines into chunks, each carrying its own font.
     */
    private PdfFontLoader textLayout;

    // frame of the document being rendered
    private RectF pageFrame;

    // rendering styling info
    private ShadowStyle shadowStyle;

    /**
     * Created lazily by the first shadowed arrow and reused for every later one.
     */
    private ShadowMaker shadowMaker;

    /**
     * Sets stroke (CA) and fill (ca) alpha together through a new graphics-state dictionary. The
     * value lasts until the caller's next restoreState, and a later call replaces both values at
     * once.
     */
    private void applyOpacity(float dSkitchOpacity) {
        double opacity = dSkitchOpacity;
        PdfGState oPacityPDFDict = new PdfGState();

        oPacityPDFDict.put(PdfName.CA, new PdfNumber(opacity));
        oPacityPDFDict.put(PdfName.ca, new PdfNumber(opacity));
        contentStream.setGState(oPacityPDFDict);
    }

    /**
     * Turns on the stamper's content rotation. The content stream, page rectangle and frame stay
     * unset until renderPage runs.
     */
    public PdfDomRenderer(PdfRenderContext context) {
        this.pdfWriter = context.getWriter();
        this.pdfWriter.setRotateContents(true);
        this.pdfReader = context.getFontSet();
        this.stampRenderer = new StampDrawer(context.getResources());
        this.textLayout = new PdfFontLoader();
    }

    /**
     * set the shadow style to use
     *
     * @param shadowStyle the style to use
     */
    public void setShadowStyle(ShadowStyle shadowStyle) {
        this.shadowStyle = shadowStyle;
    }

    @Override
    public void execute(SkitchDomVector skitchDomVector) {
        renderVector(skitchDomVector);
    }

    @Override
    public void execute(SkitchDomBitmap skitchDomBitmap) {
        // no bitmaps in PDF render
    }

    @Override
    public void execute(SkitchDomArrow skitchDomArrow) {
        renderVector(skitchDomArrow);
    }

    /**
     * Writes one text node as a block of lines. With doAA it fills the glyphs (render mode 0, zero
     * line width); otherwise it outlines them (render mode 1) with a round-joined stroke 0.22
     * times the font size, e.g. 4.4 points for a 20 point font. Alignment 2 right-aligns each
     * chunk at its x and 0 left-aligns it. Throws if even the fallback font cannot be created.
     */
    private void drawText(SkitchDomText skitchDomText, BaseColor textColor, boolean doAA) throws DocumentException, IOException {
        String text = skitchDomText.getText();
        SkitchDomPoint origin = skitchDomText.getOrigin();
        float fontSize = skitchDomText.getFont().getSize();
        int rtlLTR = (skitchDomText.getDirection() == SkitchDomText.TextDirection.RIGHT_TO_LEFT) ? 2 : 0;
        contentStream.saveState();

        contentStream.beginText();

        BaseFont textFont;

        // When no suitable font is found, the built-in Helvetica-Bold with Cp1252 encoding is
        // used, unembedded.
        try {
            textFont = this.textLayout.findFont(skitchDomText.getText());
        } catch (FontLookupException ex) {
            textFont = BaseFont.createFont("Helvetica-Bold", "Cp1252", false);
        }
        contentStream.setFontAndSize(textFont, fontSize);
        if (doAA) {
            contentStream.setLineWidth(0);
            contentStream.setColorFill(textColor);
            contentStream.setTextRenderingMode(0);
        } else {
            float fontThickness = 0.22f * fontSize;
            contentStream.setLineWidth(fontThickness);
            contentStream.setLineJoin(1);
            contentStream.setLineCap(1);
            contentStream.setColorStroke(textColor);
            contentStream.setTextRenderingMode(1);
        }
        float x = origin.getX();
        float y = origin.getY();
        String[] lines = text.split("\n");
        float pageHeight = pageTransform.getHeight();

        // right-to-left text starts at the right edge of its widest line
        if (rtlLTR == 2) {
            float biggestLine = -1;
            float lineWidth = 0;
            for (String line : lines) {
                lineWidth = 0;
                // Sums the point width of each chunk in its own font at this size, so biggestLine
                // ends as the widest line's width.
                for (Chunk the : textLayout.layoutText(line, false).getChunks()) {
                    lineWidth += (the.getFont().getBaseFont().getWidthPoint(the.getContent(), fontSize));
                }
                biggestLine = (Math.max(lineWidth, biggestLine));
            }
            x += biggestLine;
        }

        // Flips y from the DOM's top-down origin to the PDF's bottom-up one.
        y = pageHeight - y;
        if (document != null) {
            // With a document, this maps frame units onto the page. It translates to the page's
            // lower-left corner, scales by page size over frame size, then shifts by frame height
            // minus page height, which swaps the page height used in the flip for the frame
            // height. E.g. page height 600, frame height 300, origin y 100: 600-100 = 500, plus
            // 300-600 gives 200, times scale 2 gives 400. That is 200 points below the top, a
            // third of the way down, as in the frame.
            AffineTransform translate = AffineTransform.getTranslateInstance(pageTransform.getLeft(), pageTransform.getBottom());
            AffineTransform scale = AffineTransform.getScaleInstance(pageTransform.getWidth() / pageFrame.width(), pageTransform.getHeight() / pageFrame.height());

            contentStream.transform(translate);
            contentStream.transform(scale);
            contentStream.transform(AffineTransform.getTranslateInstance(0, pageFrame.height() - pageTransform.getHeight()));
        }
        int lineCount = 1;
        for (String line : lines) {
            // Each baseline sits fontSize + 1.2 below the previous one, the first one step below
            // the origin; for size 20, lines fall at y-21.2, y-42.4 and so on.
            float lineY = y - (1.2f + fontSize) * lineCount;

            // Running offset from x along the line. It is an int, so each new sum is truncated,
            // and for right-to-left text it decreases so chunks are placed leftwards.
            int lineX = 0;

            for (Chunk the : textLayout.layoutText(line, true).getChunks()) {
                BaseFont phraseFont = the.getFont().getBaseFont();
                // The font is reset for each chunk because chunks on one line may use different
                // fonts.
                contentStream.setFontAndSize(phraseFont, fontSize);
                String chunk = the.getContent();

                // move to the current x, y coordinate and draw the text
                contentStream.showTextAligned(rtlLTR, chunk, (float) x + lineX, lineY, 0f);

                // compute new line width
                float width = the.getFont().getBaseFont().getWidthPoint(chunk, fontSize);
                lineX = (int) (rtlLTR == 2 ? lineX - width : lineX + width);
            }
            lineCount++;
        }
        contentStream.endText();
        // Restoring drops the font, colors, render mode and transforms set above.
        contentStream.restoreState();
    }

    /**
     * Square root of the ratio of the page's height times its width to the DOM frame's area; used
     * as a linear factor to scale shadow sizes and offsets into page units.
     */
    private float pageScale() {
        // E.g. a 600x800 page over a 300x400 frame gives sqrt(480000/120000) = 2. This needs
        // pageFrame, which renderPage sets only for a non-null document; the local pageWidth ends
        // up holding the frame's area.
        float pageHeight = pageTransform.getHeight();
        float scaledPageHeight = pageHeight * pageTransform.getWidth();
        float pageWidth = pageFrame.height();
        pageWidth *= pageFrame.width();

        return (float) Math.sqrt(scaledPageHeight / pageWidth);
    }

    /**
     * Renders a vector to the PDF content stream. Arrows get a drop shadow when a shadow style is set.
     *
     * @param skitchVector  vector to render
     *
     */
    private void renderVector(SkitchDomVector skitchVector) {
        // The outer state keeps this vector's transforms, colors and opacity from reaching later
        // nodes.
        contentStream.saveState();

        boolean doStroke = skitchVector.getStrokeColor() != null;
        boolean doFill = skitchVector.getFillColor() != null;
        SkitchDomArrow arrow = skitchVector instanceof SkitchDomArrow ? (SkitchDomArrow) skitchVector : null;

        // Moves the origin to the page's top-left corner and flips y, so DOM coordinates, which
        // grow downward, can be used directly.
        AffineTransform translate = AffineTransform.getTranslateInstance(pageTransform.getLeft(), pageTransform.getBottom());
        contentStream.transform(translate);
        translate = AffineTransform.getTranslateInstance(0, pageTransform.getHeight());
        contentStream.transform(translate);

        AffineTransform flip = AffineTransform.getScaleInstance(1.0, -1.0);
        contentStream.transform(flip);

        // Scales frame units to page points, width and height separately.
        if (document != null) {
            AffineTransform scale = AffineTransform.getScaleInstance(pageTransform.getWidth() / pageFrame.width(), pageTransform.getHeight() / pageFrame.height());
            contentStream.transform(scale);
        }
        // draw shadow if required
        if (arrow != null && shadowStyle != null) {
            // The inner state undoes the shadow's opacity and extra transforms before the vector
            // itself is drawn.
            contentStream.saveState();

            // A fully opaque shadow color (alpha 255) yields opacity 1 here, and alpha 0 yields 0,
            // so the value passed matches the color's own alpha.
            float opacity = Color.alpha(shadowStyle.getColor()) / 255f;
            applyOpacity(opacity);

            RectF bounds;

            // The bounds of the parsed path position the shadow image further down.
            EnumerablePath path = new PathSegments();
            path.parse(skitchVector.getPath());
            bounds = path.getBounds();

            // Translating by the page height and flipping again makes y grow upward once more. At
            // a frame-to-page scale of 1 this cancels the earlier flip, leaving plain page
            // coordinates offset by the page's lower-left corner, so the image's y is the page
            // height minus the path's bottom.
            translate = AffineTransform.getTranslateInstance(0, pageTransform.getHeight());
            contentStream.transform(translate);

            flip = AffineTransform.getScaleInstance(1.0, -1.0);
            contentStream.transform(flip);

            // The paint's color, blur radius and y offset come from the shadow style in force at
            // the first shadowed arrow; later setShadowStyle calls do not change it.
            if (shadowMaker == null) {
                shadowMaker = new BlurShadowMaker();
                Paint drawPaint = new Paint();
                drawPaint.setStrokeJoin(Paint.Join.ROUND);
                drawPaint.setAntiAlias(true);
                drawPaint.setStrokeCap(Paint.Cap.BUTT);
                drawPaint.setStrokeWidth(0.0f); // Fill only

                drawPaint.setStyle(Paint.Style.FILL);
                if (shadowStyle != null) {
                    drawPaint.setColor(shadowStyle.getColor());
                    drawPaint.setShadowLayer(shadowStyle.getBlurRadius(), 0, shadowStyle.getOffsetY(),
                            shadowStyle.getColor());
                }
                ((BlurShadowMaker) shadowMaker).setPaint(drawPaint);
            }
            // Blur radius and y offset are multiplied by pageScale so the shadow grows with the
            // page; the x offset is 0.
            ShadowBitmap shadowBitmap = ((BlurShadowMaker) shadowMaker).createShadow(skitchVector.getAndroidPath(), shadowStyle.getBlurRadius() * pageScale(), 0, shadowStyle.getOffsetY() * pageScale());
            Bitmap bitmap = shadowBitmap.getBitmap();

            // The inner graphics state opened for the shadow is restored whether or not a
            // bitmap exists.
            if (bitmap != null) {
                // The bitmap is encoded losslessly as PNG, for which Android ignores the quality
                // value.
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // TODO: is PNG the best format here?
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // Failures to build or add the image are printed and swallowed, so the vector is
                // still drawn without its shadow.
                try {
                    Image image = Image.getInstance(stream.toByteArray());
                    image.setAbsolutePosition(bounds.left - shadowBitmap.getOffsetX(), pageTransform.getHeight() - bounds.bottom - shadowBitmap.getOffsetY());
                    contentStream.addImage(image);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Freed once encoded, since the bitmap is not used again.
                bitmap.recycle();
            }
            contentStream.restoreState();
        }

        if (doStroke) {
            float lineWidth = skitchVector.getLineWidth();
            contentStream.setLineWidth(lineWidth);
            contentStream.setLineJoin(1); // line join = round
            contentStream.setLineCap(1); // line cap = round

            // Opacity is set only below 0.9, so an alpha of 0.95 draws fully opaque. Because
            // applyOpacity sets stroke and fill alpha together, a translucent fill applied next
            // overrides the stroke's alpha.
            if (skitchVector.getStrokeColor().getAlpha() < 0.9f) {
                applyOpacity(skitchVector.getStrokeColor().getAlpha());
            }
            contentStream.setColorStroke(new BaseColor(skitchVector.getStrokeColor().argb()));
        }

        if (doFill) {
            if (skitchVector.getFillColor().getAlpha() < 0.9f) {
                applyOpacity(skitchVector.getFillColor().getAlpha());
            }
            contentStream.setColorFill(new BaseColor(skitchVector.getFillColor().argb()));
        }

        // The path is parsed again into segments, and each segment writes itself to the content
        // stream.
        PathSegments polyline = new PathSegments();

        polyline.parse(skitchVector.getPath());

        List<PathSegment> segments = polyline.getSegments();

        if (contentStream != null && segments != null) {
            for (int i = 0; i < segments.size(); i++) {
                PathSegment s = segments.get(i);
                s.apply(contentStream);
            }
        }
        // The paint operator is chosen by which colors are set; with neither, the path is built
        // but not painted.
        if (doStroke) {
            if (doFill) {
                contentStream.fillStroke();
            } else {
                contentStream.stroke();
            }
        } else if (doFill) {
            contentStream.fill();
        }
        contentStream.restoreState();
    }

    /**
     * pageIndex goes straight to iText, whose page numbers start at 1. This must run before any
     * execute method, since it sets the content stream, page rectangle and frame they use.
     */
    public void renderPage(SkitchDomDocument document, int pageIndex) {
        if (this.pdfWriter != null) {
            contentStream = pdfWriter.getOverContent(pageIndex);
        }

        this.document = document;
        // Without a crop box, the page size is used as is, with no rotation applied.
        if ((pageTransform = pdfReader.getCropBox(pageIndex)) == null) {
            pageTransform = pdfReader.getPageSize(pageIndex);
        } else {
            // rotate the page rectangle in 90 degree steps
            float rotation = pdfReader.getPageRotation(pageIndex);
            // E.g. a rotation of 270 rotates the rectangle three times, and each rotate swaps
            // width and height.
            while (rotation > 0) {
                pageTransform = pageTransform.rotate();
                rotation -= 90f;
            }
        }
        // With a null document, pageFrame keeps its previous value.
        if (this.document != null) {
            this.pageFrame  = this.document.getFrame().getRectF();
        }
        super.traverseNodes(document);
    }

    /**
     * Gathers the export pages of every DOM page, in order, into one list and hands it with the
     * document to a DocumentStamper writing through this renderer's stamper. A document with no
     * pages writes nothing.
     */
    public void exportDocument(SkitchMultipageDomDocument skitchDocument, Resources resources, Context context, Uri outputUri, String uuid) throws Exception {
        if (skitchDocument.getNumberOfPages() >= 1) {

            List<ExportPage> allExportPages = null;
            for (int pageNumber = 0; pageNumber < skitchDocument.getNumberOfPages(); ++pageNumber) {

                SkitchDomDocument page = skitchDocument.getPage(pageNumber);
                PageCollector collector = new PageCollector(page, pageNumber);
                // The first collector's list is kept and extended by the later ones.
                if (allExportPages == null) {
                    allExportPages = collector.getPages();
                } else {
                    allExportPages.addAll(collector.getPages());
                }
            }

            ExportDocument exportDoc = new ExportDocument();
            exportDoc.setPages(allExportPages);
            exportDoc.setDocument(skitchDocument);

            DocumentStamper newPage = new DocumentStamper(pdfWriter, exportDoc,
                    resources, context, outputUri, uuid);

            newPage.addPage();
        }
    }

    @Override
    public void setLocked(boolean locked) {
        // locking has no effect on the PDF render
    }

    @Override
    public void execute(SkitchDomText skitchDomText) {
        contentStream.saveState();

        // Label text draws nothing here.
        if (skitchDomText.getTextStyle() != SkitchDomText.TextStyle.LABEL_TEXT) {
            try {
                // When a shadow style is set, non-paragraph text gets a shadow: an outline at 10%
                // opacity, shifted down by 1.7 times pageScale (negative y, since text uses
                // unflipped page space).
                if (shadowStyle != null && skitchDomText.getTextStyle() != SkitchDomText.TextStyle.PARAGRAPH_TEXT) {
                    contentStream.saveState();
                    applyOpacity(0.1f);
                    contentStream.transform(AffineTransform.getTranslateInstance(0, -1.7f * pageScale()));
                    drawText(skitchDomText, new BaseColor(1 << 30), false);
                    contentStream.restoreState();
                }
                // Bubble text is first outlined in its stroke color; the fill drawn next sits on
                // top.
                if (skitchDomText.getTextStyle() == SkitchDomText.TextStyle.BUBBLE_TEXT) {
                    drawText(skitchDomText, new BaseColor(skitchDomText.getStrokeColor().argb()), false);
                }
                drawText(skitchDomText, new BaseColor(skitchDomText.getFillColor().argb()), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
         }
        contentStream.restoreState();
    }

    @Override
    public void execute(SkitchDomStamp skitchDomStamp) {
        contentStream.saveState();

        // Uses the same top-left, y-down setup as vectors but without frame-to-page scaling; the
        // drawer also receives the page height.
        AffineTransform translate = AffineTransform.getTranslateInstance(pageTransform.getLeft(), pageTransform.getBottom());
        contentStream.transform(translate);
        translate = AffineTransform.getTranslateInstance(0, pageTransform.getHeight());
        contentStream.transform(translate);

        AffineTransform flip = AffineTransform.getScaleInstance(1, -1.0);
        contentStream.transform(flip);
        stampRenderer.drawStamp(contentStream, skitchDomStamp, skitchDomStamp.getFrame().getRectF(), pageTransform.getHeight());

        contentStream.restoreState();
    }

    @Override
    public void execute(SkitchDomNode skitchDomNode) {
        // nothing to draw for generic nodes
    }
}
