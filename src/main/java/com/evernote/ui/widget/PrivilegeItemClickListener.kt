/*
 * Turns a tap on a privilege list row into an RxBus event, then closes the popup.
 */
package com.evernote.ui.widget

import android.view.View
import android.widget.AdapterView
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import com.obnevio.rxbus.RxBus

class PrivilegeItemClickListener(private val popup: PrivilegePopupWindow) : AdapterView.OnItemClickListener{

    /**
     * The row index maps in reverse order: row 0 posts 2, row 1 posts 1, and row 2 posts 0. Any
     * other row posts nothing, but the popup is still dismissed.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            0 -> RxBus.getDefault().post(FetchSharedEditPrivilege(2))
            1 -> RxBus.getDefault().post(FetchSharedEditPrivilege(1))
            2 -> RxBus.getDefault().post(FetchSharedEditPrivilege(0))
        }
        popup.dismiss()
    }
}
