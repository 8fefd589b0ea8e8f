/*
 * Turns list scroll callbacks into UP, DOWN or IDLE and passes the result to the subclass through
 * onScrollDirection. It keeps the last first visible position and the top offset of the first
 * child between calls. A higher first position than before counts as UP, and a lower one counts as
 * DOWN. When the first position is unchanged, the child's top must move by more than
 * minSlideOffset to count as a direction. The position is recorded at the start of a touch scroll
 * and after each decided direction, so each comparison is made against that recorded point.
 */
package com.evernote.ui

import android.widget.AbsListView
import com.evernote.Evernote
import com.evernote.logging.tagged.TaggedLogger
import com.obnevio.voicenote.R

abstract class ScrollDirectionListener : AbsListView.OnScrollListener {
    /**
     * A value of -1 means nothing is recorded yet, so the first onScroll reports IDLE and records.
     */
    private var lastFirstVisible = -1
    private var lastChildTop = -1

    abstract fun onScrollDirection(
        absListView: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int,
        direction: Int
    )

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // Recording at touch start makes the next comparison measure from where the finger went
        // down.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            recordScrollPosition(view, view.firstVisiblePosition)
        }
    }

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        if (lastFirstVisible == -1) {
            recordScrollPosition(view, firstVisibleItem)
            onScrollDirection(
                view,
                firstVisibleItem,
                visibleItemCount,
                totalItemCount,
                IDLE
            )
            return
        }
        // Example: the last first item was 4 and it is now 5, which reports UP.
        if (firstVisibleItem > lastFirstVisible) {
            onScrollDirection(
                view,
                firstVisibleItem,
                visibleItemCount,
                totalItemCount,
                UP
            )
        } else if (firstVisibleItem >= lastFirstVisible) {
            // The value stays -1 when there is no child, and that case reports IDLE without
            // recording.
            var childTop = -1
            if (view.childCount > 0 && view.getChildAt(0) != null) {
                childTop = view.getChildAt(0).top
            }
            // 方向不明确时保留上次记录的位置
            when {
                childTop == -1 -> {
                    onScrollDirection(
                        view,
                        firstVisibleItem,
                        visibleItemCount,
                        totalItemCount,
                        IDLE
                    )
                    return
                }
                childTop == lastChildTop -> {
                    onScrollDirection(
                        view,
                        firstVisibleItem,
                        visibleItemCount,
                        totalItemCount,
                        IDLE
                    )
                    return
                }
                // Example: with minSlideOffset at 10, a top that moves from -20 to -5 changes by
                // 15, which reports DOWN and is then recorded.
                childTop - lastChildTop > minSlideOffset -> onScrollDirection(
                    view,
                    firstVisibleItem,
                    visibleItemCount,
                    totalItemCount,
                    DOWN
                )
                lastChildTop - childTop > minSlideOffset -> onScrollDirection(
                    view,
                    firstVisibleItem,
                    visibleItemCount,
                    totalItemCount,
                    UP
                )
                else -> {
                    // A move within the offset reports IDLE and returns without recording, so
                    // small moves add up against the old top until they pass the offset.
                    onScrollDirection(
                        view,
                        firstVisibleItem,
                        visibleItemCount,
                        totalItemCount,
                        IDLE
                    )
                    return
                }
            }
        } else {
            // The first visible item is now lower than before, for example 5 down to 4, which
            // reports DOWN.
            onScrollDirection(
                view,
                firstVisibleItem,
                visibleItemCount,
                totalItemCount,
                DOWN
            )
        }
        // Only decided directions reach this point, so IDLE cases keep the earlier baseline.
        recordScrollPosition(view, firstVisibleItem)
    }

    private fun recordScrollPosition(view: AbsListView, firstVisiblePosition: Int) {
        lastFirstVisible = firstVisiblePosition
        if (view.childCount > 0 && view.getChildAt(0) != null) {
            lastChildTop = view.getChildAt(0).top
        }
    }

    companion object {
        /**
         * These direction codes are the values passed as direction to onScrollDirection.
         */
        const val IDLE = 2
        const val DOWN = 0
        const val UP = 1
        private val minSlideOffset: Int

        /**
         * Runs once, when the class is first used, and needs the application context to be
         * available so the offset can be read from resources.
         */
        init {
            TaggedLogger(ScrollDirectionListener::class.java.simpleName, null)
            minSlideOffset =
                    Evernote.getAppContext().resources.getDimensionPixelOffset(R.dimen.slide_min_offset)
        }
    }
}
