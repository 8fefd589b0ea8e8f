/*
 * Collects small top-level helpers that build text, either by concatenation or by appending to a
 * StringBuilder, and then pass it to one sink. The sinks are a TaggedLogger level, Logger.log, a
 * push-service log call, SQLiteDatabase.execSQL, a Parcel, SharedPreferences, a PDF dictionary, a
 * callback or a listener's onError. Many helpers take the caller's StringBuilder, which already
 * holds a prefix, append to it in place and then read the whole buffer, so the caller's builder
 * keeps the appended text afterwards. The rest are fixed-order arithmetic on Int, Float or Double,
 * or thin factories for Intent, ContentValues, JsonObject, StringBuilder and TaggedLogger. The two
 * file annotations put these functions into one JVM facade class named TextHelpers, so Java
 * callers reach them as static methods of that class.
 */
@file:JvmName("TextHelpers")
@file:JvmMultifileClass

package app.text

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evernote.android.component.ComponentResolver
import com.evernote.android.room.types.NoteType
import com.evernote.logging.tagged.TaggedLogger
import com.huawei.hms.support.log.HMSLog
import com.tencent.android.tpush.logging.TLogger
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.vivo.push.util.LogUtil
import app.market.CursorUtils
import com.google.gson.JsonObject
import com.itextpdf.awt.geom.AffineTransform
import com.itextpdf.text.pdf.PdfContentByte
import com.itextpdf.text.pdf.PdfDictionary
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfNumber
import com.itextpdf.text.pdf.PdfString
import com.itextpdf.text.pdf.PdfTemplate
import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.RequestListener
import io.reactivex.Observable
import logging.core.Logger
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.regex.Pattern
import org.xmlpull.v1.XmlPullParser



fun createPair(first: String, second: String): PdfName {
    // Only the last instance is returned; the earlier one is created and dropped.
    PdfName(first, true)
    return PdfName(second, true)
}

/**
 * Returns the name built from third; first and second are passed to the same constructor, in
 * order, before it.
 */
fun createTriple(first: String, second: String, third: String): PdfName {
    PdfName(first, true)
    PdfName(second, true)
    return PdfName(third, true)
}

fun createQuad(first: String, second: String, third: String, fourth: String): PdfName {
    PdfName(first, true)
    PdfName(second, true)
    PdfName(third, true)
    return PdfName(fourth, true)
}

/**
 * The whole buffer is logged, not just value. For example, a builder holding "count=" with value 5
 * logs "count=5" at error level, and the builder still ends in "5" afterwards.
 */
fun appendLongAndLogError(builder: StringBuilder, value: Long, logger: TaggedLogger, message: Throwable?) {
    builder.append(value)
    logger.error(builder.toString(), message)
}

/**
 * String plus Int uses the decimal form, so ("id", 7, "x") gives "id7x".
 */
fun concatIntBetween(text: String, value: Int, suffix: String): String {
    return text + value + suffix
}

/**
 * Writes four entries in this order. If two keys are equal, the later value wins: firstKey equal
 * to fourthKey leaves fourthValue. The first value comes before the map in the parameter list.
 */
fun putFourInts(
    value: Int,
    target: HashMap<String, Int>,
    firstKey: String,
    secondValue: Int,
    secondKey: String,
    thirdValue: Int,
    thirdKey: String,
    fourthValue: Int,
    fourthKey: String
) {
    target[firstKey] = value
    target[secondKey] = secondValue
    target[thirdKey] = thirdValue
    target[fourthKey] = fourthValue
}

/**
 * Appends the three parts with nothing between them, so ("a", ':', "b") appends "a:b".
 */
fun appendStringCharString(builder: StringBuilder, value: String, separator: Char, suffix: String) {
    builder.append(value).append(separator).append(suffix)
}

/**
 * ("w", 3, "h", 4) gives "w3h4".
 */
fun concatStringIntStringInt(value: String, number: Int, suffix: String, otherNumber: Int): String {
    return value + number + suffix + otherNumber
}

/**
 * The colour is looked up through the Context's Resources with the one-argument getColor. An id
 * that does not exist throws Resources.NotFoundException.
 */
fun setTextColorFromRes(resources: Context, colorResId: Int, textView: TextView) {
    textView.setTextColor(resources.resources.getColor(colorResId))
}

/**
 * The prefix is appended to the caller's builder. The full buffer then becomes the last argument
 * to Logger.log, after the code, message and throwable.
 */
fun logWithCode(builder: StringBuilder, prefix: String, errorCode: Int, message: String, throwable: Throwable?) {
    builder.append(prefix)
    Logger.log(errorCode, message, throwable, builder.toString())
}

/**
 * ("a", 1, "b", 2, "c") gives "a1b2c".
 */
