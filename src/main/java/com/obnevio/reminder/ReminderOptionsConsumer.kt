package com.obnevio.reminder

import com.evernote.ui.helper.ReminderDisplayOptions
import i.a.k0.f_2

/**
 * Rx consumer that forwards each emitted display-options value to the fragment; a value of any
 * other type fails the cast.
 */
internal class ReminderOptionsConsumer<T>(private val fragment: ReminderListFragment) :
    f_2<T> {
    override fun accept(o: T) {
        ReminderListFragment.applyDisplayOptions(fragment, o as ReminderDisplayOptions)
    }
}
