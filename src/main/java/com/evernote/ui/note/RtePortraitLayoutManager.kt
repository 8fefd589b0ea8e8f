/*
 * Lays out a non-scrolling horizontal row of up to four overlapping avatar views and animates
 * single insertions and removals. startAnimation records an operation and a position, then runs a
 * one-second linear ValueAnimator. Its update listener writes animationProgress, requests a layout
 * on every frame and resets the operation at the end value. onLayoutChildren rebuilds every view
 * from pendingOperation and animationProgress. A removal reports its position through
 * Callback.remove once progress reaches 0, so the owner can drop the item from its data.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.util.ViewUtil

class RtePortraitLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * NONE is the resting layout; ADD and REMOVE select the animated branches of onLayoutChildren.
     */
    enum class Operation {
        ADD, REMOVE, NONE
    }

    /**
     * Index being removed during REMOVE. The ADD layout always animates index 0, whatever this
     * holds.
     */
    private var operationPosition = 0

    /**
     * Stays within 0..1; it rises during ADD, falls during REMOVE, and every layout pass reads it.
     */
    private var animationProgress = 0F

    private var callback: Callback? = null

    /**
     * Each avatar is 27dp square, converted to pixels once at construction.
     */
    private var itemWidth = ViewUtil.dpToPixels(context, 27f)

    private var itemHeight = ViewUtil.dpToPixels(context, 27f)

    /**
     * Stays ADD or REMOVE until the animator reaches its end value, so every layout in between
     * draws the intermediate state.
     */
    private var pendingOperation = Operation.NONE

    override fun canScrollHorizontally() = false

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun getCallback() = callback

    /** What the animator listeners read and set while an avatar slides in or fades out. */
    fun getAnimationProgress() = animationProgress

    fun setAnimationProgress(progress: Float) {
        animationProgress = progress
    }

    /**
     * Changes the operation without starting an animator or requesting a layout.
     */
    fun setPendingOperation(operation: Operation) {
        pendingOperation = operation
    }

    fun getOperationPosition() = operationPosition

    /**
     * State is stored before the animator starts, because its update listener and the layouts it
     * requests read it. Passing NONE only resets the state and starts no animation.
     */
    fun startAnimation(operation: Operation, operationPosition: Int) {
        pendingOperation = operation
        this.operationPosition = operationPosition
        if (operation == Operation.ADD) {
            // ADD counts 0 to 1 over 1000 ms, growing the new first avatar; REMOVE below counts 1
            // to 0, shrinking the removed one.
            ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = LinearInterpolator()
                addUpdateListener(com.evernote.ui.note.ExpandAnimatorListener(this@RtePortraitLayoutManager))
                duration = 1000
                start()
            }
        } else if (operation == Operation.REMOVE) {
            ValueAnimator.ofFloat(1f, 0f).apply {
                interpolator = LinearInterpolator()
                addUpdateListener(com.evernote.ui.note.CollapseAnimatorListener(this@RtePortraitLayoutManager))
                duration = 1000
                start()
            }
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    @Suppress("LocalVariableName")
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State?) {
        // state must be non-null; otherwise this throws.
        state!!

        // Nothing is laid out for an empty adapter or during the pre-layout pass, so views already
        // attached stay as they are.
        if (state.itemCount == 0 || state.isPreLayout) {
            return
        }

        // Clear all the attached views
        removeAndRecycleAllViews(recycler)

        // Branches space views by a step of itemWidth - 15 px so neighbours overlap by 15 px; with
        // itemWidth 81 the step is 66, and slots 0, 1 and 2 start at 0, 66 and 132.
        when (pendingOperation) {
            Operation.NONE -> {
                // Get how many views available to render
                val viewCount = if (itemCount <= 4) itemCount else 4

                // Only up to four views are placed. Index 3 exists only with four or more items
                // and is laid over slot 2, hidden, so an animation can reveal or hide it.
                for (i in 0 until viewCount) {
                    val view = recycler.getViewForPosition(i)
                    addView(view)
                    measureItem(view)
                    // Leftmost
                    if (i == 0) {
                        val left = i * itemWidth
                        layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                        resetViewState(view)
                        continue
                    }
                    // The fake item
                    if (i == 3) {
                        // (i - 1) puts the fourth view at slot 2, directly on the third avatar.
                        val left = (i - 1) * (itemWidth - 15)
                        layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                        view.alpha = 0f
                        view.scaleX = 0f
                        view.scaleY = 0f
                        continue
                    }

                    val left = i * (itemWidth - 15)
                    layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                    resetViewState(view)
                }
            }
            // The first avatar grows from zero to full size while the others slide right by one
            // step and the fourth view fades out.
            Operation.ADD -> {
                val viewCount = if (itemCount <= 4) itemCount else 4

                for (i in 0 until viewCount) {
                    val view = recycler.getViewForPosition(i)
                    addView(view)
                    measureItem(view)

                    // Leftmost
                    if (i == 0) {
                        // Remeasured after measureItem at the scaled size so the contents follow
                        // the growing width; at progress 0.5 and itemWidth 81 the view is 40 px
                        // square.
                        view.measure(
                            View.MeasureSpec.makeMeasureSpec((itemWidth * animationProgress).toInt(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec((itemHeight * animationProgress).toInt(), View.MeasureSpec.EXACTLY))

                        val left = i * itemWidth
                        layoutDecoratedWithMargins(view, left, 0, left + (itemWidth * animationProgress).toInt(), itemHeight)
                        view.alpha = animationProgress
                        view.scaleX = animationProgress
                        view.scaleY = animationProgress
                        continue
                    }
                    // The fake item
                    if (i == 3) {
                        val left = (i - 1) * (itemWidth - 15)
                        layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                        view.alpha = 1 - animationProgress
                        view.scaleX = 1 - animationProgress
                        view.scaleY = 1 - animationProgress
                        continue
                    }

                    // Slides from the previous slot to its own; with step 66, item 1 sits at 0 at
                    // progress 0, at 33 at 0.5 and at 66 at 1.
                    val left = (animationProgress * (itemWidth - 15)).toInt() + (i - 1) * (itemWidth - 15)
                    layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                    resetViewState(view)
                }
            }
            // As progress falls from 1 to 0, items before operationPosition stay put, the removed
            // one shrinks in place, later ones slide left one step and a fourth view fades in at
            // slot 2.
            Operation.REMOVE -> {
                val viewCount = if (itemCount <= 4) itemCount else 4

                for(i in 0 until viewCount) {
                    val view = recycler.getViewForPosition(i)
                    addView(view)
                    measureItem(view)
                    if (i < operationPosition) {
                        val left = i * (itemWidth - 15)
                        layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                        resetViewState(view)
                    } else if (i == operationPosition) {
                        val left = i * (itemWidth - 15)
                        layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                        view.alpha = animationProgress
                        view.scaleX = animationProgress
                        view.scaleY = animationProgress
                    } else if (i == 3) {
                        val left = (i - 1) * (itemWidth - 15)
                        layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                        view.alpha = 1 - animationProgress
                        view.scaleX = 1 - animationProgress
                        view.scaleY = 1 - animationProgress
                    } else {
                        // At progress 1 this is the item's own slot and at 0 it is one step left;
                        // i = 2 with step 66 at progress 0.5 gives 132 - 33 = 99.
                        val left = i * (itemWidth - 15) - (itemWidth - 15) * (1 - animationProgress)
                        layoutDecoratedWithMargins(view, left.toInt(), 0, (left + itemWidth).toInt(), itemHeight)
                        resetViewState(view)
                    }
                }
            }
        }
    }

    /**
     * Forces an exact itemWidth by itemHeight size, overriding the WRAP_CONTENT layout params.
     */
    private fun measureItem(view: View) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY)
        )
    }

    /**
     * Recycled views can keep alpha and scale from an earlier animated pass, so unanimated slots
     * are reset to full.
     */
    private fun resetViewState(view: View) {
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
    }

    // Drives the insert animation and relayouts on every frame
    private inner class ExpandAnimatorListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Only the animator's exact end value of 1f ends ADD; the layout requested just after
            // then uses NONE.
            animationProgress = animation.animatedValue as Float
            if (animationProgress == 1f) {
                pendingOperation = Operation.NONE
            }
            requestLayout()
        }
    }

    // Drives the removal animation and reports the removed position once it has faded out
    private inner class CollapseAnimatorListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            animationProgress = animation.animatedValue as Float
            // pendingOperation is NONE before Callback.remove runs, so the layout requested
            // afterwards draws the resting row.
            if (animationProgress == 0f) {
                pendingOperation = Operation.NONE
                callback?.remove(operationPosition)
            }
            requestLayout()
        }
    }

    /**
     * remove receives the position whose collapse has just finished.
     */
    interface Callback {
        fun remove(position: Int)

        fun onLayoutChanged()
    }

}
