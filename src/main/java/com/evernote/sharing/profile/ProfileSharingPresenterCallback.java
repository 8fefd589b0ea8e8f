/*
 * Builds the recipient for the sharing presenter from one member item. The member is wrapped as an
 * Invitation, converted to a contact identity, and then given the item's extra data.
 */
package com.evernote.sharing.profile;

import com.evernote.messaging.ContactIdentity;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.NoteListHelper;

class ProfileSharingPresenterCallback implements NewSharingPresenter.RecipientProvider {
    final ProfileSharingListFragment.MemberItem listener;

    ProfileSharingPresenterCallback(ProfileSharingListFragment fragment, ProfileSharingListFragment.MemberItem listener) {
        this.listener = listener;
    }

    @Override
    public Object createRecipient() {
        ContactIdentity contact = NoteListHelper.NotebookRecipient.fromRecipient(new ProfileSharingRecipient(this));
        contact.extra = this.listener.getExtra();
        return contact;
    }

    @Override
    public int getType() {
        // Type 0 is reported for every recipient this provider makes.
        return 0;
    }
}
