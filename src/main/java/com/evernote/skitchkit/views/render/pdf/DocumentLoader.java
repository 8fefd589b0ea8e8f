package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

/**
 * Reverses DocumentSaver: reads the catalog entry and the Skitch dictionary it refers to.
 */
public class DocumentLoader {
   /**
     *
     * Reads the Skitch DOM embedded in a PDF document and copies the original PDF bytes to contentFile.
     *
     * @param inputFile             the PDF file to read
     * @param contentFile           the file that receives the original PDF bytes
     * @throws MissingDataException if the PDF holds no Skitch data
     * @throws IOException if the files cannot be read or written
     */
    public LoadResult readDocument(File inputFile, File contentFile) throws IOException,
            MissingDataException {
        LoadResult result = null;

        PdfReader pdfReader = new PdfReader(new RandomAccessFileOrArray(inputFile.getAbsolutePath()),
                new String("").getBytes());
        try {
            // A PDF without the catalog entry, size or DOM stream raises MissingDataException and
            // no content file is written.
            PdfIndirectReference skitchInfoEntry = (PdfIndirectReference) pdfReader.getCatalog().get(new PdfName("XXSkitch", true));
            if (skitchInfoEntry != null) {
                PdfDictionary mySkitchInfo = (PdfDictionary) pdfReader.getPdfObject(skitchInfoEntry.getNumber());
                PdfNumber skitch_base_pdf_size_number = (PdfNumber) mySkitchInfo.get(new PdfName("OriginalPdfSize", true));
                PdfIndirectReference refDict = (PdfIndirectReference) mySkitchInfo.get(new PdfName("SkitchDom", true));
                PRStream domStream = refDict != null ? (PRStream) pdfReader.getPdfObject(refDict.getNumber()) : null;
                if (skitch_base_pdf_size_number != null && domStream != null) {
                    // get the Skitch DOM object. Since this goes into a text token parser, we need to make a string out of the bytes
                    StringReader domReader = new StringReader(new String(PdfReader.getStreamBytes(domStream)));
                    SkitchMultipageDomDocument newDocument = new SkitchDomDocumentParser().parserMutlipageDocument(domReader);
                    result = new LoadResult(skitch_base_pdf_size_number.intValue(), newDocument);
                } else {
                    throw new MissingDataException();
                }
            } else {
                throw new MissingDataException();
            }
        } finally {
            // The reader is closed even when the data is missing or fails to parse.
            pdfReader.close();
        }

        // copy the first OriginalPdfSize bytes of the input to the content file

        int bytes2read = result.getOriginalPdfSize();

        InputStream inputData = new FileInputStream(inputFile);
        OutputStream output;
        try {
            output = new FileOutputStream(contentFile);
        } catch (IOException e) {
            inputData.close();
            throw e;
        }
        try {
            int read = 0;
            byte[] bytes = new byte[4096];
            // Copies at most OriginalPdfSize bytes in 4096-byte chunks; a shorter file just stops
            // at end of input, leaving a truncated copy.
            while (bytes2read > 0 && (read = inputData.read(bytes, 0, Math.min(bytes2read, bytes.length))) != -1) {
                bytes2read -= read;
                output.write(bytes, 0, read);
            }
            output.flush();
        } finally {
            output.close();
            inputData.close();
        }

        return result;
    }
}
