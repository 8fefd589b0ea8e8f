/*
 * Gathers static helpers used by the ink editor and nearby screens. They cover big-endian byte
 * packing, OpenGL ES 2 shader, program and texture setup, OkHttp request builders, and bitmap
 * downsampling and saving, plus SKU and account checks, SAX attribute reading and content-provider
 * URIs. The GL helpers chain: loadProgramFromResources reads two raw text resources, and
 * createProgram compiles each through compileShader and links them. At several steps checkGlError
 * turns a pending GL error into an exception; these calls need a thread with a current GL context.
 * Extension functions at the end map flat list positions onto groups of shared-with-me items, each
 * group led by a title row.
 */
package com.evernote.eninkcontrol

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLUtils
import android.text.TextUtils
import android.text.style.URLSpan
import com.evernote.billing.InternalSKUs
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo
import com.evernote.eninkcontrol.errors.ErrorCode
import com.evernote.eninkcontrol.model.PUSizeF
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.MessageAttachmentGroup
import com.evernote.note.composer.richtext.GreenURLSpan
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.render.ThriftHttpTransport
import com.evernote.util.StringHelper
import okhttp3.Request
import org.xml.sax.Attributes
import org.xml.sax.SAXException
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException

object EInkGlHelper {
    @JvmStatic
    fun utf8Bytes(s: String) = try {
        s.toByteArray(charset("UTF-8"))
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        null
    }

    @JvmStatic
    fun writeIntBigEndian(value: Int, buf: ByteArray, offset: Int) {
        buf[offset] = value.ushr(24).and(0xFF).toByte()
        buf[offset + 1] = value.ushr(16).and(0xFF).toByte()
        buf[offset + 2] = value.ushr(8).and(0xFF).toByte()
        buf[offset + 3] = value.and(0xFF).toByte()
    }

    @JvmStatic
    fun writeLongBigEndian(value: Long, buf: ByteArray, offset: Int) {
        buf[offset] = value.ushr(56).and(0xFF).toByte()
        buf[offset + 1] = value.ushr(48).and(0xFF).toByte()
        buf[offset + 2] = value.ushr(40).and(0xFF).toByte()
        buf[offset + 3] = value.ushr(32).and(0xFF).toByte()
        buf[offset + 4] = value.ushr(24).and(0xFF).toByte()
        buf[offset + 5] = value.ushr(16).and(0xFF).toByte()
        buf[offset + 6] = value.ushr(8).and(0xFF).toByte()
        buf[offset + 7] = value.and(0xFF).toByte()
    }

    @JvmStatic
    fun readLongBigEndian(buf: ByteArray, offset: Int): Long {
        var i = offset
        var value = 0L
        for (j in 0..7) {
            value = value.shl(8) or buf[i].toLong().and(0xFF)
            ++i
        }
        return value
    }

    @JvmStatic
    fun regionEquals(buf1: ByteArray, pos1: Int, buf2: ByteArray, pos2: Int, len: Int): Boolean {
        // Compares len bytes from each start; len 0 gives true, and a range running past its array
        // throws.
        for (i in 0 until len)
            if (buf1[pos1 + i] != buf2[pos2 + i])
                return false
        return true
    }


    @JvmStatic
    fun checkGlError(op: String) {
        var error: Int
        // The loop body throws, so only the first error read is logged and reported, tagged with
        // the operation name.
        while (GLES20.glGetError().let { error = it; it != GLES20.GL_NO_ERROR }) {
            TaggedLogger.verbose("$op: ======================== glError $error")
            throw RuntimeException("$op: glError $error")
        }
    }


    @JvmStatic
    fun toGlMatrix(mat: Matrix, v: FloatArray): FloatArray {
        mat.getValues(v)
        return floatArrayOf(
            v[0], v[3], 0f, 0f,
            v[1], v[4], 0f, 0f,
            0f, 0f, 1f, 0f,
            v[2], v[5], 0f, 1f
        )
    }


    @JvmStatic
    fun loadProgramFromResources(context: Context, vertexResId: Int, fragmentResId: Int): Int {
        // Either read may return null, and that null is passed on to compilation unchanged.
        val vertexShaderSource = readRawResourceText(context, vertexResId)
        val fragmentShaderSource = readRawResourceText(context, fragmentResId)

        return createProgram(vertexShaderSource, fragmentShaderSource)
    }

    @JvmStatic
    fun readRawResourceText(context: Context, resId: Int): String? {
        val inputStream = context.resources.openRawResource(resId)
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        var line: String?
        val body = StringBuilder()

        try {
            bufferedReader.use {
                while (it.readLine().let { l -> line = l; line != null }) {
                    body.append(line)
                    body.append('\n')
                }
            }
        } catch (e: IOException) {
            return null
        }

        return body.toString()
    }


