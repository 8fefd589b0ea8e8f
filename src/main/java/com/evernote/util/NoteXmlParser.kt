package com.evernote.util

import android.util.Base64
import com.evernote.account.LogFile
import com.evernote.account.Note
import com.evernote.account.NoteResource
import com.evernote.account.ReminderSpec
import com.evernote.edam.type.ResourceAttributes
import com.evernote.publicinterface.broadcast.ContentClass
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.InputStream
import java.security.MessageDigest

/**
 * Reads notes in the export format (<en-export><note>...</note></en-export>) and hands each one to
 * a [NoteListener] in the steps [QuickSendSaver] expects: onNoteExpunged when a note starts (it
 * gets its guid), onNoteAdded then onNoteUpdated for each resource, onNoteDeleted when the note is
 * complete (it is saved).
 *
 * @param richText   notes from the rich-text editor: a note without a content class gets that of
 *                   the rich-text editor
 * @param linked     the notes go to a linked notebook
 * @param spaceId    the space the notes go to, if any; notes for a space or a linked notebook keep
 *                   no tag names, which only personal notebooks hold
 */
class NoteXmlParser(private val richText: Boolean, private val linked: Boolean, private val spaceId: String?) {

    fun parseNotes(input: InputStream, listener: NoteListener) {
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(input, null)
        var note: Note? = null
        var resource: NoteResource? = null
        var text = StringBuilder()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    text = StringBuilder()
                    when (parser.name) {
                        "note" -> note = Note().also { listener.onNoteExpunged(it) }
                        "resource" -> resource = NoteResource().apply {
                            data = LogFile()
                            attributes = ResourceAttributes()
                        }
                    }
                }
                XmlPullParser.TEXT, XmlPullParser.CDSECT -> text.append(parser.text)
                XmlPullParser.END_TAG -> {
                    val value = text.toString().trim()
                    val res = resource
                    val current = note
                    if (res != null) {
                        when (parser.name) {
                            "data" -> {
                                val body = Base64.decode(value, Base64.DEFAULT)
                                res.data.body = body
                                res.data.size = body.size
                                res.data.bodyHash = MessageDigest.getInstance("MD5").digest(body)
                            }
                            "mime" -> res.mime = value
                            "width" -> value.toShortOrNull()?.let { res.width = it }
                            "height" -> value.toShortOrNull()?.let { res.height = it }
                            "file-name" -> res.attributes.fileName = value
                            "resource" -> {
                                if (current != null) {
                                    listener.onNoteAdded(current, res)
                                    listener.onNoteUpdated(current, res)
                                }
                                resource = null
                            }
                        }
                    } else if (current != null) {
                        when (parser.name) {
                            "title" -> current.title = value
                            "content" -> current.content = value
                            "tag" -> if (!linked && spaceId.isNullOrEmpty()) current.addToTagNames(value)
                            "content-class" -> attributesOf(current).contentClass = value
                            "author" -> attributesOf(current).author = value
                            "source-url" -> attributesOf(current).sourceURL = value
                            "note" -> {
                                if (richText && !attributesOf(current).isSetContentClass) {
                                    attributesOf(current).contentClass = ContentClass.PESO_RTE.value
                                }
                                if (current.title == null) current.title = ""
                                listener.onNoteDeleted(current)
                                note = null
                            }
                        }
                    }
                    text = StringBuilder()
                }
            }
        }
    }

    private fun attributesOf(note: Note): ReminderSpec =
        note.attributes ?: ReminderSpec().also { note.attributes = it }
}
