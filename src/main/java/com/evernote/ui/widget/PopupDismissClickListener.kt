/*
 * Closes the given privilege popup when the clicked view is tapped.
 */
package com.evernote.ui.widget

import android.view.View

class PopupDismissClickListener(private val popup: PrivilegePopupWindow) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.dismiss()
    }
}
