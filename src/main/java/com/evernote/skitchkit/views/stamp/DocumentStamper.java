/*
 * Builds a summary page, inserts it as page 1 of the stamper's PDF, and draws the cropped regions
 * of the exported pages onto it, stacked from top to bottom at 80% of the page width. addPage
 * makes two passes over document.getPages(). The first pass adds up the stamp heights to size the
 * new page. The second pass imports each source page, clips it to its crop, then scales and places
 * it. It then draws a frame, a shadow, labels, the header on the first stamp, and a link back to
 * the source page. The frame, shadow, label and summary renderers do the drawing, and the label
 * and summary renderers share the TextRenderer built in the constructor.
 */
package com.evernote.skitchkit.views.stamp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;

import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfBorderArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDestination;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.IOException;
import java.io.InputStream;

public class DocumentStamper {

    private PdfStamper stamper;
    private ExportDocument document;
    private TextRenderer textRenderer;
    private Resources resources;
    private String username;
    private PageHelper helper;

    private Context context;
    private Uri uri;

    public DocumentStamper(PdfStamper stamper, ExportDocument document, Resources resources, Context context, Uri uri, String username) throws Exception {
        this.stamper = stamper;
        this.document = document;
        this.resources = resources;
        this.context = context;
        this.uri = uri;
        textRenderer = new TextRenderer(resources);
        this.username = username;
    }

    /**
     * Adds an invisible link over a stamp that jumps to the source page. The crop is shifted by
     * (padding * 0.75 + left, top * 1.25) and then scaled by 0.8. With padding 22.5 and left 48,
     * the x shift is 64.875, so a crop edge at 0 lands at 51.9. The destination is an XYZ view at
     * the crop's left and bottom on writer page getPageIndex() + 1.
     */
    private RectF placeStamp(final int page,
                             final PdfContentByte cb,
                             float padding,
                             ExportPage item,
                             RectF crop,
                             float left,
                             float top) {

        RectF outputCrop = new RectF(crop);
        //origin
        Matrix translation = new Matrix();
        translation.postTranslate(padding * 0.75f + left, top * 1.25f);
        translation.postScale(0.8f, 0.8f);
        translation.mapRect(outputCrop);

        Rectangle hotspot = new Rectangle(outputCrop.left, outputCrop.bottom, outputCrop.right, outputCrop.top);

        PdfWriter writer = cb.getPdfWriter();
        final PdfName borderStyle = PdfName.N;
        final int pageNumber = item.getPageIndex() + 1;
        PdfDestination destination =
                new PdfDestination(PdfDestination.XYZ, item.getCrop().left, item.getCrop().bottom, 0);

        PdfAnnotation annotation = new PdfAnnotation(writer, hotspot);

        annotation.put(PdfName.SUBTYPE, PdfName.LINK);
        if (!borderStyle.equals(PdfAnnotation.HIGHLIGHT_INVERT)) {
            // An H entry of N asks viewers to show no highlight when the link is clicked.
            annotation.put(PdfName.H, borderStyle);
        }
        destination.addPage(writer.getPageReference(pageNumber));
        annotation.put(PdfName.DEST, destination);

        // A zero border width keeps viewers from drawing a box around the link area.
        PdfBorderArray color = new PdfBorderArray(0, 0, 0);
        annotation.put(PdfName.BORDER, color);

        stamper.addAnnotation(annotation, page);

        return outputCrop;
    }

    /**
     * Paints the whole new page light grey before any stamp is drawn. Save and restore keep the
     * fill colour from reaching later drawing.
     */
    private void fillBackground(PdfContentByte cb, float postWidth, float postHeight) {
        cb.saveState();
        final BaseColor headerColor = new BaseColor(0xF5F5F5);
        cb.setColorFill(headerColor);
        cb.rectangle(0, 0, postWidth, postHeight);
        cb.fill();
        cb.restoreState();
    }

    private void drawShadow(PdfContentByte cb, Rectangle crop, float padding) {
        new ShadowRenderer().drawShadow(cb, crop, padding);
    }

    /**
     * Draws the summary only when the export has a document. The annotation count over that
     * document and the username are passed to SummaryRenderer.
     */
    private void drawHeader(PdfContentByte cb, PointF topLeft, PointF topRight, Resources resources) {
        SkitchMultipageDomDocument document = this.document.getDocument();
        if (document == null) {
            return;
        }

        AnnotationsCount annotationsCount = new AnnotationsCounter().getAnnotationsCount(document);

        new SummaryRenderer(textRenderer)
                .drawSummary(cb, topLeft, topRight, resources, annotationsCount, this.username);
    }

    private void drawFrame(PdfContentByte cb, Rectangle cropInPostbox) {
        new FrameRenderer().drawFrame(cb, cropInPostbox);
    }

    private PageHelper getHelper() {
        if (this.helper == null) {
            this.helper = new PageHelper();
        }
        return this.helper;
    }

