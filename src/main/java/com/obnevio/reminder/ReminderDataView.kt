/*
 * Contract for showing loaded data of type T, an empty state, or a reset.
 */
package com.obnevio.reminder

interface ReminderDataView<T> {
    fun showEmpty(totalCount: Int)
    fun showData(data: T, hideCount: Int = 0, totalCount: Int = 0)
    fun reset()
}
