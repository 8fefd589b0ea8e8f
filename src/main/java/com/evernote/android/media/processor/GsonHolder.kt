/*
 * Shares one Gson instance, which SharedPrefsStorage uses to read and write its items as JSON.
 */
package com.evernote.android.media.processor

import com.google.gson.Gson

internal object GsonHolder {
    val gson: Gson = Gson()
}
