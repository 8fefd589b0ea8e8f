package com.evernote.android.bitmap.cache

import android.graphics.BitmapFactory

/** Changes the decode options last, e.g. to decode into a reused bitmap. */
fun interface OptionsModifier {
    fun modify(options: BitmapFactory.Options)
}
