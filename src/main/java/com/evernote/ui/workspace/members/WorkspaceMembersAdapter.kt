/*
 * Shows one row per workspace member Avatar in a RecyclerView. setViewers swaps the list without
 * notifying and suits the first fill, before the adapter is attached. updateViewers diffs the old
 * list against the new one and sends only the changes. Each row shows the name, the email and a
 * privilege spinner that is always disabled.
 */
package com.evernote.ui.workspace.members

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.AbstractAccount
import com.evernote.workspace2.WorkspacePrivilege
import com.evernote.sharing.PermissionsSpinnerAdapter
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.voicenote.R

class WorkspaceMembersAdapter(private val account: AbstractAccount,
                                    private var viewers: List<Avatar>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Rows match by userId; a matched row is rebound only if the URL, privilege, name or email
     * changed. The old list is captured before this.viewers is replaced, so the callback compares
     * old with new. The new list must already be set when dispatchUpdatesTo runs, because the
     * binds it triggers read this.viewers. Moves are detected, so a reordered member is moved, not
     * removed and inserted.
     */
    fun updateViewers(newViewers: List<Avatar>) {
        val oldViewers = this.viewers
        this.viewers = newViewers
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldViewers.size
            override fun getNewListSize() = newViewers.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldViewers[oldItemPosition].userId == newViewers[newItemPosition].userId
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldViewers[oldItemPosition].userId == newViewers[newItemPosition].userId &&
                        oldViewers[oldItemPosition].avatarUrl == newViewers[newItemPosition].avatarUrl &&
                        oldViewers[oldItemPosition].privilege == newViewers[newItemPosition].privilege &&
                        oldViewers[oldItemPosition].name == newViewers[newItemPosition].name &&
                        oldViewers[oldItemPosition].email == newViewers[newItemPosition].email
            }

        }, true)
        result.dispatchUpdatesTo(this)
    }

    /**
     * No change notification is sent; the fragment calls this only before attaching the adapter to
     * its RecyclerView.
     */
    fun setViewers(newViewers: List<Avatar>) {
        this.viewers = newViewers
    }

    override fun getItemCount(): Int {
        return viewers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only MembersViewHolder.
        val membersHolder = holder as MembersViewHolder
        membersHolder.bind(account, viewers[position], position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sharing_access_row, parent, false)
        return MembersViewHolder(view)
    }

    class MembersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: AvatarImageView
        private val nameText: TextView
        private val emailText: TextView
        private val permissionsSpinner: Spinner
        private val permissionsPending: TextView
        private val horizontalRule: View
        init {
            this.avatar = itemView.findViewById<AvatarImageView>(R.id.avatar)!!
            this.nameText = itemView.findViewById<TextView>(R.id.name)!!
            this.emailText = itemView.findViewById<TextView>(R.id.email)!!
            this.permissionsSpinner = itemView.findViewById<Spinner>(R.id.permissions_spinner)!!
            this.permissionsPending = itemView.findViewById<TextView>(R.id.permissions_pending)!!
            this.horizontalRule = itemView.findViewById<View>(R.id.horizontal_rule)!!
            // Each holder gets its spinner adapter once; later binds only change the selection.
            val adapter = PermissionsSpinnerAdapter(itemView.context, true)
            adapter.bindSpinner(permissionsSpinner)
            permissionsSpinner.adapter = adapter
        }

        fun bind(account: AbstractAccount, viewer: Avatar, position: Int) {
            val context = itemView.context
            avatar.loadAvatar(viewer.avatarUrl)
            val userName = viewer.name
            // The row for the signed-in account's own user gets a different label.
            if (viewer.userId == account.userId) {
                // if this row represents the authenticated user, change text to
                // show that fact
                nameText.text = context.getString(R.string.member_self, userName)
            } else {
                nameText.text = context.getString(R.string.member_other, userName)
            }
            // A null name still goes through the format string, but the row hides the text then.
            nameText.visibility = if (userName != null) View.VISIBLE else View.GONE
            emailText.text = viewer.email
            emailText.visibility = if (viewer.email != null) View.VISIBLE else View.GONE

            val privilege = viewer.privilege
            // Privileges outside READ..EDIT_AND_MANAGE hide the spinner instead of selecting an
            // entry.
            if (privilege >= WorkspacePrivilege.READ.value &&
                    privilege <= WorkspacePrivilege.EDIT_AND_MANAGE.value) {
                permissionsSpinner.visibility = View.VISIBLE
                // Spinner position is privilege minus one, so a value of 1 selects the first
                // entry; the spinner entries must stay in privilege order.
                permissionsSpinner.setSelection(privilege - 1)
            } else {
                permissionsSpinner.visibility = View.GONE
            }
            // Disabled on every bind, so the spinner only displays the privilege.
            permissionsSpinner.isEnabled = false
            permissionsPending.visibility = View.GONE
            // INVISIBLE keeps the first row's rule space while hiding it.
            horizontalRule.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        }
    }
}
