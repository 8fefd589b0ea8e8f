/*
 * Makes a view click act like the back key on the fragment's host activity.
 */
package com.evernote.ui.templates.gallery

import android.view.View

internal class BackPressClickListener internal constructor(
    private val fragment: TemplateGalleryFragment
): View.OnClickListener {

    override fun onClick(v: View?) {
        // Nothing happens when the fragment has no host activity.
        fragment.getHostActivity()?.onBackPressed()
    }
}
