/*
 * Passes the clicked view to the given listener. A click with a null view is ignored.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.View

class ScrollShareClickListener(private val shareView: ScrollShareView, bottom: Int, private val bottomMargin: Int, private val listener: (View) -> Unit): View.OnClickListener {

    override fun onClick(view: View?) {
        view?.let {
            listener(it)
        }
    }
}
