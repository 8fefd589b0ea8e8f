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

import e.h.c.j0;
import e.h.c.t0.d3;
import e.h.c.t0.g3;
import e.h.c.t0.j3;
import e.h.c.t0.k0;
import e.h.c.t0.o0;
import e.h.c.t0.p2;
import e.h.c.t0.r0;
import e.h.c.t0.t1;
import e.h.c.t0.v0;
import e.h.c.t0.x2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds one summary page that stacks a scaled copy of each exported page's crop, each with a
 * frame, shadow and labels, plus a header above the first copy.
 */
public class DocumentStamper {

    private x2 stamper;
    private ExportDocument document;
    private TextRenderer textRenderer;
    private Resources resources;
    private String username;
    private PageHelper helper;

    private Context context;
    private Uri uri;

    public DocumentStamper(x2 stamper, ExportDocument document, Resources resources, Context context, Uri uri, String username) throws Exception {
        this.stamper = stamper;
        this.document = document;
        this.resources = resources;
        this.context = context;
        this.uri = uri;
        textRenderer = new TextRenderer(resources);
        this.username = username;
    }

    private RectF placeStamp(final int l,
                             final r0 cb,
                             float padding,
                             ExportPage item,
                             RectF crop,
                             float left,
                             float top) {

        // Shifts the crop, scales it by 0.8 and uses the result as the hotspot of the annotation
        // made here.
        RectF outputCrop = new RectF(crop);
        //origin
        Matrix translation = new Matrix();
        translation.postTranslate(padding * 0.75f + left, top * 1.25f);
        translation.postScale(0.8f, 0.8f);
        translation.mapRect(outputCrop);

        j0 hotspot = new j0(outputCrop.left, outputCrop.bottom, outputCrop.right, outputCrop.top);

        g3 writer = cb.O();
        final t1 borderStyle = t1.r;
        final int pageNumber = item.getPageIndex() + 1;
        v0 destination =
                new v0(item.getCrop().left, item.getCrop().bottom, 0);

        final int port = pageNumber;
        k0 annotation = new k0(writer, hotspot);

        annotation.z(t1.l5, t1.a3);
        if (!borderStyle.equals(k0.p)) {
            annotation.z(t1.e2, borderStyle);
        }
        // The annotation's destination points at the page given by pageNumber, which is page index
        // + 1.
        destination.A(writer.P(port));
        annotation.z(t1.M0, destination);

        o0 color = new o0(0, 0, 0);
        annotation.z(t1.M, color);

        stamper.a(annotation, l);

        return outputCrop;
    }

    private void fillBackground(r0 cb, float postWidth, float postHeight) {
        cb.l0();
        final e.h.c.d_2 headerColor = new e.h.c.d_2(0xF5F5F5);
        cb.p0(headerColor);
        cb.W(0, 0, postWidth, postHeight);
        cb.G();
        cb.g0();
    }

    private void drawShadow(r0 cb, j0 crop, float padding) {
        new ShadowRenderer().drawShadow(cb, crop, padding);
    }

    private void drawHeader(r0 cb, PointF topLeft, PointF topRight, Resources resources) {
        SkitchMultipageDomDocument document = this.document.getDocument();
        if (document == null) {
            return;
        }

        AnnotationsCount annotationsCount = new AnnotationsCounter().getAnnotationsCount(document);

        new SummaryRenderer(textRenderer)
                .drawSummary(cb, topLeft, topRight, resources, annotationsCount, this.username);
    }

    private void drawFrame(r0 cb, j0 cropInPostbox) {
        new FrameRenderer().drawFrame(cb, cropInPostbox);
    }

    private PageHelper getHelper() {
        if (this.helper == null) {
            this.helper = new PageHelper();
        }
        return this.helper;
    }

    private p2 openPage(ExportPage item) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        p2 reader =
                new p2(new j3(in), new String("").getBytes());
        reader.e0(String.valueOf(item.getPageIndex()));

