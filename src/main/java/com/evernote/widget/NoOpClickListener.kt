package com.evernote.widget

import android.view.View

/**
 * OnClickListener that does nothing.
 */
internal object NoOpClickListener : View.OnClickListener {
    /**
     * Shared stateless instance that consumes clicks so nothing else handles them.
     */
    override fun onClick(v: View?) {
        // Do nothing
    }
}