    @JvmStatic
    fun createProgram(vertexSource: String?, fragmentSource: String?): Int {
        // Returns 0 as soon as a shader fails to compile, before any program object is made.
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        if (vertexShader == 0) {
            return 0
        }
        val pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        if (pixelShader == 0) {
            return 0
        }

        var program = GLES20.glCreateProgram()
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader)
            // checkGlError throws, so a failed attach ends in an exception rather than a 0 result.
            checkGlError("glAttachShader")
            GLES20.glAttachShader(program, pixelShader)
            checkGlError("glAttachShader")
            GLES20.glLinkProgram(program)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
            // A link failure logs the GL info log, deletes the program and reports 0, the same
            // value as a compile failure.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                TaggedLogger.verbose("======== Could not link program: ")
                TaggedLogger.verbose(GLES20.glGetProgramInfoLog(program))
                GLES20.glDeleteProgram(program)
                program = 0
            }
        }
        return program
    }


    @JvmStatic
    fun loadTextureFromResource(context: Context, resourceId: Int, outSz: PUSizeF, repeat: Boolean): Int {
        val textureIds = IntArray(1)
        GLES20.glGenTextures(1, textureIds, 0)
        if (textureIds[0] != 0) {
            val opts = BitmapFactory.Options()
            // Keeps the image at its stored pixel size instead of scaling it for screen density,
            // so outSz holds the real texel dimensions.
            opts.inScaled = false    // No pre-scaling
            val bmp = BitmapFactory.decodeResource(context.resources, resourceId, opts)
            // A decode failure returns 0, while failing to get a texture name throws below, so
            // callers must handle both.
            if (bmp == null) {
                TaggedLogger.verbose("============= loadImageTextureFromRawResource(): failed to load image from arw resource: " + resourceId)
                return 0
            }

            outSz.x = bmp.width.toFloat()
            outSz.y = bmp.height.toFloat()

            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0])

            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

            // Set wrapping mode
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, if (repeat) GLES20.GL_REPEAT else GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, if (repeat) GLES20.GL_REPEAT else GLES20.GL_CLAMP_TO_EDGE)
            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0)
            // The pixels are in GL by now, so the bitmap's memory can be freed.
            bmp.recycle() // We are done with the bitmap now
        }
        if (textureIds[0] == 0) {
            throw RuntimeException("Error loading texture.")
        }

        return textureIds[0]
    }

    @JvmStatic
    fun compileShader(shaderType: Int, source: String?): Int {
        var shader = GLES20.glCreateShader(shaderType)
        if (shader != 0) {
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            // Throws if compiling raised a GL error; an ordinary compile failure shows only in the
            // status checked next.
            checkGlError("After compile")
            val compiled = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
            // A failed compile is logged with the shader's info log, deleted, and reported as 0.
            if (compiled[0] == 0) {
                TaggedLogger.verbose("======== Could not compile shader $shaderType:")
                TaggedLogger.verbose(GLES20.glGetShaderInfoLog(shader))
                GLES20.glDeleteShader(shader)
                shader = 0
            }
        }
        return shader
    }


    @JvmStatic
    fun buildRequest(fullUploadUrl: String?) = run {
        // Same builder with no auth token, so no Cookie header is added.
        buildAuthRequest(fullUploadUrl, null)
    }

    @JvmStatic
    fun buildAuthRequest(fullUploadUrl: String?, authToken: String?) = Request.Builder().apply {
        if (!TextUtils.isEmpty(fullUploadUrl)) {
            url(fullUploadUrl!!)
        }
        authToken?.takeIf({ !TextUtils.isEmpty(it) })?.run {
            addHeader("Cookie", "auth=$this")
        }
        addHeader("X-Feature-Version", ThriftHttpTransport.getFeatureVersion())
    }


    /**
     * Resize an image on disk in place.
     */
    @JvmStatic
    @Throws(ErrorCode::class)
    fun downsampleAndSavePng(
        inFile: File, outFile: File?, maxWidth: Int, maxHeight: Int,
        png: Boolean
    ): Boolean {
        val inFn = inFile.absolutePath
        var bitmap: Bitmap? = null

        val imgBoundsToCheck = Point()
        // First pass decodes only the header, to learn width and height without loading pixels.
        val o = BitmapFactory.Options()
        o.inJustDecodeBounds = true
        BitmapFactory.decodeFile(inFn, o)
        imgBoundsToCheck.x = o.outWidth
        imgBoundsToCheck.y = o.outHeight
        var w = imgBoundsToCheck.x
        var h = imgBoundsToCheck.y

        // An unreadable or empty image gives ErrorCode(1).
        if (w <= 0 || h <= 0)
            throw ErrorCode(1)

        var scale = 1
        var i = 2
        // Doubles i until every limited side divided by i is below its limit, then halves it. At
        // least one side stays at or above its limit. Example: width 4000 with maxWidth 1000:
        // 4000/2 and 4000/4 reach 1000, 4000/8 does not, so i is 8 and scale 4, giving width 1000.
        // A limit of 0 or less is ignored, and with both ignored scale is 1.
        while (maxWidth > 0 && w / i >= maxWidth
            || maxHeight > 0 && h / i >= maxHeight
        ) {
            i *= 2
        }
        scale = i / 2
        val options = BitmapFactory.Options()
        options.inDither = true

        // Any throwable while decoding triggers a retry at double the sample size, including
        // memory errors and the ErrorCode(1) for a null result. The fourth failure gives
        // ErrorCode(2), so the sizes tried are scale, twice, four times and eight times it.
        var numTries = 4
        while (true) {
            try {
                options.inSampleSize = scale
                bitmap = BitmapFactory.decodeFile(inFn, options)
                if (bitmap == null)
                    throw ErrorCode(1)
                break
            } catch (throwable: Throwable) {
                if (bitmap != null)
                    bitmap.recycle()
                bitmap = null
                TaggedLogger.verbose("!!!!!!!!!!!!!!!-----  getBitmap(): Throwable catched: Image downsampling")
                // Asks for garbage collection before the next, smaller decode.
                System.gc()
                --numTries
                if (numTries > 0) {
                    scale *= 2
                } else {
                    throw ErrorCode(2)
                }
            }

        }
        // Saves over inFile, as PNG or JPEG according to png.
        return if (bitmap == null) false else saveBitmapAsPng(bitmap, inFile, png)

    }


    @JvmStatic
    fun saveBitmapAsPng(bmap: Bitmap, outFile: File?, png: Boolean): Boolean {
        // Returns false when the file cannot be opened. A failure while flushing or closing is
        // logged, and false is returned.
        if (outFile == null) {
            TaggedLogger.verbose("-------------- saveBitmapAsPng() outFile==null")
            return false
        }

        var out: BufferedOutputStream? = null
        try {
            // Buffered with 8192 bytes.
            out = BufferedOutputStream(FileOutputStream(outFile), 8192)
        } catch (e: FileNotFoundException) {
            TaggedLogger.verbose("-------------- saveBitmapAsPng() FileNotFoundException(MARKUP_FILE_IN_NAME)")
            return false
        }

        // PNG is a lossless format, the compression factor is ignored
        bmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, out)

        try {
            // On a flush or close failure, a second close is tried and its exception ignored.
            out!!.flush()
            out.close()
        } catch (e: Exception) {
            TaggedLogger.verbose("-------------- saveBitmap() out.close() exception")
            try {
                out?.close()
            } catch (ignored: Exception) {
            }
            return false
        }

        return true
    }




    @JvmStatic
    fun isKnownSku(sku: String?) = when (sku) {
        null -> false
        else -> InternalSKUs.ALL_SKUS.any { it == sku }
    }

    /** An internal SKU written with dashes instead of underscores, such as "premium-1year". */
    @JvmStatic
    fun isDashedSku(sku: String?) = sku != null && sku.contains('-') && isKnownSku(sku.replace('-', '_'))

    @JvmStatic
    fun isEligibleAccount(account: AbstractAccount): Boolean {
        // Both must hold: a business user who is also authenticated.
        return account.sessionInfo.isBusinessUser() && account.isAuthenticated
    }


    @JvmStatic
    fun createUrlSpan(url: String): URLSpan {
        return if (StringHelper.startsWithIgnoreCase(url, "evernote:///")) {
            GreenURLSpan(url)
        } else {
            URLSpan(url)
        }
    }


    @JvmStatic
    @Throws(SAXException::class)
    fun getStringAttribute(atts: Attributes, namespace: String?, localName: String): String {
        // With a null namespace the attribute is looked up by qualified name alone; otherwise by
        // namespace and local name.
        val value: String? = when (namespace) {
            null -> atts.getValue(localName)
            else -> atts.getValue(namespace, localName)
        }
        // A missing attribute is raised as a SAXException; an empty value is returned as is.
        if (value == null) {
            throw SAXException(String.format("SAXHelper: string named '%s' not found ", localName))
        }
        return value
    }

    @JvmStatic
    @Throws(SAXException::class)
    fun getIntAttribute(atts: Attributes, namespace: String?, localName: String): Int {
        // The lookup always uses the namespace form, even when namespace is null.
        val value = atts.getValue(namespace, localName)
        if (value == null) {
            throw SAXException(String.format("SAXHelper: integer named '%s' not found ", localName))
        }
        try {
            // Parses a decimal int; text such as "12a", or a number outside Int range, becomes a
            // SAXException naming the attribute.
            return Integer.parseInt(value)
        } catch (e: NumberFormatException) {
            throw SAXException(String.format("SAXHelper: parsing integer named '%s' - NumberFormatException", localName))
        }

    }

    @JvmStatic
    fun getIntAttributeOrDefault(atts: Attributes, namespace: String?, localName: String, defValue: Int): Int {
        // A missing attribute or one that fails to parse, such as "12a", yields defValue, so
        // nothing is thrown.
        val value = atts.getValue(namespace, localName) ?: return defValue
        try {
            return Integer.parseInt(value)
        } catch (e: NumberFormatException) {
            return defValue
        }

    }

    @JvmStatic
    fun metaFile(homeFolder: File, fileName: String?): File {
        // Appends ".meta" to the given name; a null name gives a file named "null.meta".
        return File(homeFolder, fileName + ".meta")
    }


    @JvmStatic
    fun resourceUri(userId: Int, isLinked: Boolean, guid: String): Uri {
        // The user's base URI plus resources, or linkedresources for linked items, then the guid.
        return NoteProviderUris.userUriBuilder(userId).appendPath(if (isLinked) "linkedresources" else "resources").appendPath(guid).build()
    }

    @JvmStatic
    fun noteResourceUri(userId: Int, isLinked: Boolean, noteGuid: String,
                        resourceGuid: String): Uri {
        // The path is notes or linkednotes, the note guid, then resources and the resource guid.
        return NoteProviderUris.userUriBuilder(userId).appendPath(if (isLinked) "linkednotes" else "notes")
                .appendPath(noteGuid).appendPath("resources").appendPath(resourceGuid).build()
    }

    /** The note resource's URI, under the name the note screen uses for [noteResourceUri]. */
    @JvmStatic
    fun getResourceUri(userId: Int, isLinked: Boolean, noteGuid: String, resourceGuid: String): Uri =
        noteResourceUri(userId, isLinked, noteGuid, resourceGuid)

    /** A resource's URI by its guid, for the user of the account info (the list helper's form of [resourceUri]). */
    @JvmStatic
    fun getResourceUri(info: AppAccountInfo, isLinked: Boolean, resourceGuid: String): Uri =
        resourceUri(info.userId, isLinked, resourceGuid)

    @JvmStatic
    fun inkPngUri(userId: Int, isLinked: Boolean, resourceGuid: String): Uri {
        // Same path as resourceUri with an extra inkpng segment.
        return NoteProviderUris.userUriBuilder(userId).appendPath(if (isLinked) "linkedresources" else "resources")
                .appendPath(resourceGuid).appendPath("inkpng").build()
    }

}

