/*
 * Gathers unrelated static helpers used across the app for parcels, JSON, hex and base64 text,
 * UTF-16 surrogate pairs, argument and thread checks, stream handling, home-screen widget intents
 * and service URLs. Almost every helper stands alone and keeps no state between calls. The object
 * holds one constant, the log tag shared by the stream-closing helpers. The parcel writers and
 * readers must be called in matching order on the same parcel. The JSON writers and readers use
 * the same convention: an absent key means a null list. The URL builders depend on getBaseUrl,
 * which reads the current account each time it is called.
 */
package com.evernote.util

import com.evernote.util.AppLocator as GlobalServices
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.PowerManager
import android.os.Process
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.widget.FrameLayout

import com.evernote.Evernote
import com.evernote.android.pagecam.NativeLibraryLoader
import com.evernote.client.BootstrapManager
import com.evernote.common.util.AppInstaller
import com.evernote.sync.query.CursorConverter
import com.evernote.sync.query.QueryResult
import com.evernote.ui.HomeActivity
import com.evernote.ui.helper.BootstrapProfileManager
import com.evernote.ui.helper.DeviceHelper
import com.evernote.widget.EvernoteWidgetListProvider
import com.evernote.widget.EvernoteWidgetProvider
import com.evernote.widget.WidgetSettingsValues

import com.itextpdf.text.ExceptionConverter
import com.itextpdf.text.Image
import com.itextpdf.text.ImgJBIG2
import com.itextpdf.text.error_messages.MessageLocalization
import com.itextpdf.text.pdf.RandomAccessFileOrArray
import com.itextpdf.text.pdf.codec.JBIG2SegmentReader
import com.microsoft.appcenter.ingestion.models.Model
import com.microsoft.appcenter.ingestion.models.json.ModelFactory
import io.reactivex.Observer
import io.reactivex.disposables.Disposables
import com.microsoft.appcenter.utils.AppCenterLog

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.security.PrivateKey
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer
import org.spongycastle.cms.CMSException
import org.spongycastle.cms.RecipientInformation
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient

object CommonUtils {

    /** See [String.incrementSuffix]: "Plan" gives "Plan (1)", "Plan (1)" gives "Plan (2)". */
    @JvmStatic
    fun incrementSuffix(name: String): String = name.incrementSuffix()

    /**
     * Wraps the cursor in a QueryResult and converts each row to a String with the STRING
     * converter.
     */
    @JvmStatic
    fun getStringList(cursor: Cursor): List<String> {
        return QueryResult(cursor).toList(CursorConverter.STRING)
    }

    /**
     * Writes `"key":[{...},{...}]`, letting each model fill in its own object. A null list writes
     * neither the key nor an array, while an empty list writes `"key":[]`. readModelList reads
     * this shape back.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun writeModelList(stringer: JSONStringer, key: String, list: List<Model>?) {
        if (list != null) {
            stringer.key(key).array()
            for (model in list) {
                stringer.`object`()
                model.write(stringer)
                stringer.endObject()
            }
            stringer.endArray()
        }
    }

    /**
     * Builds a parenthesized, comma separated list of single-quoted values, e.g. `('a', 'b')`.
     * Single quotes inside the values are doubled.
     */
    @java.lang.Deprecated
    @JvmStatic
    fun buildInClause(list: List<String?>): String {
        // An empty list gives "()" instead of "('')", so the clause does not match an empty
        // string.
        if (list.isEmpty()) {
            return "()"
        }
        // Example: ["a", "O'Brien"] becomes ('a', 'O''Brien'). The quotes are doubled before the
        // join, so the separator quotes are never doubled.
        return "('" + TextUtils.join("', '", list.map { it?.replace("'", "''") }) + "')"
    }

    /**
     * Writes a marker byte, 1 or 0, and then the epoch milliseconds only when the marker is 1.
     * readDate must read the same fields in the same order, or every later read from the parcel is
     * shifted.
     */
    @JvmStatic
    fun writeDate(parcel: Parcel, value: Date?) {
        parcel.writeByte((if (value != null) 1 else 0).toByte())
        if (value != null) {
            parcel.writeLong(value.time)
        }
    }

    /**
     * Combines the UTF-16 surrogate pair starting at [index] into a code point.
     */
    @JvmStatic
    fun toCodePoint(s: String, index: Int): Int {
        val high = (s[index].toInt() - 55296) * 1024
        return s[index + 1].toInt() + high - 56320 + 65536
    }

    /**
     * Uses the same marker-byte layout as writeDate, so readNullableString can tell null apart
     * from an empty string.
     */
    @JvmStatic
    fun writeNullableString(parcel: Parcel, value: String?) {
        if (value == null) {
            parcel.writeByte(0.toByte())
        } else {
            parcel.writeByte(1.toByte())
            parcel.writeString(value)
        }
    }

    /**
     * Combines the UTF-16 surrogate pair starting at [index] into a code point.
     */
    @JvmStatic
    fun toCodePointInArray(chars: CharArray, index: Int): Int {
        // Same arithmetic as toCodePoint, applied to a char array. Call isSurrogatePairInArray
        // first, because an index at the last element throws ArrayIndexOutOfBoundsException.
        return (chars[index].toInt() - 55296) * 1024 + chars[index + 1].toInt() - 56320 + 65536
    }

