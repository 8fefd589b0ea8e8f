/*
 * Shows a fixed-size dropdown popup under an anchor view, listing the given users beneath a count
 * header. showPortraitPopup inflates the layout and fills the count. It then wires a vertical
 * RecyclerView to a PopupAdapter and shows the window, returning the PopupWindow so the caller can
 * dismiss it. PopupAdapter binds each UserInfo to a row held by ViewNormalHolder. A row shows
 * either a tinted default avatar with a visitor badge or an avatar loaded through Glide.
 */
package com.evernote.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.AwarenessUserType
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.multishotcamera.util.ViewUtil
import com.obnevio.voicenote.R

object PortraitPopupWindowUtil {

    @JvmStatic
    fun showPortraitPopup(context: Context, anchorView: View, list: List<UserInfo>): PopupWindow {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_layout_portrait_detail, null, false)
        // 计算 count
        val portraitCount: TextView = popupView.findViewById<TextView>(R.id.portraitPopupText)!!
        // The count is passed as a string into the format resource, so an empty list shows 0.
        portraitCount.text = context.getString(R.string.note_history_popup_tip, list.size.toString())
        val portraitListView: RecyclerView = popupView.findViewById<RecyclerView>(R.id.portraitPopupRV)!!
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        portraitListView.layoutManager = layoutManager
        val popupAdapter = PopupAdapter(context)
        // setUsers does not notify the adapter. It runs here before the adapter is attached, so
        // the first layout already sees the list.
        popupAdapter.setUsers(list)
        portraitListView.adapter = popupAdapter

        // The size is 220 by 252 dp whatever the list length. The last argument makes the window
        // focusable, so it takes touch and key focus from the activity.
        val popupWindow = PopupWindow(popupView, ViewUtil.dpToPixels(context, 220), ViewUtil.dpToPixels(context, 252), true)

        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        // Places the popup's left edge 199 dp left of the anchor's right edge. If 199 dp converts
        // to 398 px, a 300 px wide anchor gives an offset of -98 px.
        val xOffset = anchorView.width - ViewUtil.dpToPixels(context, 199f)
        val yOffset = ViewUtil.dpToPixels(context, 0f)
        popupWindow.showAsDropDown(anchorView, xOffset, yOffset)
        return popupWindow
    }

    class PopupAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var users: List<UserInfo> = ArrayList()

        /**
         * Replaces the list reference without notifying observers, so it must be called before
         * attaching, or followed by a refresh.
         */
        fun setUsers(users: List<UserInfo>) {
            this.users = users
        }

        override fun getItemCount(): Int = users.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only creates ViewNormalHolder, so this cast holds for every row.
            holder as ViewNormalHolder
            val user = users[position]
            // A null userID selects the visitor look. Clearing Glide first stops a pending load
            // for a recycled row from overwriting the default image.
            if (user.userID == null) {
                com.bumptech.glide.Glide.with(context).clear(holder.avatarView)
                holder.avatarView.setImageResource(R.drawable.ic_profile_default)
                // user.color must be a parseable color string, such as #RRGGBB, or parseColor
                // throws.
                holder.avatarView.setColorFilter(Color.parseColor(user.color))
                holder.visitorView.visibility = View.VISIBLE
            } else {
                // Removes any tint and badge left on a recycled view by a visitor row.
                holder.avatarView.colorFilter = null
                holder.visitorView.visibility = View.GONE
                com.bumptech.glide.Glide.with(context)
                        .load(user.avatarUrl)
                        .placeholder(R.drawable.ic_profile_default)
                        .into(holder.avatarView)
            }
            // The border color is applied to both visitors and signed-in users.
            holder.avatarView.setBorderColor(Color.parseColor(user.color))
            // Anonymous users always get the visitor label, whatever their name. Others show their
            // name, or a fallback string when it is null or empty.
            if (user.userType == AwarenessUserType.ANONYMITY) {
                holder.nameView.text = context.getString(R.string.note_history_popup_item_visitor_name)
            } else {
                if (TextUtils.isEmpty(user.name))
                    holder.nameView.text = context.getString(R.string.note_history_popup_item_yx_name)
                else
                    holder.nameView.text = user.name
            }
            // Setting a listener also makes the row clickable, so taps are consumed and do
            // nothing.
            holder.itemView.setOnClickListener(NoOpClickListener)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_popup_layout_portrait_detail, parent, false)
            return ViewNormalHolder(view)
        }

        class ViewNormalHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Each lookup uses !!, so creating a holder fails at once if the row layout lacks any
             * of these ids.
             */
            val avatarView: CircleImageView = view.findViewById<CircleImageView>(R.id.portraitImg)!!
            val nameView: TextView = view.findViewById<TextView>(R.id.nickName)!!
            val visitorView: ImageView = view.findViewById<ImageView>(R.id.portraitVisitor)!!
        }
    }
}
