/*
 * Timer consumer for showLoadingMoment that hides the SwipeRefreshLayout indicator if it is still
 * showing when the timer fires.
 */
package app.notes.scroll

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.NoteListFragment
import io.reactivex.functions.Consumer

internal class StopRefreshConsumer(
    private val refreshLayout: SwipeRefreshLayout,
    fragment: NoteListFragment,
) : Consumer<Any> {
    override fun accept(t: Any) {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }
}
