/*
 * Callback that is handed the HomeActivity instance.
 */
package com.evernote.ui

interface HomeActivityListener {
    fun onHomeActivity(homeActivity: HomeActivity)
}
