/*
 * Each entry of userInfos is bound to a fixed 27 dp AvatarImageView: a coloured oval is set as the
 * background first, any picture URL is loaded over it, and the click listener records the position
 * the row had when it was bound.
 */
package com.evernote.ui.note.noteversion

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
 * The editors of one note version, one round avatar each: the user's picture once known, else a
 * dot of the colour the version list gave them. A tap goes to [itemListener] with the position.
 */
class ItemHistoryPortraitAdapter(private val context: Context) : RecyclerView.Adapter<ItemHistoryPortraitAdapter.ViewHolder>() {

    /**
     * Assigning this field does not redraw anything by itself; the rows change only after the
     * adapter is notified.
     */
    var userInfos: List<UserInfo> = emptyList()

    var itemListener: HistoryListAdapter.ItemClickListener? = null

    override fun getItemCount() = userInfos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val size = DeviceHelper.dpToPixels(27f)
        val view = AvatarImageView(context)
        view.layoutParams = RecyclerView.LayoutParams(size, size)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val userInfo = userInfos[position]
        val dot = GradientDrawable()
        dot.shape = GradientDrawable.OVAL
        // A missing or unparsable colour string makes parseColor throw, and the catch turns that
        // into a gray dot instead of a failed bind.
        dot.setColor(try {
            Color.parseColor(userInfo.color)
        } catch (e: Exception) {
            Color.GRAY
        })
        holder.avatar.background = dot
        // A recycled holder may still show another editor's picture, so it is cleared before the
        // URL check; with no URL, only the dot remains.
        holder.avatar.setImageDrawable(null)
        if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
            holder.avatar.setAvatarUrl(userInfo.avatarUrl)
        }
        holder.avatar.contentDescription = userInfo.name
        // The position is captured at bind time, so a tap reports the index the row had when it
        // was last bound.
        holder.avatar.setOnClickListener(PortraitItemClickListener(this, position))
    }

    class ViewHolder(val avatar: AvatarImageView) : RecyclerView.ViewHolder(avatar)
}
