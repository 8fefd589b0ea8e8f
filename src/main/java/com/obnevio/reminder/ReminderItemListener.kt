/*
 * Row callbacks for date taps, checkbox changes and note taps; onNoteClick takes position before
 * view, unlike the other two.
 */
package com.obnevio.reminder

import android.view.View

interface ReminderItemListener {
    fun onDateClick(view: View, position: Int)
    fun onCheckChanged(view: View, position: Int, isChecked: Boolean)
    fun onNoteClick(position: Int, view: View)
}
