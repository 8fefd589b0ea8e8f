/*
 * Writes a Skitch DOM into a PDF being stamped so that DocumentLoader can find it later. The DOM
 * is serialized to text and stored as a stream. A SkitchInfo dictionary records that stream and
 * the byte length of the PDF the stamper's reader opened, and the catalog gets an XXSkitch entry
 * pointing to that dictionary. DocumentLoader follows the same chain and copies that many leading
 * bytes back out as the original PDF.
 */
package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;

import java.io.IOException;
import java.security.InvalidParameterException;

public class DocumentSaver {

    public void embedSkitchData(SkitchMultipageDomDocument skitchDocument, PdfStamper pdfWriter) throws IOException, InvalidParameterException {
        PdfDictionary catalog = pdfWriter.getReader().getCatalog();

        PdfDictionary skitchInfo = new PdfDictionary(new PdfName("SkitchInfo", true));
        // This is the length of the input file the stamper read, not of the output; the loader
        // copies exactly this many bytes back out.
        PdfNumber sizeNumber = new PdfNumber(pdfWriter.getReader().getFileLength());
        PdfIndirectReference domReference = pdfWriter.getWriter().getPdfIndirectReference();

        PdfName refName = new PdfName("SkitchDom", true);
        SkitchDocumentSerializer domSerializer = new SkitchDocumentSerializer();
        // getBytes here uses the platform default charset, matching the loader's new String(bytes)
        // when it reads the DOM back.
        String output = domSerializer.serialize(skitchDocument);
        PdfStream domStream = new PdfStream(output.getBytes());

        skitchInfo.put(new PdfName("OriginalPdfSize", true), sizeNumber);
        skitchInfo.put(refName, domReference);

        // Both references are reserved before anything is written so the dictionary and catalog
        // can point at objects added afterwards. The catalog is written again so its new XXSkitch
        // entry reaches the output.
        PdfIndirectReference skitchInfoReference = pdfWriter.getWriter().getPdfIndirectReference();
        catalog.put(new PdfName("XXSkitch", true), skitchInfoReference);
        pdfWriter.getWriter().addToBody(domStream, domReference);
        pdfWriter.getWriter().addToBody(skitchInfo, skitchInfoReference);
        pdfWriter.getWriter().addToBody(catalog, catalog.getIndRef());

    }
}
