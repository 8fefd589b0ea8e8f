/*
 * Shows a paged list of users with one footer row after the data, and the footer shows a loading
 * or no-more message according to hasMore. Callers add pages through addUsers, which sends range
 * notifications, or through appendFollowers, which redraws the whole list, and both update the
 * footer state. Type 1 rows bind an EverHubFollowHolder to the user at that position, and type 2
 * binds the footer holder to hasMore. While the list is empty nothing shows, not even the footer.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.HomePageActivity
import com.evernote.util.CommonUtils
import com.obnevio.discoveryinxiang.model.EverHubFollowUser
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder
import com.obnevio.voicenote.R

class EverHubFollowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private val mData = ArrayList<EverHubFollowUser>()
    /**
     * The JVM name keeps the generated setter from clashing with the setHasMore function below,
     * which has the same signature.
     */
    @set:JvmName("assignHasMore")
    var hasMore: Boolean = true

    fun addUsers(users: List<EverHubFollowUser>, hasMore: Boolean) {
        val wasEmpty = mData.isEmpty()
        mData.addAll(users)
        // New items start at the old size, and when the list goes from empty to non-empty the
        // footer appears as well, so one extra row is announced: 0 items plus 20 users gives 21
        // rows inserted at position 0.
        notifyItemRangeInserted(mData.size - users.size, if (wasEmpty && users.isNotEmpty()) users.size + 1 else users.size)

        this.hasMore = hasMore
        // The footer is the last row, so this redraws it with the new hasMore.
        notifyItemChanged(itemCount - 1)
    }

    /**
     * Returns the live backing list, so changes made through it bypass the adapter's
     * notifications.
     */
    fun getData(): ArrayList<EverHubFollowUser> {
        return mData
    }

    override fun getItemCount(): Int {
        // one extra footer row whenever there is data
        return if (mData.size == 0) 0
        else mData.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // 1: follow user row, 2: footer with loading / no-more text
        return if (mData.size > 0) {
            if (position < mData.size) 1
            else 2
        } else 2
    }

    fun setHasMore(hasMore:Boolean){
        this.hasMore = hasMore
        notifyItemChanged(itemCount -1)
    }

    /**
     * Unlike addUsers, this refreshes the whole list, so the rows and the footer all rebind at
     * once.
     */
    fun appendFollowers(follower: ArrayList<EverHubFollowUser>, hasMore: Boolean) {
        mData.addAll(follower)
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EverHubFollowHolder) {
            // Only user rows reach this branch; the footer sits at position mData.size and takes
            // the other branch.
            holder.bind(mData[position])
        } else if (holder is NoteFeedsBtmDescHolder) {
            holder.bind(hasMore)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ever_hub_follow, parent, false)
            EverHubFollowHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.note_feeds_btm_desc, parent, false)
            NoteFeedsBtmDescHolder(view, R.string.ever_hub_loading, R.string.ever_hub_follow_no_more)
        }
    }


    class EverHubFollowHolder(private val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        fun bind(item: EverHubFollowUser) {
            // Views are looked up on every bind; the name, avatar and button views are asserted
            // non-null, while the description is optional.
            containerView.findViewById<TextView>(R.id.tv_name)!!.text = item.blogUser?.nickname
            containerView.findViewById<TextView>(R.id.tv_desc)?.let {
                it.text = item.blogUser?.introduction
                // The description is hidden when the introduction is null or empty.
                it.visibility = if (it.text?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            containerView.findViewById<ImageView>(R.id.iv_avatar)!!.let {
                // Loads the avatar with a placeholder and with corners rounded by 22dp, converted
                // to pixels.
                Glide.with(it.context)
                    .load(item.blogUser?.avatarUrl)
                    .apply(RequestOptions().placeholder(R.drawable.ic_list_avatar).transform(RoundedCorners(CommonUtils.dpToPx(it.context, 22f))))
                    .into(it)
                it.setOnClickListener(AvatarClickListener(it, item))
            }

            containerView.findViewById<EverHubFollowButton>(R.id.btn_follow)!!.let {
                it.setStateByFollowState(
                    item.isFollowing,
                    item.isFollowed,
                    item.blogUser?.encryptedUserId,
                    item.blogUser?.userId?.toString()
                )
                // The follow button is hidden on the viewer's own row.
                it.visibility = if(item.isViewer ){ View.GONE} else{View.VISIBLE}
            }
        }

        class AvatarClickListener(private val imageView: ImageView, private val user: EverHubFollowUser) : View.OnClickListener {
            override fun onClick(view: View?) {
                // A click does nothing when the item has no blog user.
                user.blogUser?.also {
                    HomePageActivity.startForUser(imageView.context, it.userId)
                }

            }
        }

    }

}