fun concatIntStringIntString(text: String, number: Int, otherText: String, otherNumber: Int, suffix: String): String {
    return text + number + otherText + otherNumber + suffix
}

/**
 * apply() updates the in-memory value at once and writes to disk asynchronously, so the caller
 * gets no success or failure result.
 */
fun putStringPref(prefs: SharedPreferences, key: String, value: String) {
    prefs.edit().putString(key, value).apply()
}

/**
 * The builder's complete contents run as one statement, not just sql. execSQL returns no rows and
 * throws SQLException on invalid SQL.
 */
fun execAppended(builder: StringBuilder, sql: String, db: SQLiteDatabase) {
    builder.append(sql)
    db.execSQL(builder.toString())
}

fun concatLong(prefix: String, value: Long): String {
    return prefix + value
}

fun putBooleanPref(prefs: SharedPreferences, key: String, value: Boolean) {
    prefs.edit().putBoolean(key, value).apply()
}

/**
 * Appends suffix to the existing buffer and logs the result at error level. The throwable goes
 * alongside the text and may be null.
 */
fun logAppendedError(builder: StringBuilder, suffix: String, logger: TaggedLogger, message: Throwable?) {
    builder.append(suffix)
    logger.error(builder.toString(), message)
}

/**
 * Evaluates finalOffset - (firstOffset - remainder*outer)*secondOffset. For example, (2, 3, 10,
 * 0.5, 1) gives 1 - (10 - 6)*0.5 = -1.
 */
fun solveDoubleFormula(remainder: Double, outer: Double, firstOffset: Double, secondOffset: Double, finalOffset: Double): Double {
    return finalOffset - (firstOffset - remainder * outer) * secondOffset
}

/**
 * A reader must call readInt twice, in the same order. A null second throws from !! after first
 * has already been written to the parcel.
 */
fun writeIntPair(parcel: Parcel, first: Int, second: Int?) {
    parcel.writeInt(first)
    parcel.writeInt(second!!)
}

/**
 * Same build-then-log flow, but at warn level.
 */
fun logAppendedWarning(builder: StringBuilder, text: String, logger: TaggedLogger, message: Throwable?) {
    builder.append(text)
    logger.warn(builder.toString(), message)
}

/**
 * The Uri's toString() follows the prefix, so the full URI text is included.
 */
fun concatUri(prefix: String, uri: Uri): String {
    return prefix + uri
}

/**
 * Writes an int followed by a long, so a reader must call readInt and then readLong. A null second
 * throws only after the int is written.
 */
fun writeIntLongPair(parcel: Parcel, first: Int, second: Long?) {
    parcel.writeInt(first)
    parcel.writeLong(second!!)
}

/**
 * Nothing is returned; the caller reads the builder. For example, ("a", "b", 3, "c") appends
 * "ab3c".
 */
fun appendMixed(
    builder: StringBuilder,
    first: String,
    second: String,
    number: Int,
    third: String
) {
    builder.append(first).append(second).append(number).append(third)
}

/**
 * The fragment contributes its own toString() text between prefix and suffix.
 */
fun concatFragment(prefix: String, fragment: Fragment, suffix: String): String {
    return prefix + fragment + suffix
}

/**
 * (2, 3, 4, 1) gives (2+3)*4+1 = 21. Int arithmetic wraps silently on overflow.
 */
fun sumScaleOffset(a: Int, b: Int, scale: Int, offset: Int): Int {
    return (a + b) * scale + offset
}

/**
 * Class.toString() yields "class " or "interface " before the name, unlike appendClassName, which
 * appends the bare name.
 */
fun concatClassName(prefix: String, type: Class<*>): String {
    return prefix + type
}

/**
 * Both strings are appended first. The full buffer, including anything already in it, then runs as
 * one SQL statement.
 */
fun execAppendedTwo(builder: StringBuilder, first: String, second: String, db: SQLiteDatabase) {
    builder.append(first).append(second)
    db.execSQL(builder.toString())
}

/**
 * A null value appends the text "null".
 */
fun concatObject(prefix: String, value: Any?): String {
    return prefix + value
}

fun appendThreeStrings(builder: StringBuilder, first: String, second: String, third: String) {
    builder.append(first).append(second).append(third)
}

fun concatTwo(first: String, second: String): String {
    return first + second
}

/**
 * Three appends, then the whole buffer executes as a single statement.
 */
fun execAppendedThree(builder: StringBuilder, first: String, second: String, third: String, db: SQLiteDatabase) {
    builder.append(first).append(second).append(third)
    db.execSQL(builder.toString())
}

fun concatThree(first: String, second: String, third: String): String {
    return first + second + third
}

