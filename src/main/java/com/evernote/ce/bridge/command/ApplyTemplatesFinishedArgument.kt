/*
 * Carries the outcome of applying templates: a success flag plus the error details.
 */
package com.evernote.ce.bridge.command

data class ApplyTemplatesFinishedArgument(
        val success: Boolean,
        val error: ApplyTemplatesFinishedErrorInfo
)
