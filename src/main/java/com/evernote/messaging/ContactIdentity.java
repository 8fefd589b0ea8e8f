package com.evernote.messaging;

import com.evernote.account.Contact;

/**
 * A person taking part in a message thread or a share: their contact (name, type, id, photo) and,
 * once the service knows them, their identity id and user id. An identity that was deactivated no
 * longer receives messages; inAccount tells that the person is in the sender's business, and extra
 * carries the id that the screen which picked them gave.
 */
public class ContactIdentity {
    public Contact contact;
    public long identityId;
    public int userId;
    public boolean deactivated;
    public boolean active;
    public long timestamp;
    public boolean inAccount;
    public String extra;

    public ContactIdentity(Contact contact) {
        this.contact = contact;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactIdentity)) {
            return false;
        }
        ContactIdentity other = (ContactIdentity) o;
        return identityId == other.identityId && userId == other.userId
                && (contact == null ? other.contact == null : contact.equals(other.contact));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Long.hashCode(identityId) + userId) + (contact == null ? 0 : contact.hashCode());
    }
}
