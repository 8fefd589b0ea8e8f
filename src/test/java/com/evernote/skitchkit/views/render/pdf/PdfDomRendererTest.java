/*
 * Checks that PdfDomRenderer draws a page's markup into an existing PDF page as text that can be
 * extracted. It builds a one-page PDF with iText, plus a page of the same 595 by 842 size holding
 * a filled arrow, a paragraph text and a stamp with its own text. It renders that page through a
 * PdfStamper onto page 1 and closes the stamper. Then it extracts the page's text and requires the
 * original paragraph, the markup text and the stamp text.
 */
package com.evernote.skitchkit.views.render.pdf;

import static org.junit.Assert.assertTrue;

import com.evernote.p0.k.stamps.ApprovedStamp;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PdfDomRendererTest {

    /** The job: a page's markup is drawn into the PDF page it annotates. */
    @Test
    public void markupIsDrawnOntoItsPdfPage() throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        Document pdf = new Document();
        PdfWriter.getInstance(pdf, plain);
        pdf.open();
        pdf.add(new Paragraph("page one"));
        // Closing the document finishes the PDF, so its bytes can be read.
        pdf.close();

        SkitchDomDocument page = new SkitchDomDocument();
        page.setFrame(new SkitchDomRect(0, 0, 595, 842));
        SkitchDomArrowImpl arrow = new SkitchDomArrowImpl();
        arrow.setPath("M 10 20 L 110 20 L 10 30 Z");
        arrow.setFillColor(new SkitchDomColor(0xffff0000));
        page.add(arrow);
        SkitchDomTextImpl text = new SkitchDomTextImpl();
        text.setText("hello markup");
        text.setOrigin(new SkitchDomPoint(50, 100));
        text.setTextStyle(SkitchDomText.TextStyle.PARAGRAPH_TEXT);
        text.setFillColor(new SkitchDomColor(0xff000000));
        SkitchDomFont font = new SkitchDomFont();
        font.setSize(20);
        text.setFont(font);
        page.add(text);
        ApprovedStamp stamp = new ApprovedStamp();
        stamp.setFrame(new SkitchDomRect(300, 300, 60, 60));
        stamp.setText("LGTM");
        page.add(stamp);

        PdfReader reader = new PdfReader(plain.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(reader, out);
        // The context bundles the stamper that receives the drawing, the reader of the source PDF
        // and the app resources; the third argument is null here.
        PdfDomRenderer renderer = new PdfDomRenderer(new PdfRenderContext(stamper, reader, null,
                RuntimeEnvironment.getApplication().getResources()));
        // Page numbers here are iText's, counted from 1.
        renderer.renderPage(page, 1);
        // The stamper must be closed before out holds a complete PDF that can be read back.
        stamper.close();

        String pageText = PdfTextExtractor.getTextFromPage(new PdfReader(out.toByteArray()), 1);
        // The whole extracted text is the assertion message, so a failure shows what was found.
        assertTrue(pageText, pageText.contains("page one"));
        assertTrue(pageText, pageText.contains("hello markup"));
        assertTrue(pageText, pageText.contains("LGTM"));
    }
}
