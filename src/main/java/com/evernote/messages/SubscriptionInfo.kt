/*
 * Pairs a period code ("mo" or "yr" from the mapper) with its SKU.
 */
package com.evernote.messages

data class SubscriptionInfo(
    val subscription: String,
    val sku: String
)
