/*
 * Top-level winback offer payload whose optional result carries the discount info.
 */
package com.evernote.ui.winback

import androidx.annotation.Keep

@Keep
data class WinbackOfferResponse(val result: WinbackOfferDiscountInfo?)
