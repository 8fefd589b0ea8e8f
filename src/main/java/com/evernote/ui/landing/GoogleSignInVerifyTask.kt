/*
 * Runs the Google ID token step off the main thread after a successful Google sign-in.
 * doInBackground sets the activity's mGoogleIdResult, either from the sign-in intent or to null
 * depending on a test preference, and returns that same value. onPostExecute then passes it,
 * together with the signed-in account, to the callback on the main thread.
 */
package com.evernote.ui.landing

import android.content.Intent
import android.os.AsyncTask

import com.evernote.AppPrefs
import com.evernote.util.GoogleSignInHelper
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Holds the activity and callback until the task finishes. Both are dereferenced with !!, so
 * callers must pass non-null values for both.
 */
internal class GoogleSignInVerifyTask(activity: LandingActivityV7?, idTokenString: String,
        accountName: Intent, callback: LandingActivityV7.GoogleSignInCallback?, account: GoogleSignInAccount?) : AsyncTask<String?, Void?, String?>() {

    private var activity: LandingActivityV7? = activity
    private var idTokenString: String = idTokenString
    private var intent: Intent = accountName
    private var callback: LandingActivityV7.GoogleSignInCallback? = callback
    private var account: GoogleSignInAccount? = account

    override fun doInBackground(vararg strings: String?): String? {
        var verified = true
        if (AppPrefs.TestPrefs.allowClientSideGoogleOpenidTokenValidation.getValue()) {
            GoogleSignInHelper.getInstance().verifyIdToken(idTokenString)
            verified = false
            LandingActivityV7.LOG.debug("verifyAndPrintString(): idTokenString is verified: false", null)
        }
        if (verified) {
            activity!!.mGoogleIdResult = GoogleSignInHelper.getInstance().getTokensFromIntent(intent)
        } else {
            activity!!.mGoogleIdResult = null
        }
        return activity!!.mGoogleIdResult
    }

    override fun onPostExecute(r: String?) {
        callback!!.onResult(r, account)
    }

}
