// Stand-in for the iText PDF library (its served versions are AGPL, so not used): writes a PDF
// whose pages each hold placed images, JPEG-encoded.
package com.itextpdf.text;

import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Pages of one size, each with the images added to it; written by its writer on close. */
public class Document {
    private final Rectangle pageSize;
    private final List<List<Image>> pages = new ArrayList<>();
    private PdfWriter writer;
    private boolean open;

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        this.pageSize = pageSize;
    }

    /** The writer that close() writes the document through. */
    public void addWriter(PdfWriter writer) {
        this.writer = writer;
    }

    public void open() {
        open = true;
        pages.add(new ArrayList<Image>());
    }

    public boolean isOpen() {
        return open;
    }

    /** Starts a new page, unless the current one is still empty. */
    public boolean newPage() {
        if (!open || pages.get(pages.size() - 1).isEmpty()) {
            return false;
        }
        pages.add(new ArrayList<Image>());
        return true;
    }

    public boolean add(Image image) throws DocumentException {
        if (!open) {
            throw new DocumentException("The document is not open.");
        }
        pages.get(pages.size() - 1).add(image);
        return true;
    }

    /** Writes the document through its writer, dropping a last empty page. */
    public void close() {
        if (!open) {
            return;
        }
        open = false;
        if (pages.size() > 1 && pages.get(pages.size() - 1).isEmpty()) {
            pages.remove(pages.size() - 1);
        }
        if (writer != null) {
            try {
                writer.write(pageSize, pages);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
