/*
 * Names the integer result codes of an RTE conversion; values are matched by code when a
 * conversion-finished event arrives.
 */
package com.obnevio.note.composer.richtext.ce.event

enum class ConvertRteResult(val code: Int) {
    SUCCESS(101),
    FAILED(102);

    companion object {

    }
}
