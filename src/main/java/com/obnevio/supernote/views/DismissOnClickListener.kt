/*
 * Click listener that dismisses the font style dialog it is given; that dialog uses it for its
 * cancel button.
 */
package com.obnevio.supernote.views

import android.view.View

/**
 * Dismisses [dialog] when clicked.
 */
internal class DismissOnClickListener(private val dialog: FontStyleDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
