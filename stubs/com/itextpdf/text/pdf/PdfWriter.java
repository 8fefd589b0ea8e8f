// Stand-in for the iText PDF library (its served versions are AGPL, so not used): writes a PDF
// whose pages each hold placed images, JPEG-encoded.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Writes a document as PDF 1.4: a catalog, the page tree, and per page its images and content. */
public class PdfWriter {
    private final OutputStream out;
    private final List<Integer> offsets = new ArrayList<>();
    private int position;

    private PdfWriter(OutputStream out) {
        this.out = out;
    }

    public static PdfWriter getInstance(Document document, OutputStream out) {
        PdfWriter writer = new PdfWriter(out);
        document.addWriter(writer);
        return writer;
    }

    /** Objects: 1 catalog, 2 page tree, then for each page its page, content and image objects. */
    public void write(Rectangle size, List<List<Image>> pages) throws IOException {
        raw("%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        int next = 3;
        for (List<Image> page : pages) {
            kids.append(next).append(" 0 R ");
            next += 2 + page.size();
        }
        object(1, "<< /Type /Catalog /Pages 2 0 R >>");
        object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        int id = 3;
        for (List<Image> page : pages) {
            StringBuilder resources = new StringBuilder();
            StringBuilder content = new StringBuilder();
            for (int i = 0; i < page.size(); i++) {
                Image image = page.get(i);
                resources.append("/Im").append(i).append(' ').append(id + 2 + i).append(" 0 R ");
                content.append(String.format(Locale.US, "q %.2f 0 0 %.2f %.2f %.2f cm /Im%d Do Q\n",
                        image.getScaledWidth(), image.getScaledHeight(), image.getAbsoluteX(), image.getAbsoluteY(), i));
            }
            object(id, String.format(Locale.US, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.2f %.2f] /Resources << /XObject << %s>> >> /Contents %d 0 R >>",
                    size.getWidth(), size.getHeight(), resources, id + 1));
            byte[] stream = content.toString().getBytes(StandardCharsets.US_ASCII);
            streamObject(id + 1, "<< /Length " + stream.length + " >>", stream);
            for (int i = 0; i < page.size(); i++) {
                Image image = page.get(i);
                byte[] jpeg = image.getRawData();
                streamObject(id + 2 + i, String.format(Locale.US,
                        "<< /Type /XObject /Subtype /Image /Width %d /Height %d /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length %d >>",
                        (int) image.getWidth(), (int) image.getHeight(), jpeg.length), jpeg);
            }
            id += 2 + page.size();
        }
        int xref = position;
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        raw(table.toString());
        out.flush();
    }

    private void object(int id, String body) throws IOException {
        offsets.add(position);
        raw(id + " 0 obj\n" + body + "\nendobj\n");
    }

    private void streamObject(int id, String dictionary, byte[] data) throws IOException {
        offsets.add(position);
        raw(id + " 0 obj\n" + dictionary + "\nstream\n");
        out.write(data);
        position += data.length;
        raw("\nendstream\nendobj\n");
    }

    private void raw(String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes);
        position += bytes.length;
    }
}
