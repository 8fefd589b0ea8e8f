/*
 * Asks the follow manager for the number of new followers and, through FollowersCountListener,
 * shows a short snackbar only when that number is above zero. The snackbar's own view is made
 * transparent and given no padding, and a custom message layout is inflated into it. Tapping the
 * message is handled by FollowersMsgClickListener.
 */
package com.obnevio.discoveryinxiang.ui

import com.google.android.material.snackbar.Snackbar as HackedSnackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import com.obnevio.discoveryinxiang.follow.EverHubFollowManager
import com.obnevio.voicenote.R

object FollowersSnackbar {

    fun observeFollowersCount(activity: FragmentActivity) {
        EverHubFollowManager.getNewFollowCount(FollowersCountListener(activity))
    }

    private fun showFollowersSnackbar(activity: FragmentActivity?, followersCount: Int) {
        // A null or finishing activity shows nothing.
        activity ?: return
        if (activity.isFinishing) return

        val view = activity.findViewById<View>(android.R.id.content)
        (view as? ViewGroup)?.getChildAt(0)?.let {
            val view = activity.findViewById<View>(android.R.id.content)
            val child = (view as? ViewGroup)?.getChildAt(0)!!
            val snack = HackedSnackbar.make(child, "", HackedSnackbar.LENGTH_SHORT)
            with (snack.view) {
                if (this is ViewGroup) {
                    setBackgroundColor(activity.resources.getColor(R.color.transparent))
                    setPadding(0, 0, 0, 0)
                    // Setting the weights of the stock text and action views to zero stops them
                    // from sharing the row's width with the inflated message.
                    clearLinearWeight(R.id.snackbar_text)
                    clearLinearWeight(R.id.snackbar_action)
                    LayoutInflater.from(ContextThemeWrapper(activity, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light))
                            .inflate(R.layout.ever_hub_followers_up_msg, this, true)?.let {
                                if (it is ViewGroup) {
                                    it.findViewById<TextView>(R.id.tv_follow_msg)?.let {
                                        val msg = activity.getString(R.string.add_followers_msg)
                                        // Counts above 9999 are capped: 12000 shows as "9999+",
                                        // while 42 is formatted as the number itself.
                                        it.text = String.format(msg, when {
                                            followersCount > 9999 -> "9999+"
                                            else -> followersCount
                                        })
                                        it.setOnClickListener(FollowersMsgClickListener(activity, followersCount, snack))
                                    }
                                }
                            }
                }
            }

            snack.show()
        }
    }

    /**
     * Changes only views whose layout params are LinearLayout params, setting the weight to 0 and
     * removing padding. Missing views are left alone.
     */
    private fun ViewGroup.clearLinearWeight(id: Int) {
        this.findViewById<View>(id)?.let { view ->
            view.layoutParams?.let {
                if (it is LinearLayout.LayoutParams) {
                    it.weight = 0f
                    view.setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    private class FollowersCountListener(private val activity: FragmentActivity): (Int) -> Unit {
        override fun invoke(count: Int) {
            if (count > 0) {
                FollowersSnackbar.showFollowersSnackbar(activity, count)
            }
        }
    }
}
