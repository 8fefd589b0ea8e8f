/*
 * Splits a data URI into its MIME type and Base64-decoded bytes, or null on failure.
 */
package app.core

import android.util.Base64

object DataUriParser {

    /**
     * 解析 dataUri 里面的文件构成
     * @return <MimeType, ByteArray>
     */
    @JvmStatic
    fun parseDataUri(url: String): Pair<String, ByteArray>? {
        val matchIndex = url.indexOf(';')
        if (matchIndex < 0) {
            return null
        }
        return try {
            val typeStart = url.indexOf(':')
            // For "data:image/png;base64,xyz" the type is "image/png", the text between ':' and
            // the first ';'; bad indices or Base64 are caught as null.
            val type = url.substring(IntRange(typeStart + 1, matchIndex - 1))

            val base64Index = url.indexOf(',')
            val base64Str = url.substring(base64Index + 1)
            type to Base64.decode(base64Str, 0)
        } catch (e: Exception) {
            null
        }
    }

}
