/*
 * Checks how PageCamXmlParser reads a PageCamera XML result into a doc type, processing mode,
 * document area, features and stickers. The doc type depends on the area's confidence. A confident
 * area keeps the type named in the XML. A weak one gives PHOTO unless printed text was found.
 */
package com.evernote.android.pagecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageCamXmlParserTest {

    /**
     * Builds a result from the given processing unit, doc type, area confidence and feature XML.
     * The corners are fixed, with top right at 30,2, and the stickers hold one named entry and one
     * blank one.
     */
    private static String xml(String unit, String docType, int conf, String features) {
        return "<PageCamera><ProcType>Plain</ProcType><ProcUnit>" + unit + "</ProcUnit>"
                + "<DocType>" + docType + "</DocType>"
                + "<DocArea Conf=\"" + conf + "\" x0=\"1\" y0=\"2\" x1=\"30\" y1=\"2\" x2=\"30\" y2=\"40\" x3=\"1\" y3=\"40\"/>"
                + features
                + "<Stickers><Sticker>Travel</Sticker><Sticker> </Sticker></Stickers></PageCamera>";
    }

    @Test
    public void aConfidentAreaKeepsTheDocTypeOfTheXml() {
        // Letter is read as DOCUMENT, and the Plain processing type as PLAIN.
        PageCamXmlResult result = new PageCamXmlParser(xml("CPU", "Letter", 80, "")).getResult();

        assertEquals(PageCamDocType.DOCUMENT, result.getDocType());
        assertEquals(ProcessingMode.PLAIN, result.getProcessingType());
        assertEquals(80, result.getDocumentArea().getConfLevel());
        assertEquals(30, result.getDocumentArea().getTopRightX());
        // blank sticker names are dropped
        assertEquals(1, result.getStickers().size());
        assertEquals("Travel", result.getStickers().get(0).getName());
    }

    @Test
    public void aWeakAreaIsAPhotoUnlessPrintedTextWasFound() {
        assertEquals(PageCamDocType.PHOTO, new PageCamXmlParser(xml("GPU", "Letter", 10, "")).getResult().getDocType());

        // An empty BlankPage element is enough for getBlankPage to be true.
        String printed = "<DocFeatures><TextType>Printed</TextType><Title Conf=\"70\">Invoice</Title><BlankPage/></DocFeatures>";
        // Confidence 0 alone would give PHOTO; the printed text type makes it DOCUMENT.
        PageCamXmlResult result = new PageCamXmlParser(xml("CPU", "Receipt", 0, printed)).getResult();
        assertEquals(PageCamDocType.DOCUMENT, result.getDocType());
        assertEquals("Invoice", result.getDocFeatures().getTitle());
        assertTrue(result.getDocFeatures().getBlankPage());
    }

    @Test(expected = IllegalStateException.class)
    public void aResultWithoutProcessingUnitIsRejected() {
        // The XML has no ProcUnit element, so getResult throws IllegalStateException.
        new PageCamXmlParser("<PageCamera><ProcType>Plain</ProcType><DocType>A4</DocType></PageCamera>").getResult();
    }
}
