/*
 * Timer consumer for the pull gesture that turns off the refresh indicator only if it is still
 * showing when the timer fires.
 */
package app.notes.scroll

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.functions.Consumer

internal class TouchStopRefreshConsumer(
    private val refreshLayout: SwipeRefreshLayout,
) : Consumer<Any> {
    override fun accept(t: Any) {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }
}
