/*
 * Shows a follow button whose label, text color, icon and background come from a follow state
 * numbered 1 to 4. That state is set from two booleans or from a follow-status response. The
 * constructor inflates the layout and sends label clicks to FollowButtonClickListener. The
 * companion's onFollowClick hides the label, shows a spinner, records a tracking event and asks
 * EverHubFollowManager to follow or unfollow, handing a FollowStatusResponseHandler the button;
 * resetLoadingState reverses the label and spinner swap. The companion's extension functions also
 * expose the button's private ids and click callback.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import com.obnevio.discoveryinxiang.follow.EverHubFollowManager
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.pagemanager.EverHubShareTracker
import com.obnevio.voicenote.R

@Suppress("MemberVisibilityCanBePrivate", "unused")
class EverHubFollowButton : FrameLayout {
    private lateinit var tvFollow: TextView
    private lateinit var progressLoading: ProgressBar
    private lateinit var frameContainer: FrameLayout
    /**
     * When this is null, onFollowClick returns at once; otherwise it is the id sent to
     * EverHubFollowManager.
     */
    private var encryptedUserId: String? = null
    private var userId: String? = null

    private var followClickedEvent: ((Boolean) -> Unit)? = null

    /**
     * Current state, using the numbering of computeFollowState; it starts at 1, where neither side
     * follows.
     */
    private var followState = 1

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.btn_ever_hub_follow, this, true)
        tvFollow = findViewById(R.id.tv_follow)!!
        progressLoading = findViewById(R.id.progress_loading)!!
        frameContainer = findViewById(R.id.fr_follow)!!
        tvFollow.setOnClickListener(FollowButtonClickListener(this))
    }

    /**
     * A null state falls to the else branch of selectByState and gives the followed background;
     * onFollowClick relies on this while loading.
     */
    private fun updateBackground(followState: Int?) {
        val drawableResId = followState.selectByState(R.drawable.bg_ever_hub_followed, R.drawable.bg_ever_hub_follow)
        frameContainer.setBackgroundResource(drawableResId)
    }

    private fun setFollowState(@IntRange(from = 1L, to = 4L) followState: Int) {
        this.followState = followState

        tvFollow.setFollowTextStyleByState(followState)
        updateBackground(followState)
    }

    fun setStateByFollowState(isFollowing: Boolean, isFollowed: Boolean, encryptedUserId: String?, userId: String?) {
        this.encryptedUserId = encryptedUserId
        this.userId = userId
        setFollowState(computeFollowState(isFollowing, isFollowed))
    }

    fun setStateByResponse(followStatus: EverHubGetFollowStatusResponse?, encryptedUserId: String?, userId: String?) {
        this.encryptedUserId = encryptedUserId
        this.userId = userId
        // With no response the ids are still stored and the current state is reapplied, so text
        // and background are redrawn unchanged.
        if (followStatus == null) {
            setFollowState(followState)
        } else {
            setStateByFollowState(followStatus.isFollowing, followStatus.isFollowed, encryptedUserId, userId)
        }
    }

    fun setFollowClickedEvent(event: ((Boolean) -> Unit)?) {
        this.followClickedEvent = event
    }

    companion object FollowButtonHelper {
        internal fun EverHubFollowButton.resetLoadingState() {
            tvFollow.visibility = View.VISIBLE
            progressLoading.visibility = View.GONE
        }

        fun EverHubFollowButton.onFollowClick() {
            // Without an encrypted id there is nothing to send, so no spinner or tracking happens.
            if (this.encryptedUserId == null) return
            updateBackground(null)
            // INVISIBLE rather than GONE keeps the label's space in the layout while the spinner
            // shows.
            tvFollow.visibility = View.INVISIBLE
            progressLoading.visibility = View.VISIBLE

            // States 2 and 4 mean this user already follows the other, so the click unfollows; the
            // same flag goes to followUser and to the handler.
            val isFollowing = followState == 2 || followState == 4
            EverHubShareTracker.trackShitangSocial(if (isFollowing) "click_button_unfollow" else "click_button_follow", null, this.userId)

            EverHubFollowManager.followUser(encryptedUserId!!, isFollowing, true, FollowStatusResponseHandler(isFollowing, this))
        }

        /**
         * The spinner's visibility is the loading flag; no separate field is kept.
         */
        fun EverHubFollowButton.isLoading(): Boolean {
            return progressLoading.visibility == View.VISIBLE
        }

        // 1: none, 2: following, 3: followed by the other user, 4: both
        fun computeFollowState(isFollowing: Boolean?, isFollowed: Boolean?): Int {
            // Null counts as false on both inputs, so isFollowing true with isFollowed null gives
            // 2, and null with true gives 3.
            return if (isFollowing == true) {
                when (isFollowed == true) {
                    true -> 4
                    else -> 2
                }
            } else {
                when (isFollowed == true) {
                    true -> 3
                    else -> 1
                }
            }
        }

        /**
         * States 1 and 3, where the user does not follow, pick notFollowingResId; 2, 4, null and
         * any other value pick defaultResId.
         */
        fun Int?.selectByState(defaultResId: Int, notFollowingResId: Int): Int {
            return when (this) {
                1 -> notFollowingResId
                3 -> notFollowingResId
                else -> defaultResId
            }
        }

        fun TextView.setFollowTextStyleByState(followState: Int) {
            // Any state outside 1 to 4 gets the same label as state 1.
            val textResId = when (followState) {
                1 -> R.string.follow_none
                3 -> R.string.follow_back
                2 -> R.string.followed
                4 -> R.string.follow_both
                else -> R.string.follow_none
            }

            this.text = resources.getString(textResId)
            this.setTextColor(
                    ContextCompat.getColor(context, when (followState) {
                        // Only the states where the user follows use the follow color for text.
                        2, 4 -> R.color.ever_hub_follow_color
                        else -> R.color.yxcommon_day_ffffff
                    }))
            // The follow icon shows only in the not-following states; 0 clears any icon left from
            // an earlier state.
            this.setCompoundDrawablesWithIntrinsicBounds(when (followState) {
                1, 3 -> R.drawable.ic_ever_hub_follow
                else -> 0
            }, 0, 0, 0)
        }

        /**
         * These getters are companion members, so they can read the button's private fields.
         */
        fun EverHubFollowButton.getFollowClickedEvent(): ((Boolean) -> Unit)? {
            return this.followClickedEvent
        }

        fun EverHubFollowButton.getEncryptedUserId(): String? {
            return this.encryptedUserId
        }

        fun EverHubFollowButton.getUserId(): String? {
            return this.userId
        }
    }


}
