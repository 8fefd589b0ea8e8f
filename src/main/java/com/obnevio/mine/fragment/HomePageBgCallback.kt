package com.obnevio.mine.fragment

import net.melsatia.TextResponseCallback
import org.json.JSONObject

/**
 * Answer of the home page request made by the "mine" screen: the user's chosen background is shown,
 * or the default one when there is none or the request fails. An answer after the view is gone is
 * dropped.
 */
class HomePageBgCallback internal constructor(
    private val fragment: MineFragment
) : TextResponseCallback() {

    override fun onSuccess(code: Int, response: String?) {
        val url = try {
            JSONObject(response ?: "").optJSONObject("blogUser")?.optString("backgroundImageUrl")
        } catch (e: Exception) {
            null
        }
        show(url)
    }

    override fun onFailure(code: Int, error: String?) {
        show(null)
    }

    private fun show(url: String?) {
        if (fragment.view != null) {
            fragment.loadBackground(url)
        }
    }
}
