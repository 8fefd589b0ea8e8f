/*
 * Passes a click on the follow button to its follow action, ignoring any click while the button is
 * still loading.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.View
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton.FollowButtonHelper.isLoading
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton.FollowButtonHelper.onFollowClick

class FollowButtonClickListener(private val button: EverHubFollowButton): View.OnClickListener {

    override fun onClick(view: View?) {
        if (!button.isLoading()) {
            button.onFollowClick()
        }
    }
}
