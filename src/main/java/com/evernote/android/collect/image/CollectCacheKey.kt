/*
 * Keys a cached collect image by its id and mode alone, so keys built from the same pair are equal
 * and hash alike.
 */
package com.evernote.android.collect.image

import com.evernote.android.bitmap.cache.BitmapRequest

/** Cache key for a collect image, identified by its id and display mode. */
class CollectCacheKey(var id: Int, var mode: CollectImageMode) : BitmapRequest() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollectCacheKey) return false

        if (id != other.id) return false
        if (mode != other.mode) return false

        return true
    }

    /**
     * Multiplies id by 31 and adds the mode's hash, so id 2 gives 62 plus that hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + mode.hashCode()
        return result
    }

    override fun toString(): String {
        return "CollectCacheKey(id=" +
                id +
                ", mode=" +
                mode +
                ")"
    }
}
