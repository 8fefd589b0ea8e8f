/*
 * Reactive consumer that takes a count, shows it with the badge on the notebook view holder when
 * it is positive, and hides both otherwise.
 */
package com.evernote.ui

import android.view.View
import io.reactivex.functions.Consumer

/**
 * 数目大于零时显示数目及其角标
 */
internal class NotebookBadgeConsumer<T>(private val viewHolder: NotebookViewHolder) : Consumer<Any> {
    override fun accept(count: Any) {
        // Any Number is truncated to an Int, so 2.7 becomes 2. A value that is not a Number throws
        // ClassCastException.
        val cnt = (count as Number).toInt()
        if (cnt > 0) {
            viewHolder.countView.text = cnt.toString()
            viewHolder.badgeView.visibility = View.VISIBLE
            viewHolder.countView.visibility = View.VISIBLE
        } else {
            viewHolder.badgeView.visibility = View.GONE
            viewHolder.countView.visibility = View.GONE
        }
    }
}