        return reader;
    }

    private void placePage(d3 content, RectF targetCrop, float startX, float startY, int rotation) {
        // For 90 and 270 the page is turned sideways, so x and y swap and y is measured down from
        // the page height f1().
        if (rotation == 90 || rotation == 270) {
            content.g1(new j0(content.f1() - targetCrop.bottom + startY, targetCrop.left + startX, content.f1() - targetCrop.top + startY, targetCrop.right + startX));
        } else {
            content.g1(new j0(targetCrop.left + startX, targetCrop.top + startY, targetCrop.right + startX, targetCrop.bottom + startY));
        }
    }

    private void transformPageRect(j0 pageSize, RectF cropInPage) {
        Matrix mapper = new Matrix();
        // Uses the same factor for both axes so the crop keeps its aspect ratio while its width is
        // mapped to the page box.
        float scaleX = pageSize.u() / cropInPage.width();
        float scaleY = scaleX;
        mapper.postScale(scaleX, scaleY, 0, cropInPage.height());
        mapper.postTranslate(0, -pageSize.o());
        mapper.postRotate(-180);
        mapper.postTranslate(pageSize.u(), 0);
        mapper.mapRect(cropInPage);
    }

    private void drawLabels(r0 stampContents, j0 crop, float padding, ExportPage item, int pageIndex) {
        new LabelRenderer(textRenderer).drawLabels(stampContents, crop, padding, item, pageIndex, resources);
    }

    public void addPage() {
        PageHelper helper = getHelper();
        x2 stamper = this.stamper;
        ExportDocument document = this.document;

        if (helper == null) throw null;

        if (stamper == null) {
            throw new IllegalStateException("Stamper must be set to add a page");
        }

        // original is read even when it is null, so a missing reader fails at z(1) with a
        // NullPointerException.
        p2 original = stamper.e();
        if (original != null) {
            stamper.e().s();
        }

        j0 lastSize = original.z(1);
        // Starts at 93 and grows by each page's stamp height, so the new page can hold every stamp
        // stacked below the header.
        float extraHeight = 93f;
        //calculate extra height
        final float postWidth = lastSize.u() * 0.8f;
        // Pages with no crop add no height here. The drawing loop below does not skip them.
        for (ExportPage item : document.getPages()) {
            RectF cropInPage = item.getCrop();
            if (cropInPage == null) continue;
            //stamp for each page is rendered inside the page rectangle (margin: 22.5)
            //calculate page height inside rectangle
            final float stampHeightOnPage = cropInPage.height() * (cropInPage.width() * (postWidth / cropInPage.width())) / cropInPage.width() + 45f + 20f + 3f;

            extraHeight += stampHeightOnPage;
        }
        //add calculated extra page height beneath boxes
        lastSize.H(lastSize.n() + extraHeight);

        //Draw background for new page
        j0 rectLargerThanPage = new j0(0, 0, lastSize.u(), lastSize.o());
        rectLargerThanPage.G(0);

        stamper.h(1, rectLargerThanPage);
        r0 stampingContents = stamper.f(1);

        //Draw the actual stitched pages
        int index = 1;
        float outputY = 0;
        j0 stampPageSize = stamper.e().x(1);
        final float pageStampWidth = stampPageSize.u();
        final float pageStampHeight = stampPageSize.o();
        final float regionWidthRatio = 0.8f;
        final float regionWidth = pageStampWidth * regionWidthRatio;
        final float margin = pageStampWidth - regionWidth;
        final float startX = margin / 2;

        fillBackground(stampingContents, pageStampWidth, pageStampHeight);

        ExportPage item;

        // -1 is never a page index, so the first page always takes the stamper's own reader.
        int lastPageId = -1;
        p2 source = null;

        for (ExportPage iterator : this.document.getPages()) {
            item = iterator;

            //Draw the content of the client page onto an empty canvas scaled to 80% of the page width
            stampingContents.l0();

            int pageNumber;
            // The first crop of a page reuses the stamper's reader. A repeat of the same page
            // reopens the document from the uri and reads page 1 of that new reader.
            if (item.getPageIndex() != lastPageId) {
                source = stamper.e();
                lastPageId = item.getPageIndex();
                pageNumber = item.getPageIndex() + 1;

            } else {
                try {
                    source = openPage(item);
                    pageNumber = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    index++;
                    continue;
                }
                lastPageId = item.getPageIndex();
            }

            d3 imported = null;

            imported = stamper.c(source, pageNumber);

            j0 originalPageBox = imported.b1();

            int rotation = source.v(pageNumber);
            // Turns the page box once for every 90 degrees of page rotation. A rotation of 0
            // leaves it as it is.
            while (rotation > 0) {
                //rotate the page box once per 90 degrees
                originalPageBox = originalPageBox.y();
                rotation -= 90;
            }

            final float pageHeight = imported.f1();
            final float startY = originalPageBox.p();
            final float endY = originalPageBox.n();

            RectF stampCrop =
                    item.getCrop();

            // Changes the item's own crop rect in place, so later reads of getCrop() see the
            // mapped values.
            transformPageRect(originalPageBox, stampCrop);

            placePage(imported, stampCrop, startY, endY, source.v(pageNumber));

            //Now resize and place on the Y axis?
            final float targetWidth =
                    (pageStampWidth * regionWidthRatio);
            final float contentWidthRatio = targetWidth / stampCrop.width();

            final float heightMultiplier = contentWidthRatio;


            //find content scaled height
            final float stampHeightOnPage = stampCrop.height() * (stampCrop.width() * contentWidthRatio) / stampCrop.width() + 45f + 20f + 3f;

            e.h.a.a.a pageScale = e.h.a.a.a.getTranslateInstance(
                    startX,
                    pageStampHeight - 90f - outputY - stampCrop.bottom * heightMultiplier
            );
            stampingContents.Y0(pageScale);

            e.h.a.a.a contentScale = e.h.a.a.a.getScaleInstance(
                    contentWidthRatio,
                    contentWidthRatio
            );
            stampingContents.Y0(contentScale);

            // This nested save keeps the rotation flip inside it. The frame, shadow and labels
            // drawn after the restore use only the translate and scale.
            stampingContents.l0();

            //Save and flip

            int actualRotation = source.v(pageNumber);

            //invert rotation
            if (actualRotation == 90 || actualRotation == 270) {
                e.h.a.a.a inverter = new e.h.a.a.a(0f, -1f, 1f, 0f, 0f, pageHeight);
                stampingContents.Y0(inverter);
            }

            e.h.a.a.a invertPage = new e.h.a.a.a();
            stampingContents.i(imported, invertPage);

            stampingContents.g0();


            //draw components (frame, shadow, labels)

            j0 removePadding = new j0(stampCrop.left,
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
            stampingContents.g0();

            // Must use the same y offset as pageScale so the stamp's rectangle lines up with the
            // drawn page.
            placeStamp(1, stampingContents, 22.5f, item, stampCrop, startX, pageStampHeight - 90f - outputY - stampCrop.bottom * heightMultiplier);

            // Must add the same height formula as the first loop, so the stamps fit in the extra
            // height added above.
            outputY += stampHeightOnPage;
            index++;
        }
    }

}
