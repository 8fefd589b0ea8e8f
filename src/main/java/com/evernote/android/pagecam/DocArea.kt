package com.evernote.android.pagecam

import android.graphics.Point
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * Represents a quadrilateral area.
 *
 * @param topLeftX The x position of the top left corner of the area.
 * @param topLeftY The y position of the top left corner of the area.
 * @param topRightX The x position of the top right corner of the area.
 * @param topRightY The y position of the top right corner of the area.
 * @param bottomLeftX The x position of the bottom left corner of the area.
 * @param bottomLeftY The y position of the bottom left corner of the area.
 * @param bottomRightX The x position of the bottom right corner of the area.
 * @param bottomRightY The y position of the bottom right corner of the area.
 */
class DocArea private constructor(
        var confLevel: Int,
        var type: Int,
        var topLeftX: Int,
        var topLeftY: Int,
        var topRightX: Int,
        var topRightY: Int,
        var bottomLeftX: Int,
        var bottomLeftY: Int,
        var bottomRightX: Int,
        var bottomRightY: Int
) {
    /**
     * Each read recomputes the bounding box over all four corners; nothing is cached.
     */
    val maxY: Int
        get() = max(max(bottomLeftY, bottomRightY), max(topLeftY, topRightY))

    val minX: Int
        get() = min(min(bottomLeftX, bottomRightX), min(topLeftX, topRightX))

    val maxX: Int
        get() = max(max(bottomLeftX, bottomRightX), max(topLeftX, topRightX))

    val minY: Int
        get() = min(min(bottomLeftY, bottomRightY), min(topLeftY, topRightY))

    companion object QuadCompanion {
        /**
         * Create a DocArea instance.
         *
         * @param confLevel The PageCam confidence level for this area.
         * @param type The PageCam area type.
         * @param topLeftX The x position of the top left corner of the area.
         * @param topLeftY The y position of the top left corner of the area.
         * @param topRightX The x position of the top right corner of the area.
         * @param topRightY The y position of the top right corner of the area.
         * @param bottomLeftX The x position of the bottom left corner of the area.
         * @param bottomLeftY The y position of the bottom left corner of the area.
         * @param bottomRightX The x position of the bottom right corner of the area.
         * @param bottomRightY The y position of the bottom right corner of the area.
         * @return A DocArea with the given parameters.
         */
        @JvmStatic
        @JvmOverloads
        fun obtain(
                confLevel: Int = 0,
                type: Int = 0,
                topLeftX: Int = 0,
                topLeftY: Int = 0,
                topRightX: Int = 0,
                topRightY: Int = 0,
                bottomLeftX: Int = 0,
                bottomLeftY: Int = 0,
                bottomRightX: Int = 0,
                bottomRightY: Int = 0
        ): DocArea {
            // Every field is overwritten below, so values left in a pooled instance never show
            // through.
            val quad: DocArea = pool.acquire() ?: DocArea(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
            quad.confLevel = confLevel
            quad.bottomLeftX = bottomLeftX
            quad.bottomLeftY = bottomLeftY
            quad.bottomRightX = bottomRightX
            quad.bottomRightY = bottomRightY
            quad.topLeftX = topLeftX
            quad.topLeftY = topLeftY
            quad.topRightX = topRightX
            quad.topRightY = topRightY
            quad.type = type
            return quad
        }

        /**
         * Create an empty DocArea.
         *
         * @return A DocArea with all fields set to zero.
         */
        @JvmStatic
        fun createEmpty(): DocArea { return obtain() }

        // Taken from obtain(), yet recycle() never releases it, so the pool can't hand it out and
        // overwrite it.
        @JvmField
        val EMPTY = createEmpty()
    }

    /**
     * Instance method that ignores its receiver and always allocates, bypassing the pool.
     */
    fun create(
            confLevel: Int,
            type: Int,
            topLeftX: Int,
            topLeftY: Int,
            topRightX: Int,
            topRightY: Int,
            bottomLeftX: Int,
            bottomLeftY: Int,
            bottomRightX: Int,
            bottomRightY: Int
    ): DocArea {
        return DocArea(
                confLevel,
                type,
                topLeftX,
                topLeftY,
                topRightX,
                topRightY,
                bottomLeftX,
                bottomLeftY,
                bottomRightX,
                bottomRightY
        )
    }

    /**
     * Set a Point's values to the center of this DocArea
     *
     * @param point The Point instance to alter. If null, this method creates one instead.
     */
    @JvmOverloads
    fun getCenter(point: Point? = null): Point {
        val minX = minX
        val minY = minY
        val maxX = maxX
        val maxY = maxY
        val p: Point = point ?: Point()
        // Center of the bounding box. Integer division truncates: minX 10, maxX 15 gives 12.
        // Halving the difference avoids overflowing maxX + minX.
        p.set((maxX - minX) / 2 + minX, (maxY - minY)/2 + minY)
        return p
    }

    /**
     * Determine whether the source image represented by this DocArea needs to be cropped.
     *
     * @param view The view in which the source Bitmap is displayed.
     * @return True if the image should be cropped, false if not (ex: it fills the whole view)
     */
    fun needsCrop(view: View?): Boolean {
        // Needs a positive confidence and at least one nonzero coordinate; an all-zero area never
        // needs a crop.
        var needsCrop = confLevel > 0 &&
                (bottomLeftX != 0 || bottomLeftY != 0 ||
                        bottomRightX != 0 || bottomRightY != 0 ||
                        topLeftX != 0 || topLeftY != 0 ||
                        topRightX != 0 || topRightY != 0)
        // False when all four X values are equal, a degenerate area with no width.
        needsCrop = needsCrop && (
                bottomLeftX != bottomRightX || bottomLeftX!= topLeftX || bottomLeftX != topRightX)

        view?.apply {
            // With a view, false only when the corners match the view's full bounds exactly, from
            // (0, 0) to (width, height).
            needsCrop = needsCrop && (
                    topLeftX != 0 || topLeftY != 0 ||
                            topRightX != width || topRightY != 0 ||
                            bottomLeftX != 0 || bottomLeftY != height ||
                            bottomRightX != width || bottomRightY != height)
        }

        return needsCrop
    }

    /**
     * Return this DocArea to the pool to be reused.
     *
     * The behavior of this method is undefined if called on this without the intention of
     * reusing the same instance for other means.
     */
    fun recycle() {
        // EMPTY is shared through its static field, so it must never reach the pool.
        if (this !== EMPTY) {
            pool.release(this)
        }
    }

    /**
     * Apply the values of an [IntArray] to this DocArea.
     *
     * @param array The [IntArray] whose values should match this DocArea's fields.
     */
    fun assign(array: IntArray) {
        // The array needs at least 10 elements, in this order; a shorter one throws
        // ArrayIndexOutOfBoundsException.
        confLevel = array[0]
        type = array[1]
        topLeftX = array[2]
        topLeftY = array[3]
        topRightX = array[4]
        topRightY = array[5]
        bottomLeftX = array[6]
        bottomLeftY = array[7]
        bottomRightX = array[8]
        bottomRightY = array[9]
    }

    /**
     * Compares all ten fields. They are mutable, so an area changed after it is put in a hashed
     * collection can no longer be found there.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocArea) return false

        if (confLevel != other.confLevel) return false
        if (type != other.type) return false
        if (topLeftX != other.topLeftX) return false
        if (topLeftY != other.topLeftY) return false
        if (topRightX != other.topRightX) return false
        if (topRightY != other.topRightY) return false
        if (bottomLeftX != other.bottomLeftX) return false
        if (bottomLeftY != other.bottomLeftY) return false
        if (bottomRightX != other.bottomRightX) return false
        if (bottomRightY != other.bottomRightY) return false

        return true
    }

    /**
     * Uses the same ten fields as equals; multiplying by 31 may overflow, which simply wraps.
     */
    override fun hashCode(): Int {
        var result = confLevel
        result = 31 * result + type
        result = 31 * result + topLeftX
        result = 31 * result + topLeftY
        result = 31 * result + topRightX
        result = 31 * result + topRightY
        result = 31 * result + bottomLeftX
        result = 31 * result + bottomLeftY
        result = 31 * result + bottomRightX
        result = 31 * result + bottomRightY
        return result
    }

    override fun toString(): String {
        // The label reads PageCamQuad, not DocArea.
        return StringBuilder("PageCamQuad(confLevel=")
                .append(confLevel)
                .append(", type=")
                .append(type)
                .append(", topLeftX=")
                .append(topLeftX)
                .append(", topLeftY=")
                .append(topLeftY)
                .append(", topRightX=")
                .append(topRightX)
                .append(", topRightY=")
                .append(topRightY)
                .append(", bottomLeftX=")
                .append(bottomLeftX)
                .append(", bottomLeftY=")
                .append(bottomLeftY)
                .append(", bottomRightX=")
                .append(bottomRightX)
                .append(", bottomRightY=")
                .append(bottomRightY).append(")").toString()
    }
}
