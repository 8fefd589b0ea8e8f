/*
 * Maps an AccountPlan to a pricing title string resource by its ordinal, using the titleResIds
 * order.
 */
package com.obnevio.mindmap.permission

import androidx.annotation.StringRes
import com.evernote.android.account.AccountPlan
import com.obnevio.voicenote.R

private val titleResIds = intArrayOf(
    R.string.pricing_basic,
    R.string.pricing_plus,
    R.string.pricing_premium,
    R.string.pricing_pro
)

@StringRes
fun AccountPlan.getTitle(): Int {
    return when (ordinal) {
        0 -> titleResIds[0]
        1 -> titleResIds[1]
        2 -> titleResIds[2]
        // Ordinal 4 takes the fourth title; ordinal 3, and any ordinal above 4, reaches the throw.
        4 -> titleResIds[3]
        else -> throw IllegalArgumentException()
    }
}
