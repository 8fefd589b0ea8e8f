package com.evernote.android.bitmap.cache;

/**
 * A key of the bitmap cache: what is to be decoded and how. Subclasses give equals and hashCode.
 */
public abstract class BitmapRequest {
}
