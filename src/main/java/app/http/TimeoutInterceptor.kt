/*
 * OkHttp interceptor that picks a timeout for each request from its URL and continues the chain
 * with that value as the connect, read and write timeout.
 */
package app.http

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import java.io.IOException
import java.util.concurrent.TimeUnit

class TimeoutInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val thisChain = chain as RealInterceptorChain
        val request = thisChain.request()
        val url = request.url().toString()

        // Substring match on the full URL with the first match winning, so a URL containing
        // "public/share/blog-note/check" gets 3 seconds.
        val timeoutDuration = when {
            url.contains("public/blog-user/follow") -> 10
            url.contains("public/share/blog-note/check") -> 3
            else -> 60 // 默认超时
        }
        // These timeouts apply only to this call's chain.
        return thisChain.withConnectTimeout(timeoutDuration, TimeUnit.SECONDS)
            .withReadTimeout(timeoutDuration, TimeUnit.SECONDS)
            .withWriteTimeout(timeoutDuration, TimeUnit.SECONDS)
            .proceed(request)
    }
}
