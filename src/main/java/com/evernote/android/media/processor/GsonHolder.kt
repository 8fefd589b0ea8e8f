package com.evernote.android.media.processor

import e.f.d.k_2

internal object GsonHolder {
    /**
     * One shared serializer instance, used both to read and to write stored items.
     */
    val gson: k_2 = k_2()
}
