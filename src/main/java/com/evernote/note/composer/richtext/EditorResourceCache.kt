/*
 * Stores text fetched for URLs in a disk LRU cache under the app cache directory, capped at
 * 4194304 bytes and shared through the single INSTANCE. Both set and get lowercase the URL and
 * turn it into an MD5 hex key with getKeyHash. set writes the text as UTF-16 into value 0 and get
 * decodes it the same way, so the two must keep the same key steps and charset.
 */
package com.evernote.note.composer.richtext

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.breadcrumbs.PrivateLog
import com.evernote.logging.tagged.TaggedLogger
import com.obnevio.voicenote.R
import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.io.FileSystem
import okio.Buffer
import okio.Okio
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

enum class EditorResourceCache {
    INSTANCE;

    private val logger = TaggedLogger(EditorResourceCache::class.java.simpleName, null)

    /**
     * The two 1 arguments are the cache version and one value per entry, hence index 0 for reads
     * and writes.
     */
    private var lruCache = DiskLruCache
        .create(
            FileSystem.SYSTEM,
            File(Evernote.getAppContext().cacheDir.absolutePath + "/EditorResourceCache"),
            1,
            1,
            4194304L
        )

    private var digest: MessageDigest? = null

    @Synchronized
    fun clearAll() {
        try {
            lruCache.evictAll()
        } catch (e: Exception) {
            Toast.makeText(Evernote.getAppContext(), R.string.error_clearing_cache, Toast.LENGTH_LONG).show()
        }
    }

    operator fun get(url: String): String? {
        // use closes the snapshot on every path, and a zero-length entry is treated as a miss.
        lruCache.get(getKeyHash(url.toLowerCase()))?.use { shapshot ->
            if (shapshot.getLength(0) > 0L) {
                val buffer = Buffer()
                Okio.buffer(shapshot.getSource(0)).readAll(buffer)
                PrivateLog.logPrivateWarning(logger, "cache for url: $url")
                return String(buffer.readByteArray(), charset("UTF-16"))
            }
        }
        return null
    }

    @Synchronized
    fun getKeyHash(key: String): String {
        // digest() also resets the shared digest, so each call hashes only its own key, and
        // @Synchronized keeps concurrent callers from mixing bytes.
        digest!!.update(key.toByteArray())
        val hash = digest!!.digest()
        val hexString = StringBuilder(hash.size)
        for (b in hash) {
            val hex = Integer.toHexString(0xFF and b.toInt())
            // Bytes below 16 give one hex digit, so 0x0A becomes "0a" after padding and each byte
            // adds exactly two characters.
            if (hex.length == 1) {
                hexString.append('0')
            }
            hexString.append(hex)
        }
        return hexString.toString()
    }

    operator fun set(url: String, urlContent: String) {
        if (lruCache == null || digest == null) {
            logger.error("set failed, init failed lruCache: $lruCache digest: $digest", null)
        } else {
            // edit returns null while the entry is being edited elsewhere, and the write is then
            // skipped.
            val editor = lruCache.edit(getKeyHash(url.toLowerCase()))
            editor?.let {
                val sink = Okio.buffer(it.newSink(0))
                sink.writeAll(Okio.source(ByteArrayInputStream(urlContent.toByteArray(charset("UTF-16")))))
                sink.flush()
                sink.close()
                it.commit()
            }
        }
    }

    init {
        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            logger.error(e, null)
        }
    }
}
