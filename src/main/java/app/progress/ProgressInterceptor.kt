package app.progress

import android.net.Uri
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

class ProgressInterceptor : Interceptor {
    private val listenersByUri = HashMap<Uri, ArrayList<ProgressListener>>()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        run {
            // The cast fails if the chain is not this concrete type.
            val realChain = chain as RealInterceptorChain
            val originalResponse = realChain.proceed(realChain.request())
            val responseBody = originalResponse.body() ?: return originalResponse
            val uri = Uri.parse(originalResponse.request().url().toString())
            // Listeners are taken off with the response they wrap, so they hear that load only and
            // ones added later wait for the next load.
            val listeners = synchronized(this) { listenersByUri.remove(uri) }

            // Only responses whose full URI has registered listeners are wrapped; others pass
            // through unchanged.
            return if (listeners == null) {
                originalResponse
            } else {
                originalResponse.newBuilder().apply { body(ProgressResponseBody(uri, responseBody, listeners)) }.build()
            }
        }
    }

    /**
     * The listener hears the next load of the URI only.
     */
    @Synchronized
    fun addListener(uri: Uri, listener: ProgressListener) {
        listenersByUri.getOrPut(uri) { arrayListOf() }.add(listener)
    }
}