fun appendFourStrings(
    builder: StringBuilder,
    first: String,
    second: String,
    third: String,
    fourth: String
) {
    builder.append(first).append(second).append(third).append(fourth)
}

fun concatFour(first: String, second: String, third: String, fourth: String): String {
    return first + second + third + fourth
}

/**
 * The Boolean appends as "true" or "false" before the buffer is logged at error level.
 */
fun logAppendedBoolean(builder: StringBuilder, value: Boolean, logger: TaggedLogger, message: Throwable?) {
    builder.append(value)
    logger.error(builder.toString(), message)
}

fun concatFive(
    first: String,
    second: String,
    third: String,
    fourth: String,
    fifth: String
): String {
    return first + second + third + fourth + fifth
}

fun fail(error: Throwable, name: String, cause: Throwable) {
    Result.failure<Any?>(cause)
}

/**
 * Mutates the caller's builder and returns a snapshot, so later appends do not change the returned
 * String.
 */
fun appendAndGet(prefix: String, suffix: String, builder: StringBuilder): String {
    builder.append(prefix).append(suffix)
    return builder.toString()
}

/**
 * error.toString() is the class name, plus ": " and the message when there is one. The combined
 * text goes to TLogger.e under tag.
 */
fun logThrowable(error: Throwable, builder: StringBuilder, tag: String) {
    builder.append(error.toString())
    TLogger.e(tag, builder.toString())
}

/**
 * sqlEscapeString wraps the value in single quotes and doubles each embedded quote. So it's is
 * appended as the SQL literal 'it''s'.
 */
fun appendSqlEscaped(value: String, builder: StringBuilder): String {
    builder.append(DatabaseUtils.sqlEscapeString(value))
    return builder.toString()
}

/**
 * Duplicates collapse: passing the same string twice leaves one entry. The results of add are not
 * checked.
 */
fun addAllToSet(target: HashSet<String>, first: String, second: String, third: String, fourth: String) {
    target.add(first)
    target.add(second)
    target.add(third)
    target.add(fourth)
}

/**
 * (5, 2, 3, 1) gives (5-2)*3+1 = 10.
 */
fun scaleOffsetDiff(a: Float, b: Float, scale: Float, offset: Float): Float {
    return (a - b) * scale + offset
}

/**
 * Appends value in decimal and then the char. For example, 12 and '%' add "12%".
 */
fun appendIntChar(builder: StringBuilder, value: Int, suffix: Char): String {
    builder.append(value).append(suffix)
    return builder.toString()
}

/**
 * Relative paths resolve against the process working directory. exists() is also true for
 * directories.
 */
fun fileExists(path: String): Boolean {
    return File(path).exists()
}

fun appendIntString(builder: StringBuilder, value: Int, suffix: String): String {
    builder.append(value).append(suffix)
    return builder.toString()
}

/**
 * Returns the smaller of limit and what remains of total after first and second. For example,
 * (100, 30, 20, 40) gives min(40, 50) = 40. A negative remainder is smaller than any non-negative
 * limit and is returned.
 */
fun minRemaining(total: Int, first: Int, second: Int, limit: Int): Int {
    return Math.min(limit, total - first - second)
}

fun appendIntStringIntString(
    builder: StringBuilder,
    first: Int,
    second: String,
    third: Int,
    fourth: String
): String {
    // (1, "x", 2, "y") appends "1x2y" and returns the whole buffer.
    builder.append(first).append(second).append(third).append(fourth)
    return builder.toString()
}

/**
 * Compiles the pattern on every call and requires the whole input to match. "a+" matches "aaa" but
 * not "aab". An invalid pattern throws PatternSyntaxException.
 */
fun matchesPattern(patternString: String, input: String): Boolean {
    return Pattern.compile(patternString).matcher(input).matches()
}

fun appendLongString(builder: StringBuilder, value: Long, suffix: String): String {
    builder.append(value).append(suffix)
    return builder.toString()
}

/**
 * (7, 2, 3, 4) gives (7-2)*3+4 = 19.
 */
fun scaleDiffOffset(a: Int, b: Int, scale: Int, offset: Int): Int {
    return (a - b) * scale + offset
}

fun appendTwoStrings(builder: StringBuilder, first: String, second: String): String {
    builder.append(first).append(second)
    return builder.toString()
}

/**
 * Integer division truncates toward zero. For example, (7, 2, 2, 1) gives 5/2+1 = 3, and (1, 4, 2,
 * 0) gives -3/2 = -1. A zero divisor throws ArithmeticException.
 */
fun divideDiffOffset(a: Int, b: Int, divisor: Int, offset: Int): Int {
    return (a - b) / divisor + offset
}

fun appendThreeStringsGet(
    builder: StringBuilder,
    first: String,
    second: String,
    third: String
): String {
    builder.append(first).append(second).append(third)
    return builder.toString()
}

