/*
 * Binds the header of a user's home page: the cover image, avatar, name, introduction, counters,
 * follow button and empty-state hint. The constructor looks up every view, asserting that each one
 * exists, and wires up the toolbar. bindUser then fills in the header, showing edit controls on
 * the viewer's own page and a follow button loaded asynchronously on other pages. Clicks on the
 * registered views go to proxyClickListener, while toolbar back and menu clicks cast that listener
 * to HomePageActivity, so those two actions need it to be one.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.ui.HomePageActivity
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.discoveryinxiang.follow.EverHubFollowManager
import com.obnevio.discoveryinxiang.model.BlogUser
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.pagemanager.ShareBitmapHelper
import com.obnevio.voicenote.R

open class HomePageHeaderHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private val backgroundImage: ImageView
    private val avatarImage: AvatarImageView
    private val nickName: TextView
    private val introduction: TextView
    private val editButton: TextView
    private val openNotesTitle: TextView
    private val emptyStateLogo: ImageView
    private val emptyStateDesc: TextView
    val toolbar: Toolbar
    private val followButton: EverHubFollowButton
    private val focusTitle: TextView
    private val focusNum: TextView
    private val fansTitle: TextView
    private val fansNum: TextView
    private val likeNum: TextView
    private val avatarForeground: ImageView

    /**
     * Receives every click this holder forwards; while it is null, clicks are dropped.
     */
    var proxyClickListener: ProxyClickListener? = null

    init {
        backgroundImage = view.findViewById(R.id.background)!!
        avatarImage = view.findViewById(R.id.user_img)!!
        avatarForeground = view.findViewById(R.id.avatar_foreground)!!
        nickName = view.findViewById(R.id.nick_name)!!
        introduction = view.findViewById(R.id.introduction)!!
        editButton = view.findViewById(R.id.edit)!!
        openNotesTitle = view.findViewById(R.id.open_notes_title)!!
        emptyStateLogo = view.findViewById(R.id.empty_state_logo)!!
        emptyStateDesc = view.findViewById(R.id.empty_state_desc)!!
        toolbar = view.findViewById(R.id.scrollable_toolbar)!!
        followButton = view.findViewById(R.id.btn_follow)!!
        focusTitle = view.findViewById(R.id.tv_focus_title)!!
        focusNum = view.findViewById(R.id.tv_focus_num)!!
        fansTitle = view.findViewById(R.id.tv_fans_title)!!
        fansNum = view.findViewById(R.id.tv_fans_num)!!
        likeNum = view.findViewById(R.id.tv_like_num)!!

        // The logo stays hidden until bindUser decides whether to show it.
        emptyStateLogo.visibility = View.GONE

        toolbar.navigationIcon = Evernote.getAppContext().getDrawable(R.drawable.ic_back_white)
        toolbar.inflateMenu(R.menu.home_page_menu)
        toolbar.setOnClickListener(this)
        // Back finishes the hosting activity, which is reached through proxyClickListener.
        toolbar.setNavigationOnClickListener {
            //返回键点击事件
            if (this@HomePageHeaderHolder.proxyClickListener != null) {
                (this@HomePageHeaderHolder.proxyClickListener as HomePageActivity).finish()
            }
        }
        toolbar.setOnMenuItemClickListener { item ->
            if (this@HomePageHeaderHolder.proxyClickListener != null) {
                (this@HomePageHeaderHolder.proxyClickListener as HomePageActivity).handleMenuItem(item)
            }
            // The menu click is always reported as handled, even when there is no listener.
            true
        }
    }

    fun bindUser(isSelf: Boolean, user: BlogUser, hasPublishNotes: Boolean) {
        // Only on the viewer's own page are the background and the edit button clickable, and
        // there the follow button is hidden.
        if (isSelf) {

            backgroundImage.setOnClickListener(this)

            editButton.visibility = View.VISIBLE
            editButton.setOnClickListener(this)

            followButton.visibility = View.GONE

            introduction.setHint(R.string.home_page_self_introduction_hint)
            emptyStateLogo.setImageResource(R.drawable.publish_notes_logo)
            emptyStateDesc.visibility = View.GONE
        } else {
            editButton.visibility = View.GONE

            introduction.setHint(R.string.home_page_introduction_hint)
            emptyStateLogo.setImageResource(R.drawable.unpublish_notes_logo)
            emptyStateDesc.visibility = View.VISIBLE

            // Follow status is fetched only when an encrypted id exists; without one, the button's
            // visibility is left as it was.
            user.encryptedUserId?.let {
                EverHubFollowManager.getFollowStatus(it) { response ->
                    if (response != null) {
                        followButton.setStateByResponse(
                            response,
                            user.encryptedUserId,
                            user.userId.toString()
                        )

                        followButton.visibility = View.VISIBLE

                        // The fan count changes locally without a reload: when the callback
                        // reports isFollowing as true it drops by one, otherwise it rises by one,
                        // so 10 becomes 9 or 11.
                        followButton.setFollowClickedEvent { isFollowing ->
                            if (isFollowing) {
                                user.followedCounter = user.getFollowedCounter() - 1
                            } else {
                                user.followedCounter = user.getFollowedCounter() + 1
                            }
                            // The with block brings ShareBitmapHelper into scope so that its
                            // setFollowNum extension can be called on fansNum.
                            with(ShareBitmapHelper) { fansNum.setFollowNum(user.followedCounter) }
                        }
                    } else {
                        followButton.visibility = View.GONE
                    }
                }
            }
        }

        focusTitle.setOnClickListener(this)
        focusNum.setOnClickListener(this)
        val followingCounter = user.followingCounter
        // Counts above 99999 show as 99999+ and null shows as 0, so 123456 gives 99999+ and 42
        // gives 42.
        focusNum.text = if (followingCounter != null && followingCounter > 99999) {
            "99999+"
        } else if (followingCounter == null) {
            "0"
        } else {
            followingCounter.toString()
        }
        fansTitle.setOnClickListener(this)
        fansNum.setOnClickListener(this)
        val followedCounter = user.followedCounter
        fansNum.text = if (followedCounter != null && followedCounter > 99999) {
            "99999+"
        } else if (followedCounter == null) {
            "0"
        } else {
            followedCounter.toString()
        }
        // Saves and likes are summed, with a missing liked count taken as zero: 40 saved and a
        // null liked count give 40.
        val likeCount = user.savedCounter + (user.likedCounter ?: 0)
        likeNum.text = if (likeCount > 99999) {
            "99999+"
        } else {
            "$likeCount"
        }

        // This block sets the final empty-state visibility and overrides the description
        // visibility chosen above; the description shows only on another user's page.
        if (hasPublishNotes) {
            emptyStateDesc.visibility = if (isSelf) View.GONE else View.VISIBLE
            emptyStateLogo.visibility = View.VISIBLE
        } else {
            emptyStateDesc.visibility = View.GONE
            emptyStateLogo.visibility = View.GONE
        }

        // An empty nickname leaves the view's existing text, and likewise a null introduction
        // leaves the introduction text unchanged.
        if (!TextUtils.isEmpty(user.nickname)) {
            nickName.text = user.nickname
        }
        user.introduction?.run {
            introduction.text = this
        }
        openNotesTitle.text = itemView.context.getString(R.string.homepage_public_note_title, user.publishCounter)
        Glide.with(avatarImage).load(user.avatarUrl).apply(RequestOptions().placeholder(R.drawable.ic_list_avatar)).into(avatarImage)

        // Without a URL the cover keeps its current image; with one, a failed load falls back to
        // the default background.
        if (!TextUtils.isEmpty(user.backgroundImageUrl)) {
            Glide.with(backgroundImage).load(user.backgroundImageUrl)
                .apply(RequestOptions().placeholder(R.drawable.homepage_default_bg).error(R.drawable.homepage_default_bg))
                .into(backgroundImage)
        }
    }

    /**
     * Handles clicks from the toolbar, the background, the edit button and both counter titles and
     * numbers, as registered above.
     */
    override fun onClick(view: View) {
        proxyClickListener?.onProxyClick(view)
    }

    interface ProxyClickListener {
        fun onProxyClick(view: View)
    }
}
