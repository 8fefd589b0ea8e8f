/*
 * Forwards each popup emission to applyDisplayOptions; a value that is not ReminderDisplayOptions
 * throws ClassCastException at the cast.
 */
package com.obnevio.reminder

import com.evernote.ui.helper.ReminderDisplayOptions
import io.reactivex.functions.Consumer

internal class ReminderOptionsConsumer<T>(private val fragment: ReminderListFragment) :
    Consumer<T> {
    override fun accept(o: T) {
        ReminderListFragment.applyDisplayOptions(fragment, o as ReminderDisplayOptions)
    }
}
