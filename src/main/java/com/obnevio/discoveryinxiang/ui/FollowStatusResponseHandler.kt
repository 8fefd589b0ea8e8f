/*
 * Handles a follow-status reply for one button: it clears the loading state, redraws the button
 * from the response and user ids, and then reports the click.
 */
package com.obnevio.discoveryinxiang.ui

import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton.FollowButtonHelper.getEncryptedUserId
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton.FollowButtonHelper.getFollowClickedEvent
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton.FollowButtonHelper.getUserId
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton.FollowButtonHelper.resetLoadingState

class FollowStatusResponseHandler(private val isDoUnFollowed: Boolean,
                                  private val button: EverHubFollowButton): (EverHubGetFollowStatusResponse?) -> Unit {
    override fun invoke(response: EverHubGetFollowStatusResponse?) {
        button.resetLoadingState()
        button.setStateByResponse(response, button.getEncryptedUserId(), button.getUserId())
        // The follow-clicked event fires only when a response arrived. A null response still
        // clears loading and is still passed to setStateByResponse.
        response?.let {
            button.getFollowClickedEvent()?.invoke(isDoUnFollowed)
        }
    }
}