    /**
     * Reads the source PDF again from the uri with a fresh stream and narrows the reader to the
     * item's page, so that page becomes page 1 of the returned reader. addPage uses this when the
     * same page index comes twice in a row, so the second crop gets its own imported page.
     */
    private PdfReader openPage(ExportPage item) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        PdfReader reader =
                new PdfReader(new RandomAccessFileOrArray(in), new String("").getBytes());
        reader.selectPages(String.valueOf(item.getPageIndex() + 1));

        return reader;
    }

    /**
     * Sets the imported page's bounding box to the crop shifted by startX and startY, so only the
     * cropped area of the template shows when it is drawn.
     */
    private void placePage(PdfImportedPage content, RectF targetCrop, float startX, float startY, int rotation) {
        // For 90 and 270 the page is turned sideways, so x and y swap and y is measured down from
        // the page height, content.getHeight().
        if (rotation == 90 || rotation == 270) {
            content.setBoundingBox(new Rectangle(content.getHeight() - targetCrop.bottom + startY, targetCrop.left + startX, content.getHeight() - targetCrop.top + startY, targetCrop.right + startX));
        } else {
            content.setBoundingBox(new Rectangle(targetCrop.left + startX, targetCrop.top + startY, targetCrop.right + startX, targetCrop.bottom + startY));
        }
    }

    /**
     * Maps cropInPage in place. It scales by page width over crop width about (0, crop height),
     * moves down by the page height, turns 180 degrees about the origin, then moves right by the
     * page width. For a 600 by 800 page and a crop of (0, 0, 300, 400), the scale is 2 and the
     * crop becomes (0, 400, 600, 1200).
     */
    private void transformPageRect(Rectangle pageSize, RectF cropInPage) {
        Matrix mapper = new Matrix();
        float scaleX = pageSize.getWidth() / cropInPage.width();
        float scaleY = scaleX;
        mapper.postScale(scaleX, scaleY, 0, cropInPage.height());
        mapper.postTranslate(0, -pageSize.getHeight());
        mapper.postRotate(-180);
        mapper.postTranslate(pageSize.getWidth(), 0);
        mapper.mapRect(cropInPage);
    }

    private void drawLabels(PdfContentByte stampContents, Rectangle crop, float padding, ExportPage item, int pageIndex) {
        new LabelRenderer(textRenderer).drawLabels(stampContents, crop, padding, item, pageIndex, resources);
    }

    public void addPage() {
        PageHelper helper = getHelper();
        PdfStamper stamper = this.stamper;
        ExportDocument document = this.document;

        if (helper == null) throw null;

        if (stamper == null) {
            throw new IllegalStateException("Stamper must be set to add a page");
        }

        PdfReader original = stamper.getReader();
        if (original != null) {
            stamper.getReader().consolidateNamedDestinations();
        }

        // The new page takes its width from page 1 of the source. Its height is replaced below by
        // the total stamp height.
        Rectangle lastSize = original.getPageSize(1);
        float extraHeight = 93f;
        //calculate extra height
        final float postWidth = lastSize.getWidth() * 0.8f;
        // Pages with no crop add no height here. The drawing loop below skips them too.
        for (ExportPage item : document.getPages()) {
            RectF cropInPage = item.getCrop();
            if (cropInPage == null) continue;
            //stamp for each page is rendered inside the page rectangle (margin: 22.5)
            //calculate page height inside rectangle
            final float stampHeightOnPage = cropInPage.height() * (cropInPage.width() * (postWidth / cropInPage.width())) / cropInPage.width() + 45f + 20f + 3f;

            // Each stamp adds its crop height scaled by postWidth over the crop width, plus 68 for
            // padding and spacing. For a 300 by 200 crop on a 600-wide page this is 200 * 480 /
            // 300 + 68 = 388.
            extraHeight += stampHeightOnPage;
        }
        //add calculated extra page height beneath boxes
        lastSize.setTop(lastSize.getBottom() + extraHeight);

        //Draw background for new page
        Rectangle rectLargerThanPage = new Rectangle(0, 0, lastSize.getWidth(), lastSize.getHeight());
        rectLargerThanPage.setRotation(0);

        // The summary page goes in first. The size read back from page 1 of the reader below is
        // therefore this new page's size.
        stamper.insertPage(1, rectLargerThanPage);
        PdfContentByte stampingContents = stamper.getUnderContent(1);

        //Draw the actual stitched pages
        int index = 1;
        float outputY = 0;
        Rectangle stampPageSize = stamper.getReader().getPageSizeWithRotation(1);
        final float pageStampWidth = stampPageSize.getWidth();
        final float pageStampHeight = stampPageSize.getHeight();
        final float regionWidthRatio = 0.8f;
        final float regionWidth = pageStampWidth * regionWidthRatio;
        final float margin = pageStampWidth - regionWidth;
        // The stamps span 80% of the width and are centred, so startX is 10% of the width: 60 on a
        // 600-wide page.
        final float startX = margin / 2;

        fillBackground(stampingContents, pageStampWidth, pageStampHeight);

        ExportPage item;

        // lastPageId starts at -1, so the first crop always imports from the stamper's reader.
        int lastPageId = -1;
        PdfReader source = null;

        for (ExportPage iterator : this.document.getPages()) {
            item = iterator;
            if (item.getCrop() == null) continue;

            //Draw the content of the client page onto an empty canvas scaled to 80% of the page width
            stampingContents.saveState();

            int pageNumber;
            // Only back-to-back crops of the same page index take the reopen path. A page seen
            // earlier, but not just before, is imported from the stamper's reader again.
            if (item.getPageIndex() != lastPageId) {
                source = stamper.getReader();
                lastPageId = item.getPageIndex();
                pageNumber = item.getPageIndex() + 1;

            } else {
                try {
                    source = openPage(item);
                    pageNumber = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A page that can't be reopened is skipped, but index still advances, so later
                    // labels keep their numbers.
                    index++;
                    continue;
                }
                lastPageId = item.getPageIndex();
            }

            PdfImportedPage imported = null;

            imported = stamper.getImportedPage(source, pageNumber);

            Rectangle originalPageBox = imported.getBoundingBox();

            int rotation = source.getPageRotation(pageNumber);
            while (rotation > 0) {
                //rotate the page box once per 90 degrees
                originalPageBox = originalPageBox.rotate();
                rotation -= 90;
            }

            final float pageHeight = imported.getHeight();
            // The rotated box's left and bottom edges are the offsets placePage adds to the crop.
            final float startY = originalPageBox.getLeft();
            final float endY = originalPageBox.getBottom();

            RectF stampCrop =
                    item.getCrop();

            transformPageRect(originalPageBox, stampCrop);

            placePage(imported, stampCrop, startY, endY, source.getPageRotation(pageNumber));

            //Now resize and place on the Y axis?
            final float targetWidth =
                    (pageStampWidth * regionWidthRatio);
            // Scales the crop to fill the 80% region: a crop 600 wide on a 600-wide page gives 480
            // / 600 = 0.8.
            final float contentWidthRatio = targetWidth / stampCrop.width();

            final float heightMultiplier = contentWidthRatio;


            //find content scaled height
            final float stampHeightOnPage = stampCrop.height() * (stampCrop.width() * contentWidthRatio) / stampCrop.width() + 45f + 20f + 3f;

            // The stamp height uses the same formula as the sizing pass, so the stamps fill
            // exactly the height that pass added. The y offset counts down from 90 below the top
            // edge, past the earlier stamps in outputY.
            AffineTransform pageScale = AffineTransform.getTranslateInstance(
                    startX,
                    pageStampHeight - 90f - outputY - stampCrop.bottom * heightMultiplier
            );
            stampingContents.transform(pageScale);

            AffineTransform contentScale = AffineTransform.getScaleInstance(
                    contentWidthRatio,
                    contentWidthRatio
            );
            // The scale comes after the translation, so the crop coordinates that follow are page
            // units. The frame, shadow and labels are scaled along with the content.
            stampingContents.transform(contentScale);

            stampingContents.saveState();

            //Save and flip

            int actualRotation = source.getPageRotation(pageNumber);

            //invert rotation
            if (actualRotation == 90 || actualRotation == 270) {
                // For sideways pages this maps (x, y) to (y, pageHeight - x), a quarter turn that
                // keeps the content within its own height. The inner save limits the turn to the
                // template.
                AffineTransform inverter = new AffineTransform(0f, -1f, 1f, 0f, 0f, pageHeight);
                stampingContents.transform(inverter);
            }

            AffineTransform invertPage = new AffineTransform();
            stampingContents.addTemplate(imported, invertPage);

            stampingContents.restoreState();


            //draw components (frame, shadow, labels)

            Rectangle removePadding = new Rectangle(stampCrop.left,
                    stampCrop.bottom,
                    stampCrop.right,
                    stampCrop.top);

            drawFrame(stampingContents, removePadding);
            drawShadow(stampingContents, removePadding, 45f);

            drawLabels(stampingContents, removePadding, 22.5f, item, index);
            //Only draw header on first page
            if (index == 1)
                drawHeader(stampingContents,
                        new PointF(stampCrop.left - 22.5f, stampCrop.bottom + 22.5f),
                        new PointF(stampCrop.right + 22.5f, stampCrop.bottom + 22.5f),
                        resources);
            // Undoes this stamp's translation and scale, so each stamp is placed from the page
            // origin, not from the previous stamp.
            stampingContents.restoreState();

            // Gets the same x start and y offset as the translation above. The link goes on page
            // 1, the summary page.
            placeStamp(1, stampingContents, 22.5f, item, stampCrop, startX, pageStampHeight - 90f - outputY - stampCrop.bottom * heightMultiplier);

            // Moves the next stamp down by this stamp's full height.
            outputY += stampHeightOnPage;
            index++;
        }
    }

}
