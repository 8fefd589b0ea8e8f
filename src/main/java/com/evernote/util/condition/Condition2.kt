package com.evernote.util.condition

/**
 * A boolean check that is evaluated when isSatisfied is called.
 */
interface Condition2 {

    fun isSatisfied(): Boolean
}
