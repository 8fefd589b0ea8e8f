/*
 * Percent-encodes a value onto a builder, copies that builder's whole text into an accumulator,
 * and returns a fresh builder holding the suffix.
 */
@file:JvmName("TextHelpers")
@file:JvmMultifileClass

package app.text

import com.evernote.sharing.qzone.QzoneOAuthUtils

fun appendEncoded(
    value: String,
    encoder: StringBuilder,
    accumulator: StringBuffer,
    suffix: String
): StringBuilder {
    encoder.append(QzoneOAuthUtils.percentEncode(value))
    // Copies everything the encoder holds, including any text already in it before this call.
    accumulator.append(encoder.toString())
    return StringBuilder().append(suffix)
}
