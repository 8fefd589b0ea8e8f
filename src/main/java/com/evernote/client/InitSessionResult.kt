/*
 * Holds a session setup's outcome: session, user, private auth token, error message and extra
 * text.
 */
package com.evernote.client

import com.evernote.account.User

data class InitSessionResult(val session: EvernoteSession?, val user: User?, private val authToken: String?, val errMessage: String?, val extra: String?)
