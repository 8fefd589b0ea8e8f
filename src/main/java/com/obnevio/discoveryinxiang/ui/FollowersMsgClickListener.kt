/*
 * Handles a tap on the new-followers message: it opens the EverHubFollowActivity share page from
 * the given activity, then dismisses the snackbar that holds the message.
 */
package com.obnevio.discoveryinxiang.ui

import com.google.android.material.snackbar.Snackbar as HackedSnackbar
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.obnevio.discoveryinxiang.EverHubFollowActivity

class FollowersMsgClickListener (private val activity: FragmentActivity,
                                 private val count: Int,
                                 private val snackbar: HackedSnackbar): View.OnClickListener {

    override fun onClick(view: View?) {
        EverHubFollowActivity.startSharePage(activity, 1, null, null)
        snackbar.dismiss()
    }
}