/**
 * Multiplication comes first, so (3, 4, 5, 6) gives 12+5+6 = 23.
 */
fun productPlusSum(a: Int, b: Int, constant: Int, offset: Int): Int {
    return a * b + constant + offset
}

fun appendFourStringsGet(
    builder: StringBuilder,
    first: String,
    second: String,
    third: String,
    fourth: String
): String {
    builder.append(first).append(second).append(third).append(fourth)
    return builder.toString()
}

/**
 * A null value becomes the four-letter text "null", so (null, 2) gives 6.
 */
fun lengthPlus(value: String?, extra: Int): Int {
    return value.toString().length + extra
}

fun appendBooleanString(builder: StringBuilder, value: Boolean, suffix: String): String {
    builder.append(value).append(suffix)
    return builder.toString()
}

/**
 * Equal strings hash equally. The sum and product wrap on Int overflow, so the result can be
 * negative.
 */
fun hashScaled(value: String, bias: Int, scale: Int): Int {
    return (value.hashCode() + bias) * scale
}

/**
 * parser.name is the tag name on START_TAG and END_TAG. On text events it is null, which appends
 * "null".
 */
fun appendXmlTagName(parser: XmlPullParser, builder: StringBuilder): String {
    builder.append(parser.name)
    return builder.toString()
}

/**
 * with returns its block's last expression, this, so the new one-entry ContentValues is returned.
 */
fun newContentValues(key: String, value: String): ContentValues {
    return with(ContentValues()) {
        put(key, value)
        this
    }
}

/**
 * Only the first size elements of parts become format arguments. For example, [1, 2, 3] with size
 * 2 and "%s-%s" gives "1-2". A size beyond parts.size pads with nulls, and a negative size throws.
 * String.format uses the default locale.
 */
fun formatAndCheck(parts: Array<Any?>, size: Int, pattern: String, tag: String): String {
    return String.format(pattern, *Arrays.copyOf(parts, size))
}

/**
 * (1, 2, 3, 4, 30) gives 30 - 4*(3+2) = 10.
 */
fun affineSubtract(a: Float, b: Float, c: Float, d: Float, e: Float): Float {
    return e - d * (c + a * b)
}

/**
 * Only the action is set; there is no component, data or extras.
 */
fun newIntentWithAction(action: String): Intent {
    val result = Intent()
    result.action = action
    return result
}

/**
 * Float division, so a zero d yields Infinity or NaN instead of throwing. For example, (2, 3, 4,
 * 5) gives (4+6)/5 = 2.
 */
fun affineDivide(a: Float, b: Float, c: Float, d: Float): Float {
    return (c + a * b) / d
}

/**
 * value!! runs before any append, so a null NoteType throws and leaves the builder unchanged.
 */
fun appendValueAndStrings(
    value: NoteType?,
    builder: StringBuilder,
    first: String,
    second: String,
    third: String
) {
    builder.append(value!!.value).append(first).append(second).append(third)
}

/**
 * The inflater comes from parent's context. With attachToRoot true and a non-null root, the
 * returned View is root itself; otherwise it is the inflated layout's own root.
 */
fun inflateLayout(parent: ViewGroup, layoutRes: Int, root: ViewGroup?, attachToRoot: Boolean): View {
    return LayoutInflater.from(parent.context).inflate(layoutRes, root, attachToRoot)
}

fun newBuilderWithChar(value: Char): StringBuilder {
    return StringBuilder().append(value)
}

/**
 * An identity AffineTransform draws the template unscaled and unrotated at the origin of the
 * current coordinate system.
 */
fun attachListener(observable: PdfContentByte, listener: PdfTemplate) {
    observable.addTemplate(listener, AffineTransform())
}

/**
 * The logger is keyed by the third argument.
 */
fun createWithMarker(arg: String, arg1: String, localContext: String, parse: Any?): TaggedLogger {
    return TaggedLogger.forTag(localContext)
}

/**
 * sql runs first. If it throws, no builder is created.
 */
fun execAndBuild(
    db: SQLiteDatabase,
    sql: String,
    first: String,
    second: String,
    third: String
): StringBuilder {
    db.execSQL(sql)
    return StringBuilder().append(first).append(second).append(third)
}

fun newBuilderWith(prefix: String): StringBuilder {
    return StringBuilder().append(prefix)
}

fun newCheckedT(arg: String, arg1: String): JsonObject = JsonObject()

/**
 * ("x", 5, "y") gives a builder holding "x5y".
 */
fun newBuilderStringIntString(value: String, number: Int, color: String): StringBuilder {
    return StringBuilder().append(value).append(number).append(color)
}

