package com.evernote.audio.record.bean

/**
 * A mark the user set while recording: the second of the recording it points at and its text.
 * An audio attachment carries its marks into the note ("mark": [{text, time}]).
 */
data class RecordMark(val time: Int, val text: String)
