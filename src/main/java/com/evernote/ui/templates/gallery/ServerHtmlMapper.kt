package com.evernote.ui.templates.gallery

import io.reactivex.functions.Function

/** Wraps HTML fetched from the server into a web view source for the requested URL. */
class ServerHtmlMapper(private val source: TemplateGalleryViewModel.FetchedHtmlMapper) : Function<String, TemplateGalleryState.WebViewSource> {
    /**
     * The URL comes from the mapper given to this class, not from the response, so the HTML always
     * stays tied to the address that was asked for.
     */
    override fun apply(htmlFromServer: String): TemplateGalleryState.WebViewSource {
        return TemplateGalleryState.WebViewSource.WebViewFromServer(source.url, htmlFromServer)
    }
}
