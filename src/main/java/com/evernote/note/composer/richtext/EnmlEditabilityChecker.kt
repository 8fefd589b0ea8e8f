/*
 * Decides whether ENML content may be edited by streaming it through an XML pull parser and
 * checking every start tag against a fixed whitelist. The first tag not on the list stops the
 * scan, is logged, and is recorded into the optional SourceInfo. Reaching the end of the document
 * means the content is editable, while any parse failure is treated as not editable.
 */
package com.evernote.note.composer.richtext

import com.evernote.enml.EnmlConverter
import com.evernote.enml.PullParserProvider
import logging.core.Logger
import java.io.Reader
import java.util.HashMap
import org.xmlpull.v1.XmlPullParser

object EnmlEditabilityChecker {

    private val parserFactory = PullParserProvider()

    private val emptyValue = ""

    /**
     * Only the keys matter and every value is the same placeholder, so adding a tag means adding
     * one put call.
     */
    private val editableTags = HashMap<String, String>().apply {
        put("br", emptyValue)
        put("p", emptyValue)
        put("div", emptyValue)
        put("font", emptyValue)
        put("span", emptyValue)
        put("b", emptyValue)
        put("i", emptyValue)
        put("u", emptyValue)
        put("em", emptyValue)
        put("strong", emptyValue)
        put("a", emptyValue)
        put("pre", emptyValue)
        put("ul", emptyValue)
        put("ol", emptyValue)
        put("li", emptyValue)
        put("strike", emptyValue)
        put("sup", emptyValue)
        put("sub", emptyValue)
        put("en-todo", emptyValue)
        put("en-note", emptyValue)
        put("hr", emptyValue)
        put("table", emptyValue)
        put("tbody", emptyValue)
        put("tr", emptyValue)
        put("td", emptyValue)
        put("th", emptyValue)
        put("en-crypt", emptyValue)
        put("h1", emptyValue)
        put("h2", emptyValue)
        put("h3", emptyValue)
        put("h4", emptyValue)
        put("h5", emptyValue)
        put("h6", emptyValue)
        put("blockquote", emptyValue)
        put("colgroup", emptyValue)
        put("col", emptyValue)
        put("s", emptyValue)
        put("en-media", emptyValue)
    }

    @JvmStatic
    fun isEditable(reader: Reader, result: EnmlConverter.SourceInfo?): Boolean {
        try {
            val parser: XmlPullParser = parserFactory.newParser()
            parser.setInput(reader)
            // Only START_TAG events are checked, so text, attributes and end tags never affect the
            // result.
            var event = parser.eventType
            while (true) {
                if (event == XmlPullParser.END_DOCUMENT) {
                    break
                }
                if (event == XmlPullParser.START_TAG) {
                    // Lowercasing lets "DIV" match "div". For "<en-note><div/><img/></en-note>"
                    // the scan passes en-note and div, then stops at img and sets source to "img".
                    val tagName = parser.name.toLowerCase()
                    if (!editableTags.containsKey(tagName)) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "Not editable, tag:$tagName")
                        }

                        if (result != null) {
                            result.source = tagName
                            result.sourceType = 1
                        }
                        return false
                    }
                }
                event = parser.next()
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Content is editable.")
            }
            return true
        } catch (e: Exception) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, e, "Failed to parse ENML. Returning uneditable.")
            }
        }
        return false
    }
}
