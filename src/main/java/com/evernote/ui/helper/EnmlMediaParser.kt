/*
 * Scans a note's ENML for en-media tags and returns the audio ones, each filled in from the
 * account's resource table. A pull parser walks the start tags. For each en-media tag, the type
 * and hash attributes fill a holder. Only holders whose type passes the audio MIME check are
 * looked up by hash and added, in document order. A parse error ends the walk and returns whatever
 * was collected.
 */
package com.evernote.ui.helper

import android.database.Cursor
import com.evernote.client.AbstractAccount
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.util.MimeTypes
import com.evernote.util.StringUtils
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object EnmlMediaParser {

    @JvmStatic
    fun parseMediaList(
        enml: String,
        mAccount: AbstractAccount,
    ): List<NoteMetaHolder> {
        val list = arrayListOf<NoteMetaHolder>()
        var cursor: Cursor? = null
        try {
            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()
            parser.setInput(StringReader(enml))

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    val tagName = parser.name
                    val size = parser.attributeCount
                    if (tagName == "en-media") {
                        val meta = NoteMetaHolder()
                        for (i in 0 until size) {
                            val attributeName = parser.getAttributeName(i)
                            val attributeValue = parser.getAttributeValue(i)
                            // If an attribute repeats, its last value wins.
                            if (attributeName == "type") {
                                meta.label = attributeValue
                            }
                            if (attributeName == "hash") {
                                meta.value = attributeValue
                            }
                        }
                        if (MimeTypes.isAudioMime(meta.label)) {
                            // The stored hash is compared as lowercase hex, so an attribute "AB12"
                            // matches stored bytes 0xAB 0x12.
                            cursor = mAccount.notebookProvider.query(NoteProviderUris.Resources.CONTENT_URI, arrayOf("filename", "cached"), "lower(hex(hash)) = lower(?)", arrayOf(meta.value), null)
                            if (cursor != null && cursor.moveToFirst()) {
                                val filename = cursor.getString(0)
                                val cached = cursor.getString(1)
                                // The flag is true only when the cached column is exactly "1".
                                // With no matching row, the flag and filename stay unset, but the
                                // entry is still added below.
                                meta.flag = !StringUtils.isNullOrEmpty(cached) && cached == "1"
                                meta.extra = filename
                            }
                            list.add(meta)
                            cursor?.close()
                        }
                    }
                }
                eventType = parser.next()
            }

        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: Throwable) {
            // Any other failure returns the media parsed so far
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * The interface declares only onError; the consumers cast it to DurationErrorCallback to reach
     * the view holder.
     */
    interface ResultCallback {
        fun onError(error: String?)
    }
}