/**
 * exception.message may be null and then appends "null". The buffer becomes Logger.log's last
 * argument.
 */
fun logExceptionMessage(exception: Exception, builder: StringBuilder, errorCode: Int, message: String, throwable: Throwable?) {
    builder.append(exception.message)
    Logger.log(errorCode, message, throwable, builder.toString())
}

fun newBuilderFive(
    first: String,
    second: Int,
    third: String,
    fourth: Int,
    fifth: String
): StringBuilder {
    return StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)
}

/**
 * Logs at debug level, with the second exception attached as the throwable.
 */
fun logExceptionWithDetail(exception: Exception, builder: StringBuilder, logger: TaggedLogger, message: Exception) {
    builder.append(exception.toString())
    logger.debug(builder.toString(), message)
}

fun newBuilderLong(value: String, number: Long, suffix: String): StringBuilder {
    return StringBuilder().append(value).append(number).append(suffix)
}

/**
 * message is LogUtil.e's first argument and the built text its second.
 */
fun logExceptionPush(exception: Exception, builder: StringBuilder, message: String) {
    builder.append(exception.message)
    LogUtil.e(message, builder.toString())
}

/**
 * StringBuilder(prefix) starts with prefix, so only suffix needs appending.
 */
fun newBuilderTwo(prefix: String, suffix: String): StringBuilder {
    return StringBuilder(prefix).append(suffix)
}

fun affineDivideDouble(a: Double, b: Double, c: Double, d: Double): Double {
    return (c + a * b) / d
}

fun newBuilderPair(first: String, second: String): StringBuilder {
    return StringBuilder().append(first).append(second)
}

/**
 * ("retry ", 3) logs "retry 3" at error level.
 */
fun logIntMessage(message: String, number: Int, logger: TaggedLogger, error: Throwable?) {
    logger.error(message + number, error)
}

/**
 * onErrorReturnItem replaces an upstream error with one emission of an empty list followed by
 * completion, so subscribers see no onError from this chain.
 */
fun withEmptyList(receiver: Observable<Any?>, default: String): Observable<Any?> {
    return receiver.onErrorReturnItem(Collections.emptyList<Any?>())
}

fun newBuilderTriple(first: String, second: String, third: String): StringBuilder {
    return StringBuilder().append(first).append(second).append(third)
}

/**
 * Same text as logIntMessage, logged at debug level.
 */
fun logDebugMessage(message: String, number: Int, logger: TaggedLogger, error: Throwable?) {
    logger.debug(message + number, error)
}

/**
 * The cursor must be positioned on a row. getColumnIndex gives -1 for an unknown column, and
 * getInt then fails. The result is boxed into Int? but is never null.
 */
fun getColumnInt(cursor: Cursor, column: String): Int? {
    return cursor.getInt(cursor.getColumnIndex(column))
}

/**
 * (2, 3, 10, 0.5) gives (10-6)*0.5 = 2.
 */
fun affineSubtractProduct(offset: Float, scale: Float, outer: Float, inner: Float): Float {
    return (outer - offset * scale) * inner
}

/**
 * (2, 3, 10, 0.5, 1) gives (10-6)*0.5+1 = 3.
 */
fun affineSubtractOffset(a: Float, b: Float, c: Float, d: Float, e: Float): Float {
    return (c - a * b) * d + e
}

/**
 * The result comes from builder.find(service, event).
 */
fun invokeWithChecks(context: Context, key: String, type: Class<*>, fallback: String, builder: ComponentResolver, service: Context, event: Class<*>): Any {
    return builder.find(service, event)
}

fun newBuilderFiveStrings(
    first: String,
    second: String,
    third: String,
    fourth: String,
    fifth: String
): StringBuilder {
    return StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)
}

/**
 * Same text as logIntMessage, logged at warn level.
 */
fun logWarnMessage(message: String, number: Int, logger: TaggedLogger, error: Throwable?) {
    logger.warn(message + number, error)
}

/**
 * Returns a failed Result holding it, typed as Any, so callers must cast to read it back.
 */
fun wrapResult(exception: Throwable, message: String, it: Throwable): Any {
    return Result.failure<Any>(it)
}

/**
 * A null listener does nothing. Otherwise the listener receives an ApiException built from message
 * and code.
 */
fun dispatchEvent(message: String, code: Int, listener: RequestListener?) {
    listener?.onError(ApiException(message, code))
}

/**
 * to is added to the size, so it needs to be negative: -1 on a list of 5 gives index 4, the last
 * item. A value of 0 or more throws IndexOutOfBoundsException.
 */
fun <T> getOffsetItem(from: List<T>, to: Int): T {
    return from.get(from.size + to)
}

/**
 * Appends value and runs the whole buffer as SQL. It then returns a new builder holding first and
 * second; the old builder keeps its text.
 */
