/*
 * Mutable recipient value shown as a BubbleField bubble and passed between components as a
 * Parcelable. It can be built empty, from an explicit provider, name, id and source, or from an
 * Avatar as an EVERNOTE identity. equals and hashCode cover every field except photoId. The parcel
 * form writes the provider by name and encodes a missing server id as -1.
 */
package com.evernote.messaging.recipient;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.evernote.client.AbstractAccount;
import com.evernote.account.ContactType;
import com.evernote.messaging.recipient.sources.ProviderType;
import com.evernote.messaging.recipient.sources.RecipientProvider;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.voicenote.R;

public class RecipientItem implements Parcelable, BubbleField.BubbleItem {

    /**
     * Parceled through getName() and read back with ProviderType.valueOf, so that name must match
     * a ProviderType constant.
     */
    public RecipientProvider provider;

    public String contactId;
    public ContactType source;
    public String name;
    /**
     * Stays 0 unless set; the Avatar constructor sets it only when the avatar has a photo.
     */
    public int photoId;
    public String avatarUrl;
    public String extra;

    public Long serverId;

    @Override
    public void bindAvatar(View view) {
        // Nothing is loaded when there is no URL or the view has no avatar child, so a bubble can
        // show without an avatar.
        if (avatarUrl != null) {
            AvatarImageView avatarView = (AvatarImageView) view.findViewById(R.id.avatar);
            if (avatarView != null) {
                avatarView.loadAvatar(avatarUrl);
            }
        }
    }

    /**
     * Returns the account messaging provider's blocked-contact answer for this id and source;
     * account must be non-null.
     */
    public boolean isInAccount(AbstractAccount account) {
        return account.getMessagingProvider().isContactBlocked(contactId, source);
    }

    public RecipientItem() {
    }

    public RecipientItem(RecipientProvider provider, String name, String contactId, ContactType source) {
        this.provider = provider;
        this.name = name;
        this.contactId = contactId;
        this.source = source;
    }

    public RecipientItem(Avatar avatar) {
        provider = ProviderType.Identities.getProvider();
        source = ContactType.EVERNOTE;
        name = avatar.name;
        if (avatar.hasPhoto) {
            photoId = avatar.id;
        }
        // The id is set as text whether or not the avatar has a photo, while photoId is set only
        // for avatars with a photo.
        contactId = String.valueOf(avatar.id);
        avatarUrl = avatar.photoUrl;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || RecipientItem.class != object.getClass()) return false;

        RecipientItem that = (RecipientItem) object;

        // contactId is dereferenced without a null check, so compared items need a non-null
        // contactId. source is an enum compared by identity.
        if (!contactId.equals(that.contactId)) return false;
        if (source != that.source) return false;
        if (extra != null ? !extra.equals(that.extra) : that.extra != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (avatarUrl != null ? !avatarUrl.equals(that.avatarUrl) : that.avatarUrl != null) return false;
        if (provider != null ? !provider.equals(that.provider) : that.provider != null) return false;
        return serverId != null ? serverId.equals(that.serverId) : that.serverId == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal items hash alike; contactId and source
        // must be non-null here.
        int result = contactId.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        result = 31 * result + (serverId != null ? serverId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, because a Parcel carries no
        // field names.
        dest.writeValue(provider != null ? provider.getName() : null);
        dest.writeValue(name);
        dest.writeValue(contactId);
        // source is written as its int value and must be non-null.
        dest.writeInt(source.getValue());
        dest.writeInt(photoId);
        dest.writeValue(avatarUrl);
        dest.writeValue(extra);
        // -1 marks a missing server id
        if (serverId == null) {
            dest.writeLong(-1);
        } else {
            dest.writeLong(serverId);
        }
    }

    protected RecipientItem(Parcel in) {
        // String's class loader is enough here because every readValue call in this constructor
        // yields a String.
        ClassLoader loader = String.class.getClassLoader();
        // A null provider was written as a null name, and ProviderType.valueOf throws on null, so
        // only items with a provider can be read back.
        provider = ProviderType.valueOf((String) in.readValue(loader)).getProvider();
        name = (String) in.readValue(loader);
        contactId = (String) in.readValue(loader);
        source = ContactType.findByValue((in.readInt()));
        photoId = in.readInt();
        avatarUrl = (String) in.readValue(loader);
        extra = (String) in.readValue(loader);

        Long serverId = in.readLong();
        // Turns the -1 marker back into null; a stored server id of exactly -1 also comes back as
        // null.
        if (serverId == -1) {
            this.serverId = null;
        } else {
            this.serverId = serverId;
        }
    }

    /**
     * Parcelable requires this CREATOR; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<RecipientItem> CREATOR = new Parcelable.Creator<RecipientItem>() {
        @Override
        public RecipientItem createFromParcel(Parcel in) {
            return new RecipientItem(in);
        }

        @Override
        public RecipientItem[] newArray(int size) {
            return new RecipientItem[size];
        }
    };
}
