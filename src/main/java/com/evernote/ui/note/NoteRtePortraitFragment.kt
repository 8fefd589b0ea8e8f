package com.evernote.ui.note

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.UserInfo
import com.evernote.client.AbstractAccount
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator

/**
 * The row of the people who have the note open with the user (the note header shows it): at most
 * four overlapping avatars; newcomers slide in, a leaver fades out, and a tap lists everyone in a
 * popup. A note shown from its history (EXTRA_IS_HISTORY_NOTE) shows nobody.
 */
class NoteRtePortraitFragment : Fragment() {

    /** Told when the device goes online or offline while the row is shown. */
    interface NetworkStateCallback {
        fun onNetworkStateChanged(isAvailable: Boolean)
    }

    lateinit var rvInfos: RecyclerView
    lateinit var portraitAdapter: RtePortraitAdapter
    lateinit var portraitLayoutManager: RtePortraitLayoutManager

    /** Other names of [portraitAdapter] and [portraitLayoutManager]. */
    val adapter: RtePortraitAdapter
        get() = portraitAdapter
    val layoutManager: RtePortraitLayoutManager
        get() = portraitLayoutManager

    /** The list of everyone, while it is shown. */
    var popupWindow: PopupWindow? = null

    val popupAnchor: View
        get() = rvInfos

    /** The note whose people are shown (the note header sets it). */
    var noteGuid: String? = null

    val mActivity: FragmentActivity?
        get() = activity

    val account: AbstractAccount
        get() = AppLocator.accountManager().account

    /** The people shown now, in order. */
    var currentUsers: List<UserInfo> = emptyList()

    /** The id of the editor operation that sent the last change of the people. */
    var lastOperationId: String? = null
        private set

    private val handler = Handler(Looper.getMainLooper())
    private var networkReceiver: BroadcastReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        rvInfos = RecyclerView(context)
        portraitLayoutManager = RtePortraitLayoutManager(context)
        portraitLayoutManager.setCallback(AwarenessListener(this))
        portraitAdapter = RtePortraitAdapter(context)
        portraitAdapter.onItemClickListener = PortraitAvatarClickListener(this)
        portraitAdapter.users = currentUsers.toMutableList()
        rvInfos.layoutManager = portraitLayoutManager
        rvInfos.setChildDrawingOrderCallback(PortraitDrawingOrder)
        rvInfos.adapter = portraitAdapter
        return rvInfos
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listener = NetworkStateListener(this)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                listener.onNetworkStateChanged(!DeviceHelper.isNetworkUnreachable(context))
            }
        }
        requireContext().registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        networkReceiver = receiver
    }

    override fun onDestroyView() {
        networkReceiver?.let { requireContext().unregisterReceiver(it) }
        networkReceiver = null
        handler.removeCallbacksAndMessages(null)
        popupWindow?.dismiss()
        popupWindow = null
        super.onDestroyView()
    }

    /**
     * The people who have the note open now (users without an id are anonymous and told apart by
     * their colour): newcomers are added in front, a single leaver fades out, any other change
     * redraws the row.
     */
    fun updatePortraits(users: MutableList<UserInfo?>?, operationId: String?) {
        lastOperationId = operationId
        val newUsers = if (arguments?.getBoolean("EXTRA_IS_HISTORY_NOTE", false) == true) {
            emptyList()
        } else {
            users?.filterNotNull()?.distinctBy { key(it) } ?: emptyList()
        }
        val oldUsers = currentUsers
        if (view == null) {
            currentUsers = newUsers
            return
        }
        val oldKeys = oldUsers.map { key(it) }.toSet()
        val newKeys = newUsers.map { key(it) }.toSet()
        val added = newUsers.filter { key(it) !in oldKeys }
        val removed = oldUsers.filter { key(it) !in newKeys }
        when {
            removed.isEmpty() && added.isEmpty() -> currentUsers = oldUsers
            removed.isEmpty() -> handler.post(PortraitAddAllRunnable(this, added))
            added.isEmpty() && removed.size == 1 -> {
                portraitAdapter.users = portraitAdapter.users.filter { key(it) in newKeys }.toMutableList()
                handler.post(PortraitInsertRunnable(this, removed, oldUsers, newUsers))
            }
            else -> handler.post(FragmentRefreshRunnable(this, newUsers.toMutableList()))
        }
    }

    /** Shows [users] in place of everyone shown before. */
    fun refreshView(users: MutableList<UserInfo>) {
        portraitAdapter.users = users
        portraitAdapter.notifyDataSetChanged()
        currentUsers = users
    }

    private fun key(user: UserInfo): String? = user.userID ?: user.color
}
