/*
 * Presents a shared member as an Invitation by reading its name and privilege from the member item
 * held by the callback.
 */
package com.evernote.sharing.profile;

import com.evernote.account.Privilege;
import com.evernote.edam.sharing.Invitation;

class ProfileSharingRecipient extends Invitation {
    final ProfileSharingPresenterCallback callback;

    ProfileSharingRecipient(ProfileSharingPresenterCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getDisplayName() {
        return callback.listener.member.getDisplayName();
    }

    @Override
    public Privilege getPrivilege() {
        return Privilege.findByValue(callback.listener.member.getPrivilege());
    }

    @Override
    public long getRecipientIdentityId() {
        // The identity id is fixed at 0L for every such recipient.
        return 0L;
    }
}
