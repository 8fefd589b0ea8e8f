/*
 * Holds where a note came from: a source text, a source Uri and a source application name. Room
 * stores them in the source, source_url and source_app columns and converts the Uri column through
 * UriConverter. The object is passed as a Parcelable that writes and reads name, Uri and
 * application in that order.
 */
package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters
import com.evernote.android.room.converter.UriConverter

/**
 * Note source tracking.
 *
 * @property name              Text describing the source of a note.
 * @property sourceUrl         URL pointing to the source of a note.
 * @property sourceApplication Name of the application which sourced the note.
 */
@TypeConverters(
    UriConverter::class
)
data class NoteSource(
    @ColumnInfo(name = "source")
    val name: String?,
    @ColumnInfo(name = "source_url")
    val sourceUrl: Uri?,
    @ColumnInfo(name = "source_app")
    val sourceApplication: String?
) : Parcelable {

    @Ignore
    constructor() : this(null, null, null)

    override fun toString(): String {
        return StringBuilder()
            .append("NoteSource(")
            .append("name=").append(name)
            .append(", sourceUrl=").append(sourceUrl)
            .append(", sourceApplication=").append(sourceApplication)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // Strings and the Parcelable Uri carry their own null marker, so unlike the numeric
        // classes here no flag ints are written.
        parcel.writeParcelable(sourceUrl, flags)
        parcel.writeString(sourceApplication)
    }

    class NoteSourceCreator : Parcelable.Creator<NoteSource> {

        override fun createFromParcel(source: Parcel) = NoteSource(
            source.readString(),
            source.readParcelable(NoteSource::class.java.classLoader),
            source.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<NoteSource>(size)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<NoteSource> = NoteSourceCreator()
    }
}
