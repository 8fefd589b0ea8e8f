/*
 * Checks that DocumentSaver stores markup inside a PDF and that DocumentLoader reads it back,
 * writing the unmarked PDF to a separate file and reporting its size. plainPdf builds a one-page
 * PDF in memory. The first test stamps markup into that PDF and loads the result; the second loads
 * a PDF without markup and expects a MissingDataException. The temporary folder rule removes the
 * files after each test.
 */
package com.evernote.skitchkit.views.render.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evernote.p0.k.stamps.ApprovedStamp;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocumentSaverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The document must be closed before the bytes are read, because closing finishes the PDF.
     */
    private static byte[] plainPdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph("page one"));
        doc.close();
        return out.toByteArray();
    }

    /** The job: markup is stored inside a PDF and read back with the original PDF split off. */
    @Test
    public void markupStoredInAPdfIsReadBack() throws Exception {
        byte[] original = plainPdf();
        SkitchMultipageDomDocument markup = new SkitchMultipageDomDocument();
        SkitchDomDocument page = new SkitchDomDocument();
        page.setFrame(new SkitchDomRect(0, 0, 595, 842));
        ApprovedStamp stamp = new ApprovedStamp();
        stamp.setFrame(new SkitchDomRect(10, 20, 50, 50));
        page.add(stamp);
        markup.addPage(page);

        File marked = folder.newFile("marked.pdf");
        try (FileOutputStream out = new FileOutputStream(marked)) {
            // Appended as an incremental update, so the original bytes stay at the front.
            PdfStamper stamper = new PdfStamper(new PdfReader(original), out, '\0', true);
            // embedSkitchData writes into the stamper, and closing the stamper afterwards writes
            // the update to the file.
            new DocumentSaver().embedSkitchData(markup, stamper);
            stamper.close();
        }

        File content = folder.newFile("content.pdf");
        // The loader writes the unmarked PDF into the second file and returns the markup together
        // with that PDF's size.
        LoadResult result = new DocumentLoader().readDocument(marked, content);

        // Both the size and the exact bytes must match, so the split point is the end of the
        // original bytes.
        assertEquals(original.length, result.getOriginalPdfSize());
        assertArrayEquals(original, Files.readAllBytes(content.toPath()));
        // Index 1 relies on the read page holding one child ahead of the nodes added with add. The
        // matching guid and frame show the stamp came back unchanged.
        SkitchDomStamp read = (SkitchDomStamp) result.getDocument().getPage(0).getChildren().get(1);
        assertEquals(stamp.getGuid(), read.getGuid());
        assertEquals(new SkitchDomRect(10, 20, 50, 50), read.getFrame());
    }

    @Test
    public void aPdfWithoutMarkupIsRefused() throws Exception {
        File plain = folder.newFile("plain.pdf");
        Files.write(plain.toPath(), plainPdf());
        try {
            new DocumentLoader().readDocument(plain, folder.newFile("out.pdf"));
            // Reaching fail means the loader returned a result for a PDF that has no markup.
            fail();
        } catch (MissingDataException expected) {
        }
    }
}
