/*
 * Builds a new CeOpenLinkParser on every get call, taking the Moshi instance from the injected
 * provider each time rather than caching either the parser or Moshi.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.event.CeOpenLinkParser
import com.squareup.moshi.Moshi
import app.inject.Factory
import javax.inject.Provider
import dagger.internal.Preconditions

class CeOpenLinkParserProvider(
    private val moshiProvider: Provider<Moshi>
): Factory<CeOpenLinkParser> {
    override fun get(): CeOpenLinkParser {
        val parser = CeOpenLinkParser(moshiProvider.get())
        Preconditions.checkNotNull(parser, "Cannot return null from a non-@Nullable @Provides method")
        return parser
    }
}
