package com.evernote.ui.note

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.avatar.AvatarImageView

/**
 * The row of the people who have the note open with the user (the note header shows it): each is
 * their avatar, or the initial of their name on their colour. A note shown from its history
 * (EXTRA_IS_HISTORY_NOTE) shows nobody.
 */
class NoteRtePortraitFragment : Fragment() {

    private var row: LinearLayout? = null

    /** The people shown now, in order. */
    var currentUsers: List<UserInfo> = emptyList()

    /** The id of the editor operation that sent the last change of the people. */
    var lastOperationId: String? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        row = layout
        show(currentUsers)
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        row = null
    }

    /** The people who have the note open now (users without an id are anonymous). */
    fun updatePortraits(users: MutableList<UserInfo?>?, operationId: String?) {
        lastOperationId = operationId
        currentUsers = if (arguments?.getBoolean("EXTRA_IS_HISTORY_NOTE", false) == true) {
            emptyList()
        } else {
            users?.filterNotNull()?.distinctBy { it.userID ?: it.color } ?: emptyList()
        }
        show(currentUsers)
    }

    private fun show(users: List<UserInfo>) {
        val layout = row ?: return
        layout.removeAllViews()
        val density = layout.resources.displayMetrics.density
        val size = (27 * density).toInt()
        for (user in users) {
            val view: View = if (!user.avatarUrl.isNullOrEmpty()) {
                AvatarImageView(layout.context).apply { setAvatarUrl(user.avatarUrl) }
            } else {
                TextView(layout.context).apply {
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    text = user.name?.trim()?.take(1)?.uppercase() ?: ""
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(parseColor(user.color))
                    }
                }
            }
            view.contentDescription = user.name
            layout.addView(view, LinearLayout.LayoutParams(size, size).apply { marginStart = (4 * density).toInt() })
        }
        layout.visibility = if (users.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun parseColor(color: String?): Int = try {
        Color.parseColor(color)
    } catch (e: Exception) {
        Color.GRAY
    }
}
