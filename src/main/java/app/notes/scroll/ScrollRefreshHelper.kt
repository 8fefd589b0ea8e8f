/*
 * Handles pull-to-refresh gestures on an empty-state view and a one-time first-launch refresh of
 * the note list. attachTouchListener keeps the ACTION_DOWN height in the shared touchY field. A
 * later move far enough down opens the home menu and, once the home fragment reports EXPANDED,
 * starts a NoteListFragment refresh; a move far enough up closes the menu. showLoadingMoment
 * starts the same refresh only while a saved preference flag is unset. Both paths show the
 * SwipeRefreshLayout indicator and start an Rx timer whose main-thread consumer hides it 3 or 5
 * seconds later.
 */
package app.notes.scroll

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.AppPrefs
import com.evernote.ui.NoteListFragment
import com.obnevio.home.fragment.FragmentState
import com.obnevio.main.activity.MainActivity
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.util.concurrent.TimeUnit

object ScrollRefreshHelper : AnkoLogger {
    /**
     * Minimum vertical travel in touch pixels before a move counts as a pull or push; for example,
     * down at y=100 and a move to y=125 gives 25 > 20, which is a pull.
     */
    private const val DISTANCE_DELTA = 20f
    private const val SP_IS_SHOWN_LOADING_FOR_FIRST = "sp_is_shown_loading_for_first"

    // Y position of the last ACTION_DOWN, reset on ACTION_UP
    private var touchY = 0f

    fun attachTouchListener(
        context: Context?,
        fragment: Fragment,
        emptyViewGroup: ViewGroup,
    ) {
        // The listener returns false on every path, so events are never consumed and the view's
        // own touch handling still runs.
        emptyViewGroup.setOnTouchListener { _, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchY = event.y
                }

                MotionEvent.ACTION_UP -> {
                    touchY = 0F
                }

                MotionEvent.ACTION_MOVE -> {
                    val y = event.y
                    // Each move is measured against the DOWN position, not the previous move, so a
                    // held pull matches again on every later MOVE event.
                    if (y - touchY > DISTANCE_DELTA) {
                        // 下拉刷新
                        if (context is MainActivity) {
                            try {
                                // A failure while opening the menu is only logged, so the EXPANDED
                                // check below still runs.
                                context.homeFragment.openMenu()
                            } catch (e: Exception) {
                                context.info(e)
                            }
                            // The refresh only starts once the home fragment is EXPANDED;
                            // otherwise the gesture returns early without touching the list.
                            if (context.homeFragmentOrNull != FragmentState.EXPANDED) {
                                return@setOnTouchListener false
                            }
                            if (fragment is NoteListFragment) {
                                val refreshLayout = fragment.rootView.findViewById<View>(
                                    R.id.pull_to_refresh_container
                                ) as SwipeRefreshLayout
                                // Repeated MOVE events during one pull hit this check, so only one
                                // refresh starts while the indicator is showing.
                                if (!refreshLayout.isRefreshing) {
                                    refreshLayout.isRefreshing = true
                                    fragment.onRefresh()
                                    // Stop the refresh indicator after a fixed delay
                                    Observable.timer(3L, TimeUnit.SECONDS)
                                        .doOnError(TouchErrorLogger.instance)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                            TouchStopRefreshConsumer(refreshLayout)
                                        )
                                }
                            }
                        }
                    } else if (touchY - y > DISTANCE_DELTA) {
                        if (context is MainActivity) {
                            try {
                                context.homeFragment.closeMenu()
                            } catch (e: Exception) {
                                context.info(e)
                            }
                        }
                    }
                }
            }
            false
        }
    }

    fun showLoadingMoment(fragment: NoteListFragment) {
        // The flag defaults to false when it has never been stored, which allows the first call to
        // proceed.
        val alreadyShowLoading: Boolean =
            AppPrefs.getBoolean(fragment.context, SP_IS_SHOWN_LOADING_FOR_FIRST, false)
        info("showLoadingMoment:::$alreadyShowLoading")
        if (alreadyShowLoading) return
        // 只执行一次
        AppPrefs.putBoolean(fragment.context, SP_IS_SHOWN_LOADING_FOR_FIRST, true)
        // The flag is saved before this lookup, so if the container is missing or is not a
        // SwipeRefreshLayout, the one-time refresh is skipped on later calls as well.
        val refreshLayout = fragment.rootView
            .findViewById<View>(R.id.pull_to_refresh_container) as? SwipeRefreshLayout ?: return
        // An indicator that is already showing counts as a refresh in progress, so no second
        // refresh is started.
        if (refreshLayout.isRefreshing) return
        refreshLayout.isRefreshing = true
        fragment.onRefresh()
        // Stop the refresh indicator after a fixed delay
        Observable.timer(5L, TimeUnit.SECONDS)
            .doOnError(ErrorLogger.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                StopRefreshConsumer(refreshLayout, fragment)
            )
    }
}
