/*
 * Full-width popup that lists edit privileges for the given privilegeType. Tapping the empty area
 * closes it through PopupDismissClickListener. Tapping a row goes to PrivilegeItemClickListener,
 * which posts the choice and then closes the popup.
 */
package com.evernote.ui.widget

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.evernote.sharing.profile.ProfileEditPrivilegeAdapter
import com.obnevio.voicenote.R

class PrivilegePopupWindow(mContext: FragmentActivity, private val privilegeType: Int) : PopupWindow(mContext) {

    private lateinit var popupListView: ListView
    private val activity = mContext

    init {
        // 设置弹出窗体的宽
        setWidth(WindowManager.LayoutParams.MATCH_PARENT)
        // 设置弹出窗体的高
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
        // 设置弹出窗体可点击
        isOutsideTouchable = true
        // Being outside-touchable and focusable lets taps outside the popup, or the back key,
        // dismiss it.
        isFocusable = true
        // A background is set because PopupWindow on older platform versions needs one before
        // outside touches dismiss it.
        this.setBackgroundDrawable(ColorDrawable())

        val view =
            LayoutInflater.from(activity)
                .inflate(R.layout.popup_edit_privilege, null, false)
        contentView = view
        // The !! throws if the layout lacks the empty view or the list.
        view.findViewById<View>(R.id.empty)!!.setOnClickListener(PopupDismissClickListener(this))

        popupListView = view.findViewById<ListView>(R.id.popupListView)!!
        popupListView.adapter = ProfileEditPrivilegeAdapter(activity, privilegeType)
        popupListView.onItemClickListener = PrivilegeItemClickListener(this)
    }

}
