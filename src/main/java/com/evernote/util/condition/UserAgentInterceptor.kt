/*
 * Builds User-Agent strings from a package tag, the product name, the platform, the release
 * revision, the locale and OS details, and stamps them onto outgoing OkHttp requests. getUserAgent
 * assembles the full string and memoizes it per non-empty package name in a companion map shared
 * by all instances. createDefaultUserAgent calls getUserAgent with a fixed tag. Each interceptor
 * computes its string once at construction, and intercept replaces any User-Agent header with it.
 * buildUserAgent produces a shorter variant without the device model, SDK level or EDAM marker,
 * and it is not cached.
 */
package com.evernote.util.condition

import android.os.Build
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.buildprops.ReleaseProperties
import com.evernote.logging.tagged.TaggedLogger
import java.util.HashMap
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

open class UserAgentInterceptor : Interceptor {

    companion object {

        private const val PACKAGE_NAME = "YXBJ "
        private const val PRODUCT_NAME = "VoiceNote"
        private const val YX_TAG = ".1667"
        private const val PLATFORM = "Android"
        private val LOGGER = TaggedLogger(UserAgentInterceptor::class.java.simpleName, null)

        /**
         * Keyed by package name and never cleared, so a package's string is fixed after its first
         * build even if the default locale later changes.
         */
        private var userAgentCache = HashMap<String, String>()

        @JvmStatic
        fun buildUserAgent(): String {
            val context = Evernote.getAppContext()
            val engineVersion = PACKAGE_NAME + PRODUCT_NAME + " " +
                    PLATFORM + "/" + ReleaseProperties.getInstance(context).getInfoValue(ReleaseProperties.InfoKey.REVISION) + YX_TAG
            val locale = Locale.getDefault()
            var userAgent = engineVersion
            // The null branch appends ");" without the trailing space that the normal branch adds
            // before the next segment.
            if (locale == null) {
                userAgent = StringBuilder(engineVersion).append(" (").append(Locale.US).append(");").toString()
            } else {
                userAgent = StringBuilder(engineVersion).append(" (").append(locale.toString()).append("); ").toString()
            }
            // Example with locale en_US and OS release 13: "YXBJ VoiceNote Android/<revision>.1667
            // (en_US); Android/13; ".
            return StringBuilder(userAgent).append(PLATFORM).append("/").append(android.os.Build.VERSION.RELEASE).append("; ").toString()
        }

        @JvmStatic
        fun createDefaultUserAgent(): String {
            return getUserAgent("YXBJ")
        }

        @JvmStatic
        fun getUserAgent(pkgName: String): String {
            // An empty name skips the cache for both lookup and storing, so it is rebuilt on every
            // call.
            if (!TextUtils.isEmpty(pkgName) && userAgentCache.containsKey(pkgName)) {
                // The map getter is nullable; orEmpty turns a missing entry into an empty string.
                return userAgentCache.get(pkgName).orEmpty()
            }
            val context = Evernote.getAppContext()
            var engineVersion = pkgName + " " + PRODUCT_NAME + " " + PLATFORM + "/" +
                    ReleaseProperties.getInstance(context).getInfoValue(ReleaseProperties.InfoKey.REVISION) + YX_TAG
            var locale = Locale.getDefault()
            var userAgent = engineVersion
            if (locale == null) {
                userAgent = StringBuilder(engineVersion).append(" (").append(Locale.US).append(");").toString()
            } else {
                userAgent = StringBuilder(engineVersion).append(" (").append(locale.toString()).append("); ").toString()
            }
            var userAgentBuilder = StringBuilder(userAgent).append(PLATFORM).append("/")
            var appendTwoStrings = userAgentBuilder.append(Build.VERSION.RELEASE).append("; ").toString()
            var appendIntString = StringBuilder(appendTwoStrings).append(Build.MODEL).append("/").append(Build.VERSION.SDK_INT).append("; ").toString()
            // Example result: "<pkg> VoiceNote Android/<revision>.1667 (en_US); Android/13;
            // <model>/33; EDAMVersion=V2;".
            val user_agent = appendIntString + "EDAMVersion=V2;"

            if (!TextUtils.isEmpty(pkgName)) {
                userAgentCache.put(pkgName, user_agent)
            }
            return user_agent
        }
    }

    /**
     * Resolved once per interceptor; after the first build, later instances get the cached string.
     */
    private val userAgent = createDefaultUserAgent()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
                .newBuilder()
        // addHeader appends rather than replaces, so removing first leaves exactly one User-Agent
        // header.
        request.removeHeader("User-Agent")
        request.addHeader("User-Agent", userAgent)
        return chain.proceed(request.build())
    }
}