fun execAppendAndBuild(
    builder: StringBuilder,
    value: String,
    db: SQLiteDatabase,
    first: String,
    second: String
): StringBuilder {
    builder.append(value)
    db.execSQL(builder.toString())
    return StringBuilder().append(first).append(second)
}

/**
 * The code is appended to message in decimal and logged at info level under tag.
 */
fun logHmsInfo(message: String, code: Int, tag: String) {
    HMSLog.i(tag, message + code)
}

/**
 * index counts back from the end: 1 gives the last element and size gives the first. 0 throws
 * IndexOutOfBoundsException.
 */
fun <T> getLastMinus(list: List<T>, index: Int): T {
    return list.get(list.size - index)
}

/**
 * Runs two statements in order: the builder's full text, then first+second. If the first throws,
 * the second never runs. The returned builder is empty.
 */
fun execAppendAndReset(
    builder: StringBuilder,
    value: String,
    db: SQLiteDatabase,
    first: String,
    second: String
): StringBuilder {
    builder.append(value)
    db.execSQL(builder.toString())
    db.execSQL(first + second)
    return StringBuilder()
}

/**
 * Stores message as a PdfString under tag, replacing any value already stored under that key.
 */
fun registerWithAction(message: String, action: PdfDictionary, tag: PdfName) {
    action.put(tag, PdfString(message))
}

/**
 * capacity only sets the initial buffer size; longer content still grows it. A negative capacity
 * throws NegativeArraySizeException.
 */
fun buildWithCapacity(capacity: Int, prefix: String, value: Int): String {
    return StringBuilder(capacity).append(prefix).append(value).toString()
}

/**
 * value and second are appended before the statement runs. The returned builder is new and starts
 * with third.
 */
fun execAppendAndNew(
    builder: StringBuilder,
    value: String,
    second: String,
    db: SQLiteDatabase,
    third: String
): StringBuilder {
    builder.append(value).append(second)
    db.execSQL(builder.toString())
    return StringBuilder().append(third)
}

fun logConcatCode(
    message: String,
    code: Int,
    logger: TaggedLogger,
    throwable: Throwable?
) {
    logger.debug(message + code, throwable)
}

fun buildWithCapacityThree(capacity: Int, first: String, second: String, third: String): String {
    return StringBuilder(capacity).append(first).append(second).append(third).toString()
}

/**
 * Maps key to strings, replacing any earlier list under it. Returns a fresh list whose only
 * element is add; size is just the initial capacity.
 */
fun putListAndCreate(
    key: Int,
    map: HashMap<Int, ArrayList<String>>,
    strings: ArrayList<String>,
    size: Int,
    add: String
): ArrayList<String> {
    map.put(key, strings)
    return ArrayList<String>(size).apply {
        this.add(add)
    }
}

/**
 * toHexString reads the Int as unsigned, in lowercase, without leading zeros: 255 gives "ff" and
 * -1 gives "ffffffff".
 */
fun appendHex(value: Int, builder: StringBuilder): String {
    builder.append(Integer.toHexString(value))
    return builder.toString()
}

/**
 * Three steps in order: add value to values, map key to strings, then return an empty list with
 * initial capacity size.
 */
fun addAndCreateList(
    values: ArrayList<String>,
    value: String,
    key: Int,
    map: HashMap<Int, ArrayList<String>>,
    strings: ArrayList<String>,
    size: Int
): ArrayList<String> {
    values.add(value)
    map.put(key, strings)
    return ArrayList<String>(size)
}

fun logConcatError(
    prefix: String,
    suffix: String,
    logger: TaggedLogger,
    throwable: Throwable?
) {
    logger.error(prefix + suffix, throwable)
}

/**
 * The trim drops leading and trailing chars whose code is at most a space, which covers tabs,
 * newlines and other control chars but not non-breaking spaces.
 */
fun getTrimmedText(field: EditText): String {
    return field.text.toString().trim { it <= ' ' }
}

fun newCheckedMap(
    first: String,
    second: String,
    third: String,
    fourth: String,
    fifth: String,
    sixth: String
): HashMap<String, String> = hashMapOf()

fun logConcatDetail(
    message: String,
    code: String,
    logger: TaggedLogger,
    detail: Throwable?
) {
    logger.debug(message + code, detail)
}

fun logConcatWarning(message: String, code: String, logger: TaggedLogger, detail: Throwable?) {
    logger.warn(message + code, detail)
}

/**
 * (2, 3, 10, 0.5) gives 0.5*(10-6) = 2.
 */
fun affineSubtractDouble(a: Double, b: Double, c: Double, d: Double): Double {
    return d * (c - a * b)
}