    /**
     * A null list writes nothing, so readStringList returns null for it. Each item is written as a
     * JSON value in the order given.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun writeStringList(stringer: JSONStringer, key: String, list: List<String?>?) {
        if (list != null) {
            stringer.key(key).array()
            for (item in list) {
                stringer.value(item)
            }
            stringer.endArray()
        }
    }

    /**
     * Layout params with match-parent width and wrap-content height.
     */
    @JvmStatic
    fun createFullWidthLayoutParams(): FrameLayout.LayoutParams {
        // Creates a new instance on each call, so callers can change it without affecting one
        // another.
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Decode the specified base64 string into a byte array.
     *
     * @param string to decode
     * @return the decoded [ByteArray]
     */
    @JvmStatic
    fun decodeBase64(string: String): ByteArray {
        return android.util.Base64.decode(string, android.util.Base64.DEFAULT)
    }

    /**
     * Converts a value in density independent pixels for the current screen to pixels on that screen.
     *
     * @return Number of pixels that should be used to scale your measurement.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // Rounds to the nearest pixel by adding 0.5 before truncating. Example: 10.3 dp at density
        // 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Unlike dpToPx, this truncates instead of rounding. The same 10.3 dp at density 2.0 gives
     * 20.6, so 20 px.
     */
    @JvmStatic
    fun dipToPx(dips: Float, resources: Resources): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dips, resources.displayMetrics
        ).toInt()
    }

    /**
     * Returns true if both objects are the same reference or are equal; two nulls are equal.
     */
    @JvmStatic
    fun equalsNullSafe(left: Any?, right: Any?): Boolean {
        // A null paired with a non-null value gives false, and equals is only ever called on a
        // non-null left value.
        return left === right || left != null && left == right
    }

    /**
     * Returns true if both objects are the same reference or are equal; two nulls are equal.
     */
    @JvmStatic
    fun isEqual(left: Any?, right: Any?): Boolean {
        // Has exactly the same logic as equalsNullSafe.
        return left === right || left != null && left == right
    }

    /**
     * Unwraps the enveloped content with the recipient's private key through the named JCA
     * provider. A wrong key or a missing provider surfaces as a CMSException.
     */
    @JvmStatic
    @Throws(CMSException::class)
    fun decryptContent(information: RecipientInformation, key: PrivateKey, provider: String): ByteArray {
        return information.getContent(JceKeyTransEnvelopedRecipient(key).setProvider(provider))
    }

    /**
     * @param reader      the document to read
     * @param pageNumber  a 1-based page number; values < 1 throw an [IllegalArgumentException]
     */
    @JvmStatic
    fun renderPage(reader: RandomAccessFileOrArray, pageNumber: Int): Image {
        // The page-number check runs before the try block, so this IllegalArgumentException
        // reaches the caller unwrapped.
        if (pageNumber < 1) {
            throw IllegalArgumentException(MessageLocalization.getComposedMessage("the.page.number.must.be.gt.eq.1"))
        }

        // Reads every segment of the stream first, then builds a JBIG2 image from the chosen
        // page's bitmap size and data plus the global segment data. Any failure, including a page
        // that does not exist, is rethrown wrapped in ExceptionConverter.
        try {
            val renderer = JBIG2SegmentReader(reader)
            renderer.read()
            val page = renderer.getPage(pageNumber)
            return ImgJBIG2(page.pageBitmapWidth, page.pageBitmapHeight, page.getData(true), renderer.getGlobal(true))
        } catch (ex: Exception) {
            throw ExceptionConverter(ex)
        }
    }

    /**
     * Picks the PendingIntent a widget tap fires. It checks in order: a widget owned by another
     * user, then the installed package name, then that package's launch intent. Each missing piece
     * is reported and replaced with a fallback.
     */
    @JvmStatic
    fun getLaunchEvernotePendingIntent(context: Context, widgetSettings: WidgetSettingsValues): PendingIntent {
        // A widget configured for a different user gets an intent that only shows a toast, and the
        // app is not launched.
        if (WidgetUtils.isWidgetForOtherUser(widgetSettings)) {
            return WidgetUtils.createToastPendingIntent()
        }

        var packageName: String? = AppInstaller.findInstalledPackageName(context, AppInstaller.AppId.EVERNOTE)

        if (packageName == null) {
            ErrorReporter.reportException(Exception("getLaunchEvernotePendingIntent() is getting a null package name. This should not be possible"))
            packageName = AppInstaller.AppId.EVERNOTE.getPackageName()
        }

        // The `!!` cannot fail here because the null case above has just been replaced with the
        // known package name.
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(packageName!!)
        if (intent == null) {
            ErrorReporter.reportException(Exception("getLaunchEvernotePendingIntent() is getting a null launch intent."))
            intent = Intent(context, HomeActivity::class.java)
        }
        // NEW_TASK is needed because a widget starts the activity from outside any task.
        // RESET_TASK_IF_NEEDED brings an existing task back to its launch state.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        // The widget id is put in the data URI because intents that differ only in extras count as
        // equal. Each widget therefore gets its own PendingIntent even with request code 0.
        // getWidgetIdFromIntent reads the id back from the last path segment.
        intent.putExtra("SOURCE_APP", "EVERNOTE_WIDGET")
            .setData(ContentUris.withAppendedId(Uri.EMPTY, widgetSettings.widgetId.toLong()))

        return PendingIntent.getActivity(context, 0, intent, 0)
    }

    /**
     * Example: prefix "s1" gives `<base>/shard/s1/notestore`, where the base comes from getBaseUrl
     * at call time.
     */
    @JvmStatic
    fun buildNoteStoreUrl(urlPrefix: String): String {
        return "${getBaseUrl()}/shard/$urlPrefix/notestore"
    }

    /**
     * Keeps only the persistence bits of [flags]; values other than 1 and 2 fall back to 1.
     */
    @JvmStatic
    fun getPersistenceFlag(flags: Int, warnUnknown: Boolean): Int {
        // Keeps only the low 8 bits. Example: 0x102 gives 2 and is kept. 0x103 gives 3, which logs
        // a warning when warnUnknown is set and becomes 1.
        var persistence = flags and 0xff
        if (persistence != 1 && persistence != 2) {
            // A value of 0 means the flag was not set, so it falls back to 1 without a warning.
            if (persistence != 0 && warnUnknown) {
                AppCenterLog.warn("AppCenter", "Invalid value=$persistence for persistence flag, using NORMAL as a default.")
            }
            persistence = 1
        }
        return persistence
    }

    /**
     * The getter builds a new array on each access, so a caller that changes it does not affect
     * later queries.
     */
    @JvmStatic
    val contactProjection: Array<String>
        get() = arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA1)

    /**
     * A logged-in account uses its service URL and any other account uses the bootstrap server
     * URL. A null or empty result falls back to a fixed default, so the shard URL builders always
     * get a non-empty base.
     */
    @JvmStatic
    fun getBaseUrl(): String {
        val base: String? = if (GlobalServices.accountManager().getAccount().isLoggedIn()) {
            GlobalServices.accountManager().getAccount().getInfo().getServiceUrl()
        } else {
            GlobalServices.accountManager().getAccount().getInfo().getBootstrapServerUrl()
        }

        return if (TextUtils.isEmpty(base)) "https://app.notes.example" else base!!
    }

    /**
     * An empty or null query returns the unfiltered email table. Any other query is URI-encoded
     * and appended to the filter URI, so characters such as "/" or spaces stay inside one path
     * segment.
     */
    @JvmStatic
    fun getEmailContactUri(queryStr: String?): Uri {
        val uri: Uri
        uri = if (TextUtils.isEmpty(queryStr)) {
            ContactsContract.CommonDataKinds.Email.CONTENT_URI
        } else {
            Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(queryStr))
        }
        Log.i("ContactsHelper", "getUri=$uri")
        return uri
    }

    /**
     * Same base as buildNoteStoreUrl, but ends with a slash so relative paths can be appended.
     */
    @JvmStatic
    fun buildShardUrl(urlPrefix: String): String {
        return "${getBaseUrl()}/shard/$urlPrefix/"
    }

    /**
     * Shared by the four stream-closing helpers below.
     */
    private const val LOG_TAG = "IOUtil"

    /**
     * Closes the stream, ignoring a null stream and logging a failure to close.
     */
    @JvmStatic
    fun closeQuietly(stream: InputStream?) {
        // A null stream is allowed and ignored, so callers can close streams in finally blocks
        // that were never opened.
        if (stream == null) {
            return
        }

        try {
            stream.close()
        } catch (ex: IOException) {
            // Only the fixed message is logged, without the exception itself, and the failure is
            // not passed on to the caller.
            android.util.Log.e(LOG_TAG, "closeSecure IOException")
        }
    }

    /**
     * Returns -1 when the intent has no data or when the last path segment is not a number.
     * Example: "mWidgetId/5", written by setWidgetId, gives 5.
     */
    @JvmStatic
    fun getWidgetIdFromIntent(intent: Intent): Int {
        var widgetId = -1
        val uri = intent.data
        if (uri != null) {
            val id = uri.lastPathSegment
            try {
                widgetId = Integer.parseInt(id)
            } catch (ex: Exception) {
                Log.e("PendingIntentUtils", "error getting mWidgetId", ex)
            }
        }
        return widgetId
    }

    /**
     * Closes the stream, ignoring a null stream and logging a failure to close.
     */
    @JvmStatic
    fun closeQuietly(stream: OutputStream?) {
        if (stream == null) {
            return
        }

        try {
            stream.close()
        } catch (ex: IOException) {
            android.util.Log.e(LOG_TAG, "closeSecure IOException")
        }
    }

    /**
     * Provider classes are compared by identity. Only the two widget providers are recognized, and
     * any other class returns null instead of an intent.
     */
    @JvmStatic
    fun createWidgetIntent(context: Context, providerClass: Class<*>): Intent? {
        var action: String? = null
        if (providerClass === EvernoteWidgetProvider::class.java) {
            action = EvernoteWidgetProvider.WIDGET_ACTION
        } else if (providerClass === EvernoteWidgetListProvider::class.java) {
            action = EvernoteWidgetListProvider.WIDGET_ACTION
        }
        var intent: Intent? = null
        if (action != null) {
            // setClass makes the broadcast explicit, so only the given provider in this app
            // receives it.
            intent = Intent(action)
            intent.setClass(context, providerClass)
        }
        return intent
    }

    /**
     * Returns a new array with [item] appended to [arrays]; a null [arrays] gives a one-element array.
     */
    @JvmStatic
    fun appendArray(arrays: Array<Array<Any?>?>?, item: Array<Any?>?): Array<Array<Any?>?> {
        // The input array is never changed. A new array one element longer is allocated and the
        // old references are copied into it, so each append costs time in proportion to the
        // length.
        if (arrays == null) {
            return arrayOf(item)
        }
        val result = arrayOfNulls<Array<Any?>>(arrays.size + 1)
        System.arraycopy(arrays, 0, result, 0, arrays.size)
        result[arrays.size] = item
        return result
    }

    /**
     * Returns an empty array instead of throwing when the input is null, empty or contains a
     * non-hex character.
     */
    @JvmStatic
    fun hexStringToBytes(hex: String?): ByteArray {
        if (TextUtils.isEmpty(hex)) {
            return ByteArray(0)
        }
        val upper: String
        try {
            upper = hex!!.toUpperCase(Locale.ENGLISH)
        } catch (ex: Throwable) {
            android.util.Log.e("HexUtil", "hex string toUpperCase exception : " + ex.message)
            return ByteArray(0)
        }
        // Integer division drops the last character of an odd-length string. Example: "ABC"
        // decodes only "AB".
        val length = upper.length / 2
        val result = ByteArray(length)
        try {
            val bytes = upper.toByteArray(charset("UTF-8"))
            for (index in 0 until length) {
                val offset = index * 2
                // Each character is decoded as a single hex digit through Byte.decode("0x" + c).
                // Example: "a1" becomes "A1", the high nibble 0xA shifted gives 0xA0, and XOR with
                // 1 gives 0xA1.
                val high = (java.lang.Byte.decode("0x" + String(byteArrayOf(bytes[offset]), charset("UTF-8"))).toInt() shl 4).toByte()
                val low = java.lang.Byte.decode("0x" + String(byteArrayOf(bytes[offset + 1]), charset("UTF-8"))).toInt()
                result[index] = (high.toInt() xor low).toByte()
            }
            return result
        } catch (ex: UnsupportedEncodingException) {
            android.util.Log.e("HexUtil", "hex string 2 byte array exception : " + ex.message)
            return ByteArray(0)
        } catch (ex: NumberFormatException) {
            android.util.Log.e("HexUtil", "hex string 2 byte array exception : " + ex.message)
            return ByteArray(0)
        }
    }

    @JvmStatic
    fun setWidgetId(intent: Intent, widgetId: Int) {
        // Stores the id as the last path segment of a relative URI, which is where
        // getWidgetIdFromIntent reads it.
        intent.data = Uri.parse("mWidgetId/$widgetId")
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readAllBytes(input: InputStream): ByteArray {
        // Reads 8 KB chunks until read returns less than 1, which at end of stream is -1. The
        // input stream is left open for the caller to close.
        val buffer = ByteArray(8192)
        val bytes = ByteArrayOutputStream()

        var numRead: Int
        while ((input.read(buffer)).also { numRead = it } >= 1) {
            bytes.write(buffer, 0, numRead)
        }
        bytes.close()
        return bytes.toByteArray()
    }

    /**
     * Lower case hex string of the bytes; empty for null or empty input.
     */
    @JvmStatic
    fun toHexString(bytes: ByteArray?): String {
        // A byte below 0x10 gets a leading '0', so every byte gives exactly two characters.
        // Example: [10, -1] gives "0aff".
        if (bytes != null && bytes.isNotEmpty()) {
            val builder = StringBuilder()
            for (byte in bytes) {
                val hex = Integer.toHexString(byte.toInt() and 0xff)
                if (hex.length == 1) {
                    builder.append('0')
                }
                builder.append(hex)
            }
            return builder.toString()
        }
        return ""
    }

    /**
     * Requires two checks. The uid must own the Play services package name, and the installed copy
     * of that package must carry Google's signature. A uid alone could be shared with another
     * package.
     */
    @JvmStatic
    fun isGooglePlayServicesUid(context: Context, uid: Int): Boolean {
        if (!com.google.android.gms.common.wrappers.Wrappers.packageManager(context).uidHasPackageName(uid, "com.google.android.gms")) {
            return false
        }
        val packageManager = context.packageManager
        val packageInfo: PackageInfo
        try {
            // The signatures are requested because the verification below needs them.
            packageInfo = packageManager.getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES)
        } catch (ex: PackageManager.NameNotFoundException) {
            // A missing package means the uid cannot be verified, so the method returns false
            // instead of throwing.
            if (Log.isLoggable("UidVerifier", Log.DEBUG)) {
                Log.d("UidVerifier", "Package manager can't find google play services package, defaulting to false")
            }
            return false
        }
        return com.google.android.gms.common.GoogleSignatureVerifier.getInstance(context).isGooglePublicSignedPackage(packageInfo)
    }

    /**
     * Ensure the camera .so is loaded before we try to initialize a camera.
     */
    @JvmStatic
    fun isNativeCameraLoaded(): Boolean {
        // Every failed call is reported again, not only the first one.
        val camLoadedSuccess = NativeLibraryLoader.NativeCamera.load()
        if (!camLoadedSuccess) {
            ErrorReporter.reportException(Exception("Native camera library failed to load!"))
        }
        return camLoadedSuccess
    }

    /**
     * @throws IllegalArgumentException if `expression` is false
     */
    @JvmStatic
    fun requireArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    /**
     * @throws IllegalArgumentException with [errorMessage] if `expression` is false
     */
    @JvmStatic
    fun requireArgumentWithMessage(expression: Boolean, errorMessage: Any?) {
        if (!expression) {
            throw IllegalArgumentException(errorMessage.toString())
        }
    }

    @JvmStatic
    fun isSurrogatePairAt(s: String, index: Int): Boolean {
        var result = false
        if (index >= 0 && index <= s.length - 2 && isHighSurrogate(s[index])) {
            val next = s[index + 1]
            if (next >= '\uDC00' && next <= '\uDFFF') {
                result = true
            }
        }
        return result
    }

    /**
     * @throws IllegalArgumentException if `expression` is false
     */
    @JvmStatic
    fun verifyArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    /**
     * Same checks as isSurrogatePairAt, applied to a char array.
     */
    @JvmStatic
    fun isSurrogatePairInArray(chars: CharArray, index: Int): Boolean {
        var result = false
        if (index >= 0 && index <= chars.size - 2 && isHighSurrogate(chars[index])) {
            val next = chars[index + 1]
            if (next >= '\uDC00' && next <= '\uDFFF') {
                result = true
            }
        }
        return result
    }

    /**
     * Increments a trailing "(n)" counter, or appends " (1)" when there is none.
     */
    @JvmStatic
    fun String.nextOrderedString(): String {
        // The pattern is anchored at the end, so only a trailing "(n)" counts. Example: "v(9)"
        // gives "v(10)", and "(2) Plan" gives "(2) Plan (1)".
        val regex = Regex("\\((\\d+)\\)$", RegexOption.IGNORE_CASE)
        val matchResult = regex.find(this)

        if (matchResult != null && matchResult.groupValues.size == 2) {
            try {
                // A counter too large for an Int makes toInt throw. The error is logged and " (1)"
                // is appended after the whole string.
                return regex.replace(this, "(" + (matchResult.groupValues[1].toInt() + 1) + ")")
            } catch (ex: Throwable) {
                logging.core.Logger.log(6, null, ex, null)
                return "$this (1)"
            }
        }

        return "$this (1)"
    }

    /**
     * Returns false after failing the observer when the call is not on the main thread. The caller
     * should then stop without subscribing to anything.
     */
    @JvmStatic
    fun ensureOnMainThread(observer: Observer<*>): Boolean {
        if (Looper.myLooper() !== Looper.getMainLooper()) {
            // RxJava observers expect onSubscribe before any other signal, so an empty Disposable
            // is passed first and onError only comes after it.
            observer.onSubscribe(Disposables.empty())
            observer.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
            return false
        }
        return true
    }

    /**
     * Throws [thrown] as is if it is an [Error] or a [RuntimeException], otherwise wrapped in a [RuntimeException].
     */
    @JvmStatic
    fun rethrow(thrown: Throwable?): RuntimeException {
        // Never returns normally. The RuntimeException return type lets callers write `throw
        // rethrow(e)` so the compiler sees the path end. A null argument ends up as
        // RuntimeException(null).
        if (thrown is Error) {
            throw thrown
        }
        if (thrown !is RuntimeException) {
            throw RuntimeException(thrown)
        }
        throw thrown
    }

    @JvmStatic
    fun checkOnMainThread(errorMsg: String) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalStateException(errorMsg)
        }
    }

    /**
     * An absent key or an explicit null array returns null, matching writeModelList, which writes
     * nothing for a null list. The factory supplies both the list and a new model for each
     * element.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun <M : Model> readModelList(json: JSONObject, key: String, factory: ModelFactory<M>): List<M>? {
        val array = json.optJSONArray(key) ?: return null

        val list: MutableList<M> = factory.createList(array.length())
        for (index in 0 until array.length()) {
            // An element that is not a JSON object throws JSONException, which stops the whole
            // read.
            val jsonObject = array.getJSONObject(index)
            val model = factory.create()
            model.read(jsonObject)
            list.add(model)
        }
        return list
    }

    @JvmStatic
    fun readDate(parcel: Parcel): Date? {
        // Must be read at the same point where writeDate wrote. A marker byte of 1 is followed by
        // the long; any other byte value means null and nothing more is read.
        return if (parcel.readByte().toInt() == 1) {
            Date(parcel.readLong())
        } else {
            null
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun optInteger(json: JSONObject, name: String): Int? {
        // An absent key gives null, but a present key whose value cannot be read as an int throws
        // JSONException.
        return if (json.has(name)) {
            json.getInt(name)
        } else {
            null
        }
    }

    @JvmStatic
    fun checkNotOnMainThread(errorMsg: String) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw IllegalStateException(errorMsg)
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun optLong(json: JSONObject, name: String): Long? {
        return if (json.has(name)) {
            json.getLong(name)
        } else {
            null
        }
    }

    /**
     * Reads the marker byte written by writeNullableString; the string follows only when the
     * marker is 1.
     */
    @JvmStatic
    fun readNullableString(parcel: Parcel): String? =
        if (parcel.readByte().toInt() == 1) {
            parcel.readString()
        } else {
            null
        }

    @JvmStatic
    @Throws(JSONException::class)
    fun readStringList(json: JSONObject, key: String): List<String>? {
        // An absent key returns null, not an empty list, so callers can tell "not written" apart
        // from "written empty".
        val array = json.optJSONArray(key) ?: return null
        val list = ArrayList<String>(array.length())
        for (index in 0 until array.length()) {
            list.add(array.getString(index))
        }
        return list
    }

    /** Other names of [checkNotNullNamed] and [checkArgumentWithMessage] that the task and token code use. */
    @JvmStatic
    fun checkNotNullWithMessage(reference: Any?, errorMsg: String) = checkNotNullNamed(reference, errorMsg)

    @JvmStatic
    fun checkArgumentWithValue(expression: Boolean, errorMessage: Any?) = checkArgumentWithMessage(expression, errorMessage)

    /**
     * Unlike checkNotNull, this returns nothing and uses errorMsg as the exception message.
     */
    @JvmStatic
    fun checkNotNullNamed(reference: Any?, errorMsg: String) {
        if (reference == null) {
            throw NullPointerException(errorMsg)
        }
    }

    @JvmStatic
    fun <T> ensureNotNull(value: T?): T {
        if (value == null) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Stops early without an error when skip returns 0 or less, for example at end of stream. The
     * caller cannot tell from the method whether all byteCount bytes were skipped.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun skipFully(input: InputStream, byteCount: Int) {
        var toSkip = byteCount
        while (toSkip > 0) {
            val skipped = input.skip(toSkip.toLong())
            if (skipped <= 0L) {
                break
            }
            // skip never returns more than toSkip, so the difference stays a non-negative Int.
            toSkip = (toSkip - skipped).toInt()
        }
    }

    /**
     * Lower cases the ASCII letters A-Z only; returns the same instance if there are none.
     */
    @JvmStatic
    fun toLowerCaseAscii(s: String): String {
        // Scans until the first uppercase letter and only then copies the string into a char
        // array. A string with no uppercase letters is returned without any allocation.
        val length = s.length
        var index = 0
        while (index < length) {
            if (s[index] in 'A'..'Z') {
                val chars = s.toCharArray()
                while (index < length) {
                    val c = chars[index]
                    if (c in 'A'..'Z') {
                        // XOR with 0x20 turns 'A' (65) into 'a' (97). The range check keeps
                        // non-ASCII letters unchanged. Example: "abÉC" gives "abÉc".
                        chars[index] = (c.toInt() xor 0x20).toChar()
                    }
                    index++
                }
                return String(chars)
            }
            index++
        }
        return s
    }

    /**
     * Checks the login input and reports the outcome to [listener].
     * Input containing "@" is treated as an e-mail address and must be well formed.
     */
    @JvmStatic
    fun validateEmailAddress(login: String, listener: StatusListener): Boolean {
        // Reports exactly one listener callback and checks in a fixed order. Bad or empty input
        // calls onClose. A network that is down calls onError. No selected bootstrap profile calls
        // onReady. Only when all checks pass does it call onStatus and return true.
        var username = login
        var email = ""
        val invalid: Boolean
        if (username.contains("@")) {
            invalid = !(!TextUtils.isEmpty(username) &&
                    username.length >= 6 &&
                    username.length <= 255 &&
                    Pattern.matches("^[A-Za-z0-9!#\$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#\$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})\$", username))
            // A valid address is moved into email and username is cleared, so onStatus receives
            // exactly one non-empty value.
            email = username
            username = ""
        } else {
            invalid = false
        }

        // Input without "@" is never marked invalid, but an empty login still ends here through
        // the empty check.
        if ((username.isEmpty() && email.isEmpty()) || invalid) {
            listener.onClose()
            return false
        }
        if (DeviceHelper.isDeviceNetworkDown(Evernote.getAppContext())) {
            listener.onError()
            return false
        }
        if (BootstrapProfileManager.getInstance().getSelectedProfile() == null) {
            listener.onReady()
            return false
        }
        listener.onStatus(username, email)
        return true
    }

    /**
     * Closes the stream, ignoring a null stream and logging a failure to close.
     */
    @JvmStatic
    fun closeAndLog(stream: InputStream?) {
        // Behaves exactly like closeQuietly for InputStream.
        if (stream != null) {
            try {
                stream.close()
            } catch (ex: IOException) {
                Log.e(LOG_TAG, "closeSecure IOException")
            }
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun writeOptionalValue(stringer: JSONStringer, key: String, value: Any?) {
        // A null value leaves out both the key and the value, so readers see the key as absent
        // instead of as JSON null.
        if (value != null) {
            stringer.key(key).value(value)
        }
    }

    /**
     * Closes the stream, ignoring a null stream and logging a failure to close.
     */
    @JvmStatic
    fun closeAndLog(stream: OutputStream?) {
        if (stream != null) {
            try {
                stream.close()
            } catch (ex: IOException) {
                Log.e(LOG_TAG, "closeSecure IOException")
            }
        }
    }

    /**
     * Example: {a=1, b=null} gives {"a":"1","b":null}. Keys follow HashMap iteration order, and an
     * empty map gives "{}".
     */
    @JvmStatic
    fun appendJsonMap(builder: StringBuilder, map: HashMap<String, String>) {
        // Values are written as is, without escaping
        builder.append("{")
        var first = true
        for (name in map.keys) {
            if (!first) {
                builder.append(",")
            } else {
                first = false
            }

            val value = map[name]
            builder.append("\"").append(name).append("\":")
            if (value == null) {
                builder.append("null")
                continue
            }
            builder.append("\"").append(value).append("\"")
        }
        builder.append("}")
    }

    @JvmStatic
    fun decodeBase16(bytes: String): ByteArray {
        val length = bytes.length
        // An odd length or a non-hex character throws IllegalArgumentException instead of
        // returning an empty array as hexStringToBytes does. Example: "0aFF" gives [10, -1].
        require(length % 2 == 0) { "purported base16 string has odd number of characters" }

        val decoded = ByteArray(length / 2)
        var i = 0
        while (i < length) {
            val hi = Character.digit(bytes[i], 16)
            val lo = Character.digit(bytes[i + 1], 16)
            require(hi != -1 && lo != -1) { "purported base16 string has illegal char" }
            decoded[i / 2] = ((hi shl 4) + lo).toByte()
            i += 2
        }
        return decoded
    }

    /**
     * Encodes a byte array into a base64 string.
     *
     * @param bytes the bytes to encode; may be null
     * @return the base64 string, or null if [bytes] was null
     */
    @JvmStatic
    fun encodeBase64(bytes: ByteArray?): String? {
        // Base64.DEFAULT inserts line breaks in long output, unlike encodeBase64UrlSafe, which
        // uses NO_WRAP.
        if (bytes == null) {
            return null
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    @JvmStatic
    fun toHexStringUpper(bytes: ByteArray): String {
        val builder = StringBuilder()
        for (byte in bytes) {
            // A byte whose high nibble is zero gets a leading "0" so each byte gives two digits.
            // Example: [10] gives "0A". An empty array gives "".
            if (byte.toInt() and 0xF0 == 0) {
                builder.append("0")
            }
            builder.append(Integer.toHexString(byte.toInt() and 0xFF))
        }
        return builder.toString().toUpperCase()
    }

    /**
     * URL-safe base64 without line wrapping; null if [bytes] was null.
     */
    @JvmStatic
    fun encodeBase64UrlSafe(bytes: ByteArray?): String? {
        if (bytes == null) {
            return null
        }
        // Uses '-' and '_' instead of '+' and '/', so the result can go into URLs and file names
        // without escaping.
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP)
    }

    /**
     * Zero is special-cased: the formula would give 1.0, but the method returns 0.0. Example: 10.0
     * gives 25 + 2 × 3 = 31.0.
     */
    @JvmStatic
    fun computeWidthScale(value: Double): Double =
        if (value != 0.0) {
            25.0 + (value - 8.0) * 3.0
        } else {
            0.0
        }

    /**
     * Builds an id from the process id (high 32 bits) and the wake lock's identity hash, followed by the tag.
     */
    @JvmStatic
    fun createWakeLockTag(wakeLock: PowerManager.WakeLock, packageName: String?): String {
        // The process id goes in the high 32 bits and the lock's identity hash in the low bits.
        // Example: pid 2 and hash 5 give 8589934597. Locks in different processes therefore get
        // different ids even when their hashes are equal.
        val wakeLockId = (Process.myPid().toLong() shl 32) or System.identityHashCode(wakeLock).toLong()
        val result = wakeLockId.toString()
        // A null or empty packageName adds nothing after the numeric id.
        val pname = packageName.orEmpty()
        return if (pname.isNotEmpty()) {
            result + pname
        } else result
    }

    @JvmStatic
    fun getStatusCodeName(statusCode: Int): String {
        // Codes not listed, such as 1, 9, 11 and 12, return text that includes the number instead
        // of a name.
        return when (statusCode) {
            -1 -> "SUCCESS_CACHE"
            0 -> "SUCCESS"
            2 -> "SERVICE_VERSION_UPDATE_REQUIRED"
            3 -> "SERVICE_DISABLED"
            4 -> "SIGN_IN_REQUIRED"
            5 -> "INVALID_ACCOUNT"
            6 -> "RESOLUTION_REQUIRED"
            7 -> "NETWORK_ERROR"
            8 -> "INTERNAL_ERROR"
            10 -> "DEVELOPER_ERROR"
            13 -> "ERROR"
            14 -> "INTERRUPTED"
            15 -> "TIMEOUT"
            16 -> "CANCELED"
            17 -> "API_NOT_CONNECTED"
            18 -> "DEAD_CLIENT"
            else -> "unknown status code: $statusCode"
        }
    }

    /**
     * Ignores its argument and returns true even for null or an empty array.
     */
    @JvmStatic
    fun acceptAll(ss: Array<String>?): Boolean {
        return true
    }

    /**
     * If the namespace represents a String resource, resolve it to the actual String before returning it.
     *
     * @param namespaceURL        The namespace of the attribute.
     * @param attributeName       The attribute name.
     * @param context             Context.
     * @param attribs             XML Attribute set.
     * @param resolveResourceRefs If this is `true`, the application will try to resolve resource references in the XML tag.
     * @param required            If `true` the attribute is required. An error will be logged if the attribute is not set.
     * @param logTag              Tag used for the log messages.
     * @return String value to return, or `null` if it is not present.
     */
    @JvmStatic
    fun readStringAttribute(namespaceURL: String?,
                            attributeName: String,
                            context: Context,
                            attribs: AttributeSet?,
                            resolveResourceRefs: Boolean,
                            required: Boolean,
                            logTag: String): String? {
        // A null attribute set or a missing attribute gives null. Only values starting with
        // "@string/" are resolved, and only when resolveResourceRefs is true.
        var value: String? = attribs?.getAttributeValue(namespaceURL, attributeName)
        if (value != null && value.startsWith("@string/") && resolveResourceRefs) {
            val resource = value.substring("@string/".length)
            val packageNameStr = context.packageName
            val typedValue = TypedValue()
            try {
                // Looks the string up by its full name, such as "com.app:string/title", in the
                // context's own package.
                context.resources.getValue(packageNameStr + ":string/" + resource,
                        typedValue, true)
            } catch (ex: Resources.NotFoundException) {
                Log.w(logTag, "Could not find resource for $attributeName: $value")
            }

            // If the lookup failed, typedValue is still empty, so a second warning is logged and
            // the raw "@string/..." text is returned.
            val valString = typedValue.string
            if (valString != null) {
                value = valString.toString()
            } else {
                Log.w(logTag, "Resource $attributeName was not a string: $typedValue")
            }
        }

        // A missing required attribute is only logged; the method still returns null.
        if (required && value == null) {
            Log.w(logTag, "Required XML attribute \"$attributeName\" missing")
        }

        return value
    }

    @JvmStatic
    fun isAtLeastOreo(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    /**
     * @throws IllegalArgumentException if `expression` is false
     */
    @JvmStatic
    fun checkArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    /**
     * @throws IllegalArgumentException with [errorMessage] if `expression` is false
     */
    @JvmStatic
    fun checkArgumentWithMessage(expression: Boolean, errorMessage: Any?) {
        if (!expression) {
            throw IllegalArgumentException(errorMessage.toString())
        }
    }

    @JvmStatic
    fun isHighSurrogate(c: Char): Boolean {
        return c >= '\uD800' && c <= '\uDBFF'
    }

    /**
     * Throws IllegalStateException if not called on the handler's looper thread.
     */
    @JvmStatic
    fun checkOnHandlerThread(handler: Handler) {
        // Compares loopers by identity. A thread with no looper gets null, which never matches a
        // handler's looper.
        if (Looper.myLooper() !== handler.looper) {
            throw IllegalStateException("Must be called on the handler thread")
        }
    }

    @JvmStatic
    fun requireNonEmpty(s: String?): String? {
        // Null and "" both throw. A non-empty string, including one made only of spaces, is
        // returned unchanged.
        if (TextUtils.isEmpty(s)) {
            throw IllegalArgumentException("Given String is empty or null")
        } else {
            return s
        }
    }

    @JvmStatic
    fun requireNonEmptyWithMessage(s: String?, message: Any?): String? {
        if (TextUtils.isEmpty(s)) {
            throw IllegalArgumentException(message.toString())
        }
        return s
    }

    /**
     * Returns the reference so the check can be used inline, with its type narrowed to non-null.
     */
    @JvmStatic
    fun <T> checkNotNull(reference: T?): T {
        if (reference == null) {
            throw NullPointerException("null reference")
        }
        return reference
    }

    @JvmStatic
    fun <T> checkNotNullWithMessage(value: T?, errorMsg: Any?): T {
        if (value == null) {
            throw NullPointerException(errorMsg.toString())
        }
        return value
    }

    /**
     * Saturates instead of wrapping. Example: 3,000,000,000 gives Int.MAX_VALUE, while a plain
     * toInt would give a negative number.
     */
    @JvmStatic
    fun clampToInt(long: Long): Int = when {
        long > Int.MAX_VALUE -> Int.MAX_VALUE
        long < Int.MIN_VALUE -> Int.MIN_VALUE
        else -> long.toInt()
    }

    /**
     * @throws IllegalStateException with [errorMessage] if `expression` is false
     */
    @JvmStatic
    fun checkStateWithMessage(expression: Boolean, errorMessage: Any?) {
        if (!expression) {
            throw IllegalStateException(errorMessage.toString())
        }
    }

    /**
     * As with computeWidthScale, zero returns 0.0, although the formula would give 85.4. Example:
     * 40.0 gives 194 + 10 × 3.62 = 230.2.
     */
    @JvmStatic
    fun computeHeightScale(value: Double): Double =
        if (value != 0.0) {
            194.0 + (value - 30.0) * 3.62
        } else {
            0.0
        }

    /**
     * @param expression
     * @param format     follow the rule in [String.format], `%s` represent objects
     * @param args       appended object
     * @throws IllegalStateException if `expression` is false
     */
    @JvmStatic
    fun checkStateFormatted(expression: Boolean, format: String, vararg args: Any?) {
        // The message is formatted only when the check fails, so a passing check does not pay for
        // String.format.
        if (!expression) {
            throw IllegalStateException(String.format(format, *args))
        }
    }

    /**
     * @throws IllegalStateException if `expression` is false
     */
    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) {
            throw IllegalStateException()
        }
    }

    /**
     * Append a list of items to a [StringBuilder] using a comma separator.
     */
    @JvmStatic
    fun <T> appendJoined(builder: StringBuilder, items: Array<T>) {
        // Appends to whatever the builder already holds, with no spaces. Example: [1, 2, 3] adds
        // "1,2,3". A null element throws NullPointerException partway through, leaving the earlier
        // items appended.
        for (i in items.indices) {
            if (i != 0) {
                builder.append(",")
            }
            builder.append(items[i]!!.toString())
        }
    }
}
