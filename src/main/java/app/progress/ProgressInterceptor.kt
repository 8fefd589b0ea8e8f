package app.progress

import android.net.Uri
import java.io.IOException
import l.e0
import l.k0.h.f_2
import l.v

class ProgressInterceptor : v {
    private val listenersByUri = HashMap<Uri, ArrayList<ProgressListener>>()

    @Throws(IOException::class)
    override fun a(chain: v.a): e0 {
        synchronized(this) {
            // The cast fails if the chain is not this concrete type.
            val realChain = chain as f_2
            val originalResponse = realChain.f(realChain.i())
            val responseBody = originalResponse.a() ?: return originalResponse
            val uri = Uri.parse(originalResponse.W().k().toString())
            // Listeners are copied, so ones added later never reach a response already wrapped.
            val listeners = listenersByUri[uri]?.toList()

            // Only responses whose full URI has registered listeners are wrapped; others pass
            // through unchanged.
            return if (listeners == null) {
                originalResponse
            } else {
                originalResponse.I().apply { b(ProgressResponseBody(uri, responseBody, listeners)) }.c()
            }
        }
    }

    /**
     * Listeners are never removed, so each URI's list only grows.
     */
    @Synchronized
    fun addListener(uri: Uri, listener: ProgressListener) {
        listenersByUri.getOrPut(uri) { arrayListOf() }.add(listener)
    }
}
