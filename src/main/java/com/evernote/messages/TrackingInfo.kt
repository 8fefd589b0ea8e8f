/*
 * Click-tracking flags for the CTA and close button; both default to false.
 */
package com.evernote.messages

data class TrackingInfo(
    val trackCtaClick: Boolean = false,
    val trackCloseButtonClick: Boolean = false
)
