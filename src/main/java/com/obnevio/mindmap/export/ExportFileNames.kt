/*
 * Cleans a user-supplied name into a file name and finds a free, numbered file name beside an
 * existing file, for image export.
 */
package com.obnevio.mindmap.export

import android.text.TextUtils
import java.io.File
import java.nio.charset.StandardCharsets

object ExportFileNames {

    @JvmStatic
    fun sanitizeFileName(name: String): String {
        if (TextUtils.isEmpty(name) || name == "." || name == "..") {
            return "(invalid)"
        }
        val res = StringBuilder(name.length)
        for (i in 0 until name.length) {
            val c = name[i]
            if (c !in '\u0000'..'\u001F' && c !in "\"*/:<\\|\u007F>?") {
                res.append(c)
            } else {
                res.append('_')
            }
        }

        // Keep the UTF-8 form of the name within 128 bytes by cutting chars from
        // the middle and marking the cut with "...".
        var lengthInBytes = res.toString().toByteArray(StandardCharsets.UTF_8).size
        if (lengthInBytes > 128) {
            // Trims to 125 bytes so the 3-byte "..." brings the total back to at most 128. For
            // example, 200 ASCII chars lose 75 middle chars, then gain "...", ending at 128.
            while (lengthInBytes > 125) {
                res.deleteCharAt(res.length / 2)
                lengthInBytes = res.toString().toByteArray(StandardCharsets.UTF_8).size
            }
            res.insert(res.length / 2, "...")
        }
        return res.toString()
    }

    @JvmStatic
    fun uniqueFile(file: File): File {
        val parent = file.parent
        val path = file.name

        val index = path.indexOf(".")
        val prefix = StringBuilder().append(parent).append('/')
        var tmpFile = File("$parent/${path.substring(0, index)}.${path.substring(index + 1)}")
        var count = 1
        while (tmpFile.absoluteFile.exists()) {
            tmpFile = File("$parent/${path.substring(0, index)}($count).${path.substring(index + 1)}")
            count += 1
        }
        return File(
            prefix
                .append(tmpFile.name)
                .toString()
        )
    }
}
