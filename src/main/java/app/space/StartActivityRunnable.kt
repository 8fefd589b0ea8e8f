/*
 * Runnable that starts the given intent from the URIBrokerActivity it holds; startSpaceActivity
 * posts it to the main looper so the launch runs on the UI thread.
 */
package app.space

import android.content.Intent
import android.util.Log
import com.evernote.ui.helper.URIBrokerActivity
import logging.core.Logger

internal class StartActivityRunnable(private val outer: URIBrokerActivity,
                                     private val intent: Intent) : Runnable {

    override fun run() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "...starting main and then opening the note")
        }

        outer.startActivity(intent)
    }
}
