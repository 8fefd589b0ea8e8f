package com.evernote.note.composer.richtext;

import android.os.Parcelable;

/**
 * Interface to Evernote custom Spans.
 *
 */
public interface EvernoteCustomSpan extends Parcelable {

     /**
      * Numeric type code, distinct for each span class here, from 1000 to 1009.
      */
     public int getSpanType();
}
