/*
 * Defines a check that reports, on each call, whether some condition currently holds.
 */
package com.evernote.util.condition

interface Condition {

    fun isSatisfied(): Boolean
}
