package com.evernote.android.ce.event

import com.squareup.moshi.Moshi

/** Reads the links that the editor asks to open. */
class CeOpenLinkParser(private val moshi: Moshi)
