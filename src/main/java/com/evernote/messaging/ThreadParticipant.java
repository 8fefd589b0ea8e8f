/*
 * Mutable record of one thread participant, tied to an account. toRecipient builds a Contact from
 * the participant's type, id, photo URL and name, then wraps it in a ContactIdentity carrying the
 * active flag and timestamp.
 */
package com.evernote.messaging;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.account.Contact;
import com.evernote.account.ContactType;

public class ThreadParticipant {
    public final AbstractAccount account;
    public boolean active;
    public String id;
    /**
     * Holds a ContactType value, mapped back with ContactType.findByValue.
     */
    public int type;
    public String name;
    public String photoUrl;
    public int userId;
    public boolean hidden;
    public long timestamp;

    public ThreadParticipant(@NonNull AbstractAccount account) {
        this.account = account;
    }

    public String getDisplayName(final AbstractAccount account) {
        if (TextUtils.isEmpty(photoUrl)) {
            MessageThreadInfoSource.UserIdentifier uId = new MessageThreadInfoSource.UserIdentifier();
            uId.id = id;
            uId.serviceType = ContactType.findByValue(type);
            photoUrl = account.getMessagingProvider().getUserNameFromSpec(uId);
        }
        return photoUrl;
    }

    public ContactIdentity toRecipient() {
        Contact c = new Contact();
        c.setType(ContactType.findByValue(type));
        c.setId(id);
        c.setPhotoUrl(photoUrl);
        ContactIdentity ci = new ContactIdentity(c);
        // Only a positive user id is copied; zero or negative leaves the identity's own default.
        if (userId > 0) {
            ci.userId = userId;
        }
        // An empty name is not set on the contact.
        if (!TextUtils.isEmpty(name)) {
            c.setName(name);
        }
        ci.active = active;
        ci.timestamp = timestamp;
        return ci;
    }

}
