/*
 * Turns the XML text from getXml into a PageCamXmlResult, parsing only on the first read of
 * result. A single pull-parser pass stores each recognised element's value in a local, and a later
 * element with the same name overwrites an earlier one. The strings are then mapped to enums. The
 * reported document type is chosen from the DocArea confidence, a threshold set by the text
 * features, the processing unit and the DocType string. ProcType, ProcUnit and DocType must be
 * present, since checkNotNull throws IllegalStateException without them.
 */
package com.evernote.android.pagecam

import android.util.Xml
import com.evernote.logging.tagged.TaggedLogger
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayInputStream

class PageCamXmlParser(
        private val xml: String
) {
    /**
     * A lazy initializer that throws caches nothing, so a failing parse runs again on the next
     * read of result.
     */
    val result: PageCamXmlResult by lazy { parse(xml) }

    private fun parse(xml: String): PageCamXmlResult {
        ByteArrayInputStream(xml.toByteArray(Charsets.UTF_8)).use { inputStream ->
            val xmlPullParser = Xml.newPullParser()
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            xmlPullParser.setInput(inputStream, null)
            // Moves from the document start to the first tag, which the require in parseDocument
            // insists is PageCamera.
            xmlPullParser.next()
            return parseDocument(xmlPullParser)
        }
    }

    private fun parseDocument(parser: XmlPullParser): PageCamXmlResult {
        parser.require(XmlPullParser.START_TAG, null, "PageCamera")
        val smartTagNames: MutableCollection<String> = ArrayList()
        var docFeatures = PageCamDocFeatures.EMPTY
        var unit: String? = null
        var type: String? = null
        var subType: String? = null
        var area: DocArea? = null
        var mode: String? = null
        // Every start tag in the document is seen here, not only the direct children of
        // PageCamera; the children of DocFeatures and Stickers are consumed by their inner loops
        // instead.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (parser.name) {
                "DocFeatures" -> {
                    parser.require(XmlPullParser.START_TAG, null, "DocFeatures")
                    var textType = TextType.UNDEFINED
                    var title: String? = null
                    var titleConf = 0
                    var askQuery: String? = null
                    var resFormat: String? = null
                    var blankPage = false
                    // Each handled child continues the loop. It ends either at the break after the
                    // features are built, or when the require below throws.
                    while (true) {
                        // reaching the end of the document here fails the closing tag check below
                        if (parser.next() != XmlPullParser.END_DOCUMENT) {
                            val name = parser.name
                            if (parser.eventType == XmlPullParser.START_TAG) {
                                when (name) {
                                    "TextType" -> {
                                        textType = when (PageCamXmlUtils.readText(parser)) {
                                            TextType.PRINTED.value -> TextType.PRINTED
                                            TextType.HANDWRITTEN.value -> TextType.HANDWRITTEN
                                            else -> TextType.UNDEFINED
                                        }
                                        continue
                                    }
                                    "Title" -> {
                                        val attribute = parser.getAttributeValue(null, "Conf")
                                        if (attribute != null) {
                                            // A non-numeric Conf throws NumberFormatException out
                                            // of the whole parse. Conf is read before readText
                                            // because getAttributeValue answers only while the
                                            // parser sits on a start tag.
                                            titleConf = attribute.toInt()
                                        }
                                        title = PageCamXmlUtils.readText(parser)
                                        continue
                                    }
                                    "Query" -> {
                                        askQuery = PageCamXmlUtils.readText(parser)
                                        continue
                                    }
                                    "ResFormat" -> {
                                        parser.require(XmlPullParser.START_TAG, null, "ResFormat")
                                        // Only the type attribute matters; the element's content
                                        // is never read.
                                        resFormat = parser.getAttributeValue(null, "type")
                                        continue
                                    }
                                    "BlankPage" -> {
                                        blankPage = true
                                        continue
                                    }
                                }
                            }
                            // Text, child end tags and unknown children all continue; only the
                            // DocFeatures end tag falls through to build the result.
                            if (parser.eventType != XmlPullParser.END_TAG || name != "DocFeatures") {
                                continue
                            }
                        }
                        parser.require(XmlPullParser.END_TAG, null, "DocFeatures")
                        // Matching is case-sensitive, so "PNG" or a missing attribute both give
                        // INVALID.
                        val format = when (resFormat) {
                            "default" -> OutputFormat.DEFAULT
                            "pdf" -> OutputFormat.PDF
                            "png" -> OutputFormat.PNG
                            "jpeg" -> OutputFormat.JPEG
                            "raw" -> OutputFormat.RAW
                            else -> OutputFormat.INVALID
                        }
                        // Trimming turns a title of "  " into an empty string, which the threshold
                        // check later treats the same as no title.
                        docFeatures = PageCamDocFeatures(
                                title?.trim(),
                                titleConf,
                                askQuery?.trim(),
                                textType,
                                format,
                                blankPage
                        )
                        break
                    }
                }
                "ProcType" -> mode = PageCamXmlUtils.readText(parser)
                "ProcUnit" -> unit = PageCamXmlUtils.readText(parser)
                "DocArea" -> {
                    parser.require(XmlPullParser.START_TAG, null, "DocArea")
                    val conf = PageCamXmlUtils.readIntAttribute(parser, "Conf")
                    val x0 = PageCamXmlUtils.readIntAttribute(parser, "x0")
                    val y0 = PageCamXmlUtils.readIntAttribute(parser, "y0")
                    val x1 = PageCamXmlUtils.readIntAttribute(parser, "x1")
                    val y1 = PageCamXmlUtils.readIntAttribute(parser, "y1")
                    val x2 = PageCamXmlUtils.readIntAttribute(parser, "x2")
                    val y2 = PageCamXmlUtils.readIntAttribute(parser, "y2")
                    val x3 = PageCamXmlUtils.readIntAttribute(parser, "x3")
                    val y3 = PageCamXmlUtils.readIntAttribute(parser, "y3")
                    // Attribute pairs 0 to 3 are taken as the corners, clockwise from top left.
                    area = DocArea.obtain(conf, topLeftX = x0, topLeftY = y0, topRightX = x1, topRightY = y1, bottomRightX = x2, bottomRightY = y2, bottomLeftX = x3, bottomLeftY = y3)
                }
                "DocType" -> type = PageCamXmlUtils.readText(parser)
                "SubType" -> subType = PageCamXmlUtils.readText(parser)
                "Stickers" -> {
                    parser.require(XmlPullParser.START_TAG, null, "Stickers")
                    // Stops at the first end tag that next() returns; the require then throws
                    // unless that tag is Stickers. A Sticker with no text is skipped.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Sticker") {
                            val stickerName = PageCamXmlUtils.readText(parser)
                            if (stickerName != null) {
                                smartTagNames.add(stickerName)
                            }
                        }
                    }
                    parser.require(XmlPullParser.END_TAG, null, "Stickers")
                }
            }
        }
        val smartTags: MutableCollection<PageCamSmartTag> = ArrayList()
        for (smartTagName in smartTagNames) {
            // Names that fromName cannot map are dropped; order and duplicates are kept.
            PageCamSmartTag.fromName(smartTagName)?.also {
                smartTags.add(it)
            }
        }
        // Matching is case-sensitive; any other name falls back to NONE with a warning instead of
        // failing.
        val extractionMode = when (checkNotNull(mode)) {
            "Plain" -> ProcessingMode.PLAIN
            "Photo" -> ProcessingMode.PHOTO
            "Object" -> ProcessingMode.OBJECT
            "Poster" -> ProcessingMode.POSTER
            "Postit" -> ProcessingMode.POST_IT
            "Whiteboard" -> ProcessingMode.WHITE_BOARD
            "None" -> ProcessingMode.NONE
            else -> ProcessingMode.NONE.also { TaggedLogger.warn("Unknown processing mode $mode") }
        }
        // Needs the exact constant name: a missing ProcUnit throws IllegalStateException, and an
        // unknown one throws IllegalArgumentException.
        val processingUnit = ProcessingUnit.valueOf(checkNotNull(unit))
        // Null means the type is unknown and is settled by the bands below; any name not listed,
        // "Poster" included, becomes PHOTO.
        val docType = when (checkNotNull(type)) {
            "BusinessCard" -> PageCamDocType.BUSINESS_CARD
            "Unspecified", "Undefined" -> null
            "A4", "Legal", "Letter", "Receipt", "Moleskine", "Whiteboard", "Object", "PenDoc" -> PageCamDocType.DOCUMENT
            "BookPage" -> PageCamDocType.DOCUMENT
            "3MPostIt", "3MPostItHolder" -> PageCamDocType.POST_IT
            else -> PageCamDocType.PHOTO
        }
        val confidence = area?.confLevel ?: 0
        // Stays at 60 unless the text is printed and has a non-empty title or query, which drops
        // it to 0; printed text with neither keeps 60. With no DocArea the confidence is 0.
        var threshold = 60
        if (docFeatures.textType === TextType.PRINTED) {
            threshold = 0
            if (docFeatures.title.isNullOrEmpty()) {
                if (docFeatures.query.isNullOrEmpty()) {
                    threshold = 60
                }
            }
        }
        // Three bands: below threshold/2, at or above threshold, and in between. With threshold
        // 60, confidence 20 is low, 70 is high and 45 is in between; with threshold 0, any
        // confidence of 0 or more is high.
        val resultType: PageCamDocType = when {
            confidence < threshold / 2 -> {
                when {
                    // In the low band a GPU result is always a photo, whatever the text type.
                    processingUnit === ProcessingUnit.GPU -> PageCamDocType.PHOTO
                    docFeatures.textType === TextType.PRINTED -> PageCamDocType.DOCUMENT
                    else -> PageCamDocType.PHOTO
                }
            }
            confidence >= threshold -> {
                // Prefers the mapped DocType, then the type tied to the processing mode, then
                // DOCUMENT.
                docType ?: extractionMode?.docType ?: PageCamDocType.DOCUMENT
            }
            // && binds tighter than ||, so this reads as (CPU and DocType PenDoc or Poster) or no
            // mapped type. For example, confidence 45 with DocType "Undefined" and undefined text
            // type gives PHOTO.
            processingUnit === ProcessingUnit.CPU && ("PenDoc" == type || "Poster" == type) || docType == null -> {
                when (docFeatures.textType) {
                    TextType.HANDWRITTEN, TextType.PRINTED -> PageCamDocType.DOCUMENT
                    else -> PageCamDocType.PHOTO
                }
            }
            else -> docType
        }
        return PageCamXmlResult(
                resultType, extractionMode, subType, smartTags.toList(), area, docFeatures, processingUnit, xml
        )
    }
}
