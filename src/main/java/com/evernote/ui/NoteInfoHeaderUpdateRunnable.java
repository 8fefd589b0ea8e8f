/*
 * Updates the note info header. It hides the header (visibility 8, GONE) only when the owner has
 * neither single-share role and is not marked visible, and otherwise shows its content; the
 * owner's state is refreshed in both cases.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteListHelper;

class NoteInfoHeaderUpdateRunnable implements Runnable {

    NoteInfoHeaderUpdateRunnable(NoteInfoHeaderView.Holder holder) {
        this.holder = holder;
    }


    final NoteInfoHeaderView.Holder holder;

    @Override
    public void run() {
        boolean shared = this.holder.owner.shareRoles.contains(NoteListHelper.ShareRole.SINGLE_SHARE_RECIPIENT) || this.holder.owner.shareRoles.contains(NoteListHelper.ShareRole.SINGLE_SHARE_OWNER);
        if (!shared && !this.holder.owner.visible) {
            this.holder.owner.setHeaderVisibility(8);
        } else {
            this.holder.owner.showContent();
        }
        this.holder.owner.refreshState();
    }
}