fun checkPairs(
    first: String,
    second: String,
    third: String,
    fourth: String,
    fifth: String,
    sixth: String
) {
}

/**
 * Class.name is the binary name, so a nested class appears as Outer$Inner.
 */
fun appendClassName(item: Class<*>, builder: StringBuilder): String {
    builder.append(item.name)
    return builder.toString()
}

/**
 * Adding at the tail keeps the tokens in arrival order.
 */
fun addCharToken(value: Char, tokens: LinkedList<Char>) {
    tokens.addLast(value)
}

fun newCheckedInstance(
    first: String,
    second: String,
    third: String,
    parse: Any?
) {
    TaggedLogger.forTag(third)
}

fun appendExceptionMessage(exception: Exception, builder: StringBuilder): String {
    builder.append(exception.message)
    return builder.toString()
}

/**
 * (1, 2, 3, 4, 5) gives (2+3)*4+5 = 25.
 */
fun affineMultiplyOffset(a: Float, b: Float, c: Float, d: Float, e: Float): Float {
    return ((a * b + c) * d) + e
}

/**
 * (2, 3, 10, 0.5, 1) gives 1 - (10-6)*0.5 = -1.
 */
fun subtractScaledDiff(m: Float, h: Float, h2: Float, b: Float, price: Float): Float {
    return price - (h2 - m * h) * b
}

fun concatChar(prefix: String, suffix: Char): String {
    return prefix + suffix
}

/**
 * Stores index as a PdfNumber under tag, replacing any earlier value under that key.
 */
fun registerWithIndex(index: Int, action: PdfDictionary, tag: PdfName) {
    action.put(tag, PdfNumber(index))
}

fun logConcatBoolean(message: String, value: Boolean, logger: TaggedLogger, throwable: Throwable?) {
    logger.error(message + value, throwable)
}

fun concatInt(message: String, value: Int): String {
    return message + value
}

/**
 * Passes counts and the two strings to UiError in that order, then reports the result through
 * onError.
 */
fun dispatchAuthListener(
    counts: Int,
    paddingTop: String,
    paddingLeft: String,
    listener: IUiListener
) {
    listener.onError(UiError(counts, paddingTop, paddingLeft))
}

fun logAppendedIntCode(builder: StringBuilder, value: Int, logger: TaggedLogger, throwable: Throwable?) {
    builder.append(value)
    logger.error(builder.toString(), throwable)
}

/**
 * The end index is length+start, so start is meant to be zero or negative. For example, ("abcdef",
 * -2, 1) gives substring(1, 4) = "bcd". Out-of-range indexes throw
 * StringIndexOutOfBoundsException.
 */
fun substringFromEnd(value: String, start: Int, startIndex: Int): String {
    return value.substring(startIndex, value.length + start)
}

/**
 * Four separate appends to the caller's builder, with no return value.
 */
fun appendIntStringIntStringRaw(
    builder: StringBuilder,
    typeUnique: Int,
    color: String,
    colorId: Int,
    iconResId: String
) {
    builder.append(typeUnique)
    builder.append(color)
    builder.append(colorId)
    builder.append(iconResId)
}

/**
 * The end index is length-start. For example, ("abcdef", 2, 1) gives substring(1, 4) = "bcd".
 */
fun substringBeforeEnd(value: String, start: Int, startIndex: Int): String {
    return value.substring(startIndex, value.length - start)
}

/**
 * The formatted value is appended first. The callback then receives typeUnique and the builder's
 * full text.
 */
fun appendStringAndDispatch(value: Int, namePrefix: StringBuilder, videoFetchListener: (Int, String) -> Unit, typeUnique: Int) {
    namePrefix.append(CursorUtils.format(value))
    videoFetchListener(typeUnique, namePrefix.toString())
}

/**
 * This and each logger factory below it, through newCheckedInstanceWithMarker, return
 * TaggedLogger.forTag(tag).
 */
