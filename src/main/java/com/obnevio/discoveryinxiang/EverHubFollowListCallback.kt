/*
 * Handles the follow-list request result: loading is turned off on every outcome, a 200 response
 * with a body is parsed by Gson into EverHubFollowListResponse and passed to the overridable
 * onSuccess(model), and anything else shows the error state.
 */
package com.obnevio.discoveryinxiang

import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import net.melsatia.TextResponseCallback

open class EverHubFollowListCallback(private val activity: EverHubFollowActivity) :
    TextResponseCallback() {
    override fun onSuccess(code: Int, response: String?) {
        EverHubFollowActivity.setLoading(activity, false)
        if (code == 200 && response != null && response.isNotEmpty()) {
            onSuccess(Gson().fromJson(response, EverHubFollowListResponse::class.java))
        } else {
            EverHubFollowActivity.showError(activity)
        }
    }

    override fun onFailure(code: Int, reason: String?) {
        EverHubFollowActivity.setLoading(activity, false)
        EverHubFollowActivity.showError(activity)
    }

    /**
     * Subclasses can override this to handle the parsed list differently.
     */
    open fun onSuccess(model: EverHubFollowListResponse) {
        EverHubFollowActivity.handleFollowList(activity, model)
    }
}
