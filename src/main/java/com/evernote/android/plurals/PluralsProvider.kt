/*
 * Gives implementers a single PluralFormatter to expose for plural-aware text.
 */
package com.evernote.android.plurals

interface PluralsProvider {
    val formatter: PluralFormatter
}
