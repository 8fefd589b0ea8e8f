package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;

import e.h.c.t0.m1;
import e.h.c.t0.t1;
import e.h.c.t0.w0;
import e.h.c.t0.w1;
import e.h.c.t0.x2;
import e.h.c.t0.z2;

import java.io.IOException;
import java.security.InvalidParameterException;

public class DocumentSaver {

    /**
     * Stores the serialized DOM and the original PDF size in a dictionary linked from the catalog,
     * so the loader can split the annotated file apart again.
     */
    public void embedSkitchData(SkitchMultipageDomDocument skitchDocument, x2 pdfWriter) throws IOException, InvalidParameterException {
        w0 catalog = pdfWriter.e().n();

        w0 skitchInfo = new w0(new t1("SkitchInfo", true));
        // The size recorded is taken from the writer before the Skitch objects are added, and
        // marks where the original PDF bytes end.
        w1 sizeNumber = new w1(pdfWriter.e().q());
        m1 domReference = pdfWriter.g().Q();

        t1 refName = new t1("SkitchDom", true);
        SkitchDocumentSerializer domSerializer = new SkitchDocumentSerializer();
        String output = domSerializer.serialize(skitchDocument);
        z2 domStream = new z2(output.getBytes());

        skitchInfo.z(new t1("OriginalPdfSize", true), sizeNumber);
        skitchInfo.z(refName, domReference);

        m1 skitchInfoReference = pdfWriter.g().Q();
        // Both references are reserved first so the dictionary and the catalog can point at
        // objects written afterwards.
        catalog.z(new t1("XXSkitch", true), skitchInfoReference);
        pdfWriter.g().x(domStream, domReference);
        pdfWriter.g().x(skitchInfo, skitchInfoReference);
        pdfWriter.g().x(catalog, catalog.e());

    }
}
