/*
 * Scrapes a web page for bookmark data: title, description, a lead PNG image and an icon. Both
 * images are downloaded through Glide and turned into data URI strings. fetchBookmarkInfo returns
 * a cold Observable whose body does blocking network and image loads when subscribed, so
 * subscribers need a background scheduler. It emits one BookmarkInfo and then completes, or it
 * errors when the network is down or the page fails to load.
 */
package webpage.bookmark

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.Glide
import com.evernote.android.encryption.EncryptionUtils
import com.evernote.ui.helper.DeviceHelper
import io.reactivex.Observable
import logging.core.Logger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.regex.Pattern
import org.jsoup.Jsoup

class BookmarkImageFetcher(private val context: Context) {
    /**
     * Each fetchBookmarkInfo call overwrites this field, and the page load reads it only when the
     * Observable runs, not when it is created.
     */
    private var url = ""
    /**
     * fetch bookmark icon ,image and description for url
     */
    fun fetchBookmarkInfo(url: String): Observable<BookmarkInfo> {
        this.url = url
        return Observable.create { e ->
            if (DeviceHelper.isNetworkUnavailable(context)) {
                // RxJava routes an exception thrown inside create to onError, so no item is
                // emitted.
                throw DeviceHelper.NetworkUnavailableException("network unavailable !")
            }
            val bookmarkInfo = BookmarkInfo()
            // Loads and parses the page with a five-second timeout; a failure here also surfaces
            // as onError.
            val doc = Jsoup.parse(URL(this.url), 5 * 1_000)
            val title = doc.title()
            bookmarkInfo.setTitle(title)

            // Takes the first body img whose src ends in .png and makes its URL absolute through
            // the abs: prefix.
            val img = doc.body().select("img[src$=.png]")
            var src = ""
            if (img.size > 0) {
                src = img[0].attr("abs:src")
            }
            if (src.isNotEmpty()) {
                val future = Glide.with(context)
                        .asBitmap()
                        .load(src)
                        .submit()
                // get blocks until Glide finishes. This call sits outside any try, so a failed
                // image load ends the whole fetch with onError.
                val myBitmap = future.get()
                val encodedDataImage = encodeBitmap(myBitmap)
                if (encodedDataImage != null) {
                    bookmarkInfo.setImage(encodedDataImage)
                    // The key is the decimal hash code of the image string, so the same encoded
                    // image always yields the same key.
                    bookmarkInfo.setKey(Integer.toString(bookmarkInfo.getImage().hashCode()))
                }
            }
            try {
                val elements = doc.select("meta[name=description]")
                // Indexing an empty result throws, and the catch absorbs it, so the description
                // stays empty.
                var descriptionStr = elements[0].attr("content")
                bookmarkInfo.setDescription(descriptionStr)
            } catch (ignored: Throwable) {
            }

            var favicon: String? = null
            try {
                val iconTags = doc.head().select("link[href~=.*\\.(ico|png)]")
                if (iconTags != null) {
                    favicon = iconTags.first()?.attr("href")
                    // A root-relative href such as /favicon.ico becomes favicon.ico so it can be
                    // joined to the host later; protocol-relative //host/icon.png links are kept
                    // as they are.
                    if (favicon != null && favicon.startsWith("/") && !favicon.startsWith("//")) {
                        favicon = favicon.subSequence(1, favicon.length).toString()
                    }
                }
            } catch (ignored: Throwable) {
            }

            try {
                if (favicon == null || favicon.isEmpty()) {
                    // Falls back to the content of an itemprop=image meta tag when no ico or png
                    // link was found.
                    var imageTags = doc.head().select("meta[itemprop=image]")
                    if (imageTags != null) {
                        favicon = imageTags.first()?.attr("content")
                    }
                }
            } catch (ignored: Throwable) {
            }
            var statusLocation = ""
            try {
                val p = Pattern.compile("")
                val m = p.matcher(url)
                if (m.find()) {
                    statusLocation = m.group()
                }
            } catch (ignored: Throwable) {
            }
            try {
                if (favicon == null || favicon.isEmpty()) {
                    favicon = "$statusLocation/favicon.ico"
                }
            } catch (ignored: Throwable) {
            }

            if (favicon != null) {
                // Any failure while building or loading the icon is caught here, and the info is
                // still emitted, just without an icon.
                try {
                    val faviconUrl = if (!favicon.contains(statusLocation) && !favicon.startsWith("//") && !favicon.startsWith("http")) {
                        "$statusLocation/$favicon"
                    } else {
                        favicon
                    }
                    val finalUrl = if (favicon.startsWith("http")) {
                        faviconUrl
                    } else {
                        if (favicon.startsWith("//")) {
                            "https:$faviconUrl"
                        } else {
                            "https://$faviconUrl"
                        }
                    }
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "InsertBookmarkHelpericoUrl  - $finalUrl")
                    }
                    val futureIcon = Glide.with(context)
                            .asBitmap()
                            .load(finalUrl)
                            .submit()
                    val myBitmapIcon = futureIcon.get()
                    val iconImage = encodeBitmap(myBitmapIcon, "")
                    if (iconImage != null) {
                        bookmarkInfo.setIcon(iconImage)
                    }
                } catch (ignored: Throwable) {
                }
            }
            e.onNext(bookmarkInfo)
            e.onComplete()
        }

    }

    /**
     * Compresses the bitmap to PNG, where the quality value of 90 has no effect, and then encodes
     * the bytes. imageType only sets the MIME subtype in the data URI prefix; the bytes are always
     * PNG.
     */
    private fun encodeBitmap(bitmap: Bitmap?, imageType: String = "png"): String {
        var encodedImage: String? = null
        if (bitmap != null) {
            val byteArrayBitmapStream = ByteArrayOutputStream()
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayBitmapStream)
                byteArrayBitmapStream.flush()
                byteArrayBitmapStream.close()
                val b = byteArrayBitmapStream.toByteArray()
                encodedImage = EncryptionUtils.encode(b)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    byteArrayBitmapStream.flush()
                    byteArrayBitmapStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        if (encodedImage != null && !encodedImage.isEmpty()) {
            val p = Pattern.compile("")
            val m = p.matcher(encodedImage)
            if (m.find()) {
                encodedImage = m.replaceAll("")
            }
        }
        return "data:image/$imageType;base64,$encodedImage"
    }

    /**
     * Mutable holder that fetchBookmarkInfo fills step by step. Every field starts as an empty
     * string, so any part that could not be scraped stays empty.
     */
    class BookmarkInfo {
        fun getTitle() = title
        fun setTitle(title: String) {
            this.title = title
        }
        fun getDescription() = description
        fun setDescription(description: String) {
            this.description = description
        }
        fun getImage() = image
        fun setImage(image: String) {
            this.image = image
        }
        fun getIcon() = icon
        fun setIcon(icon: String) {
            this.icon = icon
        }
        fun getKey() = key
        fun setKey(key: String) {
            this.key = key
        }
        private var title = ""
        private var description = ""
        private var image = ""
        private var icon = ""
        private var key = ""
    }
}
