package com.evernote.messaging;

import com.evernote.account.Contact;

import java.io.Serializable;

/**
 * A person that messages go to or come from: the contact (its type and id name the person), the
 * identity's row id and the user id when the person has an account here.
 */
public class ContactIdentity implements Serializable {
    public final Contact contact;
    public long identityId;
    public int userId;
    public boolean deactivated;
    public boolean active;
    public long timestamp;

    public ContactIdentity(Contact contact) {
        this.contact = contact;
    }

    /** Two identities are the same person when their contacts have the same type and id. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactIdentity)) {
            return false;
        }
        Contact other = ((ContactIdentity) o).contact;
        if (contact == null || other == null) {
            return contact == other;
        }
        return contact.getType() == other.getType()
                && (contact.getId() == null ? other.getId() == null : contact.getId().equalsIgnoreCase(other.getId()));
    }

    @Override
    public int hashCode() {
        if (contact == null) {
            return 0;
        }
        int type = contact.getType() == null ? 0 : contact.getType().hashCode();
        return 31 * type + (contact.getId() == null ? 0 : contact.getId().toLowerCase().hashCode());
    }
}