/** The list rows of the shared-with-me groups: each group is a title row followed by its items. */
fun List<MessageAttachmentGroup>.getSharedWithMeItem(position: Int): SharedWithMeItem? {
    // Negative positions have no row.
    if (position < 0) {
        return null
    }
    var skipPosition = position
    for (group in this) {
        // Each group's displayCount covers its title row plus its shown items, and an offset of 0
        // lands on a title, which has no item. Example, with displayCount 3 and 2: positions 0 and
        // 3 are titles. Positions 1 and 2 map to the first group's items 0 and 1, and 4 to the
        // second group's item 0. Position 5 is past the end and gives null.
        if (skipPosition == 0) {
            return null
        }
        if (skipPosition < group.displayCount) {
            // Pre-decrement skips the title row, so offset 1 reads items[0].
            return group.items.get(--skipPosition)
        }
        skipPosition -= group.displayCount
    }
    return null
}

fun List<MessageAttachmentGroup>.getViewType(position: Int): MessageAttachmentGroup.GroupItemType {
    // Title rows and positions outside the list both report GROUP_TITLE; an item with a null type
    // throws.
    val item = getSharedWithMeItem(position) ?: return MessageAttachmentGroup.GroupItemType.GROUP_TITLE
    return when (item.type!!) {
        com.evernote.message.AttachmentType.NOTE -> MessageAttachmentGroup.GroupItemType.NOTE
        com.evernote.message.AttachmentType.NOTEBOOK -> MessageAttachmentGroup.GroupItemType.NOTEBOOK
    }
}

fun List<MessageAttachmentGroup>.getGroupTitle(position: Int): String? {
    if (position < 0) {
        return null
    }
    // Returns the title of the group a position falls in, for its title row or any item row; with
    // the example above, position 4 gives the second group's title. Positions past the end give
    // null.
    var skipPosition = position
    for (group in this) {
        if (skipPosition < group.displayCount) {
            return group.title
        }
        skipPosition -= group.displayCount
    }
    return null
}