fun createLogger(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun createTaggedLogger(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun createWithSubTag(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun createWithTag(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun initLogger(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun initLoggerFor(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun initTag(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun newLogger(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun newNamedLogger(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun newTaggedLogger(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun newCheckedInstanceWithMarker(arg: String, arg1: String, tag: String, parse: Any?): TaggedLogger = TaggedLogger.forTag(tag)

fun newParams(session: String, name: String): JsonObject = JsonObject()

fun newCheckedParams(session: String, name: String): JsonObject = JsonObject()

/**
 * Same as dispatchEvent: it does nothing for a null listener and otherwise reports an
 * ApiException.
 */
fun notifyError(message: String, code: Int, listener: RequestListener?) {
    listener?.onError(ApiException(message, code))
}

fun builderOf(prefix: String): StringBuilder = StringBuilder().append(prefix)

fun newBuilder(prefix: String): StringBuilder = StringBuilder().append(prefix)

fun newBuilder(prefix: String, suffix: String): StringBuilder = StringBuilder().append(prefix).append(suffix)

fun newStringBuilder(prefix: String): StringBuilder = StringBuilder().append(prefix)

/**
 * A null value appends "null" before the suffix.
 */
fun appendAndBuild(builder: StringBuilder, value: String?, suffix: String): String {
    builder.append(value).append(suffix)
    return builder.toString()
}

/**
 * Each argument is appended through its string form, so nulls become "null".
 */
fun appendAllToString(builder: StringBuilder, first: Any?, second: Any?, third: Any?): String {
    builder.append(first).append(second).append(third)
    return builder.toString()
}

/**
 * Delegates to appendValueAndStrings, so a null value throws before anything is appended.
 */
fun appendTypeThreeStrings(value: NoteType?, builder: StringBuilder, first: String, second: String, third: String) {
    appendValueAndStrings(value, builder, first, second, third)
}

/**
 * A null first also becomes "null", so (null, 1) gives "null1".
 */
fun concat(first: String?, second: Any?): String = first + second

fun concat(first: String?, second: Any?, third: String?, fourth: Any?): String = first + second + third + fourth

fun concatStringInt(text: String, value: Int): String = text + value

fun concatWithInt(text: String, value: Int): String = text + value

/**
 * Delegates to getLastMinus, so index 1 gives the last element.
 */
fun getFromEnd(list: List<Any?>, index: Int): Any? = getLastMinus(list, index)

/** Resolves [type] from the app's components; the names are the parameter names that are checked. */
fun getComponent(context: Context, name: String, type: Class<*>, typeName: String, resolver: ComponentResolver, service: Context, event: Class<*>): Any =
    invokeWithChecks(context, name, type, typeName, resolver, service, event)

/**
 * Uses the same delegation as getComponent; the result is resolver.find(service, event).
 */
fun resolveComponent(context: Context, name: String, type: Class<*>, typeName: String, resolver: ComponentResolver, service: Context, event: Class<*>): Any =
    invokeWithChecks(context, name, type, typeName, resolver, service, event)

/** A path is read only when it climbs out of no folder ("..") on the way. */
fun isValidPath(path: String): Boolean = !path.split('/').contains("..")

/**
 * The buffer, with value appended, is logged at debug level.
 */
fun appendAndLog(builder: StringBuilder, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    builder.append(value)
    logger.debug(builder.toString(), throwable)
}

fun logAppended(builder: StringBuilder, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    builder.append(value)
    logger.debug(builder.toString(), throwable)
}

/**
 * Appends error's class name and message, then logs the buffer at error level with the second
 * throwable attached.
 */
fun logAppendedThrowable(error: Throwable, builder: StringBuilder, logger: TaggedLogger, throwable: Throwable?) {
    builder.append(error.toString())
    logger.error(builder.toString(), throwable)
}

fun logError(error: Throwable, builder: StringBuilder, logger: TaggedLogger, throwable: Throwable?) {
    builder.append(error.toString())
    logger.error(builder.toString(), throwable)
}

/**
 * These concat helpers differ only in level: debug here, error and warn in the next two.
 */
fun concatDetail(message: String, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    logger.debug(message + value, throwable)
}

fun concatError(message: String, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    logger.error(message + value, throwable)
}

fun concatWarning(message: String, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    logger.warn(message + value, throwable)
}

fun debugWithIndex(message: String, index: Int, logger: TaggedLogger, throwable: Throwable?) {
    logger.debug(message + index, throwable)
}

fun logBooleanMessage(message: String, value: Boolean, logger: TaggedLogger, throwable: Throwable?) {
    logger.debug(message + value, throwable)
}

fun logConcat(message: String, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    logger.debug(message + value, throwable)
}

fun logConcatenated(message: String, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    logger.debug(message + value, throwable)
}

fun logMessage(message: String, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    logger.debug(message + value, throwable)
}

/**
 * Logs at info level.
 */
fun logInfo(message: String, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    logger.info(message + value, throwable)
}

/**
 * Int variant logged at error level, while logIntMessageDetail below logs the same text at debug.
 */
fun logConcatErrorInt(message: String, value: Int, logger: TaggedLogger, throwable: Throwable?) {
    logger.error(message + value, throwable)
}

fun logIntMessageDetail(message: String, value: Int, logger: TaggedLogger, throwable: Throwable?) {
    logger.debug(message + value, throwable)
}

/**
 * Logs message plus value at warn level; a null value shows as "null".
 */
fun warnMessage(message: String, value: Any?, logger: TaggedLogger, throwable: Throwable?) {
    logger.warn(message + value, throwable)
}
