/*
 * Lists printed, handwritten and undefined text kinds, each carrying a string value.
 */
package com.evernote.android.pagecam

enum class TextType(val value: String) {
    PRINTED("Printed"),
    HANDWRITTEN("Handwritten"),
    UNDEFINED("Undefined");

    companion object
}
