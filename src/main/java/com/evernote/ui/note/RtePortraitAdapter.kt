/*
 * Turns the users list into fixed-size avatar rows. onCreateViewHolder makes one AvatarImageView
 * per holder and attaches its click listener once. onBindViewHolder restyles that view from
 * users[position] each time it is bound. The users list and networkAvailable are read only at bind
 * time, and neither setNetworkAvailable nor the users setter notifies the adapter. A change
 * therefore shows only on rows bound after it, unless the caller notifies the adapter.
 */
package com.evernote.ui.note

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DeviceHelper

/**
 * The people who have the note open with the user, one round avatar each (their picture once
 * known, else a dot of their colour); offline they are shown dimmed. A tap goes to
 * [onItemClickListener] with the position.
 */
class RtePortraitAdapter(private val context: Context) : RecyclerView.Adapter<RtePortraitAdapter.ViewNormalHolder>() {

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    var users: MutableList<UserInfo> = mutableListOf()

    /** The same list as [users]. */
    val items: MutableList<UserInfo>
        get() = users

    var onItemClickListener: ItemClickListener? = null

    private var networkAvailable = true

    fun setNetworkAvailable(available: Boolean) {
        networkAvailable = available
    }

    override fun getItemCount() = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewNormalHolder {
        // The same pixel size is used for width and height, so each avatar is square.
        val size = DeviceHelper.dpToPixels(27f)
        val view = AvatarImageView(context)
        view.layoutParams = RecyclerView.LayoutParams(size, size)
        val holder = ViewNormalHolder(view)
        view.setOnClickListener(NormalHolderClickListener(this, holder))
        return holder
    }

    override fun onBindViewHolder(holder: ViewNormalHolder, position: Int) {
        val user = users[position]
        val dot = GradientDrawable()
        dot.shape = GradientDrawable.OVAL
        // A null, empty or malformed colour string makes parseColor throw, and the dot falls back
        // to gray.
        dot.setColor(try {
            Color.parseColor(user.color)
        } catch (e: Exception) {
            Color.GRAY
        })
        holder.avatar.background = dot
        // Cleared first because holders are recycled: a user without avatarUrl would otherwise
        // keep the previous user's picture.
        holder.avatar.setImageDrawable(null)
        if (!TextUtils.isEmpty(user.avatarUrl)) {
            holder.avatar.setAvatarUrl(user.avatarUrl)
        }
        holder.avatar.contentDescription = user.name
        holder.avatar.alpha = if (networkAvailable) 1f else 0.4f
    }

    class ViewNormalHolder(val avatar: AvatarImageView) : RecyclerView.ViewHolder(avatar)
}
