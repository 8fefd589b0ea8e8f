/*
 * Holds one lazily built HTTP client for web clip images and hands out download Singles that run
 * ClipImageDownloader each time they are subscribed. The companion gives the downloader that
 * client, and a URL rewrite that drops query parameters whose value is webp.
 */
package com.obnevio.clipper

import android.net.Uri
import com.evernote.config.ConfigManager
import com.evernote.util.condition.UserAgentInterceptor
import com.obnevio.clipper.bean.ClipImageBean
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger

class ClipHttpHelper: AnkoLogger {
    companion object {
        fun stripWebpParam(helper: ClipHttpHelper, s: String): String {
            var r = s
            Uri.parse(s)?.also { uri ->
                if (ConfigManager.getInstance().getValue("webclip_strip_webp_param", true)) {
                    val b = uri.buildUpon()
                    b?.clearQuery()
                    uri.queryParameterNames.forEach { key ->
                        val value = uri.getQueryParameter(key)
                        // Keys whose first value equals webp, ignoring case, are dropped. For
                        // example, ?w=300&fm=WEBP becomes ?w=300. A repeated key keeps only its
                        // first value, and when the config flag is off the input string comes back
                        // unchanged.
                        if (value?.compareTo("webp", true) != 0) b?.appendQueryParameter(key, value)
                    }
                    b.build()?.also {
                        r = it.toString()
                    }
                }
            }
            return r
        }

        fun getHttpClient(helper: ClipHttpHelper): okhttp3.OkHttpClient {
            return helper.clientLazy
        }
    }

    /** Downloads one image into filePath; runs on subscription. */
    fun downloadImage(imageUrl: String, filePath: String, referer: String?): Single<ClipImageBean> =
            Single.create(ClipImageDownloader(this, filePath, imageUrl, referer))

    private val clientLazy by lazy {
        okhttp3.OkHttpClient.Builder().run {
            connectTimeout(45, TimeUnit.SECONDS)
            // In OkHttp a zero read or write timeout means no timeout, so only connecting is
            // bounded, at 45 seconds.
            readTimeout(0, TimeUnit.SECONDS)
            writeTimeout(0, TimeUnit.SECONDS)
            addInterceptor(UserAgentInterceptor())
            build()
        }
    }

}
