/*
 * Holds the optional offer strategy nested within a winback response.
 */
package com.evernote.ui.winback

import androidx.annotation.Keep

@Keep
data class WinbackOfferDiscountInfo(val discountInfo: WinbackOfferBaseStrategy?)
