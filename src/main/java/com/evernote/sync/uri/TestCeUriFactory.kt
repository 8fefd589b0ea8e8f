/*
 * Provides the editor page Uri, using the test URL only when OkHttp's HttpUrl.parse accepts it as
 * an http or https URL, otherwise a fixed default.
 */
package com.evernote.sync.uri

import android.net.Uri
import app.inject.Factory
import javax.inject.Provider
import okhttp3.HttpUrl

class TestCeUriFactory(
    private val testUrlHandlerProvider: Provider<NoteApplyJob>
) : Factory<Uri> {

    override fun get(): Uri {
        val testUrlHandler = testUrlHandlerProvider.get()
        val ceTestUrl = testUrlHandler.testUrl()
        val defaultUri = "https://editor-assets.example/ce/demo/latest/android.html"
        val result = when {
            HttpUrl.parse(ceTestUrl) != null -> ceTestUrl
            else -> defaultUri
        }
        return Uri.parse(result)
    }
}
