package com.evernote.android.pagecam

import org.xmlpull.v1.XmlPullParser

/** Small readers for the PageCam result XML. */
internal object PageCamXmlUtils {

    /** The text of the current element, which is read up to its end tag; null when it has none. */
    fun readText(parser: XmlPullParser): String? {
        var text: String? = null
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.text
            parser.nextTag()
        }
        return text
    }

    /** An int attribute of the current element, 0 when missing. */
    fun readIntAttribute(parser: XmlPullParser, name: String): Int =
        parser.getAttributeValue(null, name)?.trim()?.toIntOrNull() ?: 0
}
