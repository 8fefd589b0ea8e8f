/*
 * Applies a fetched follow status to the follow screen: it computes a state from the two follow
 * flags, restyles the invite text and background from that state, and tells the activity whether
 * to treat it as following. The progress indicator is hidden whether or not a status arrived.
 */
package com.obnevio.discoveryinxiang

import android.widget.FrameLayout
import android.widget.TextView
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton.FollowButtonHelper.selectByState
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton.FollowButtonHelper.setFollowTextStyleByState
import com.obnevio.voicenote.R

internal class EverHubFollowStatusCallback(private val activity: EverHubFollowActivity) :
    Function1<EverHubGetFollowStatusResponse?, Unit> {

    override fun invoke(followStatusResponse: EverHubGetFollowStatusResponse?) {
        if (followStatusResponse != null) {
            val newFollowState = EverHubFollowButton.computeFollowState(
                    followStatusResponse.isFollowing,
                followStatusResponse.isFollowed
            )
            val ivInvite = activity.findViewById<TextView>(R.id.tv_invite)
            if (ivInvite != null) {
                ivInvite.setFollowTextStyleByState(newFollowState)
            }
            // fr_invite must exist in the layout, since the non-null assertion throws otherwise; a
            // missing tv_invite is just skipped.
            activity.findViewById<FrameLayout>(R.id.fr_invite)!!.setBackgroundResource(newFollowState.selectByState(
                R.drawable.ic_bg_ever_hub_default,
                R.drawable.ic_bg_ever_hub_invite
            ))
            // Only states 2 and 4 set the activity's following flag to true.
            val shouldHighlight = newFollowState == 2 || newFollowState == 4
            EverHubFollowActivity.setFollowing(this.activity, shouldHighlight)
        }

        EverHubFollowActivity.setProgressVisible(this.activity, false)
    }
}
