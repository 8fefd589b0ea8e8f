/*
 * Holds the editable contents of a scanned contact: a list of typed fields, card-image hashes, an
 * optional profile-image hash and profile-image URLs. It also moves all of these across Android
 * Parcels. The constructor and setFields copy incoming collections, so later changes to the
 * caller's collections do not reach this object, while the getters hand out read-only views of the
 * internal lists. writeToParcel and the Parcel constructor must keep the same order, and both a
 * null field entry and a null profile hash come back as null after a round trip.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ContactNoteData implements Parcelable {

    /**
     * Can hold null entries: addField accepts null, and a parcel restores null entries that were
     * written with a 0 marker.
     */
    private ArrayList<ContactNoteDataField> fields;

    private ArrayList<String> cardImageResourceHashes;

    private String profileImageResourceHash;

    private ArrayList<String> profileImageUrl;

    public ContactNoteData(Collection<ContactNoteDataField> incomingFields, Collection<String> incomingCardImageHashes,
                           String incomingProfileImageHash, List<String> incomingProfileImageUrls) {

        // A null collection becomes an empty list, so add calls and iteration work without a null
        // check.
        if (incomingFields == null) {
            fields = new ArrayList<>();
        } else {
            fields = new ArrayList<>(incomingFields);
        }

        if (incomingCardImageHashes == null) {
            cardImageResourceHashes = new ArrayList<>();
        } else {
            cardImageResourceHashes = new ArrayList<>(incomingCardImageHashes);
        }

        this.profileImageResourceHash = incomingProfileImageHash;

        if (incomingProfileImageUrls == null) {
            profileImageUrl = new ArrayList<>();
        } else {
            profileImageUrl = new ArrayList<>(incomingProfileImageUrls);
        }

    }

    public void addCardImageResourceHash(String cardImageResourceGuid) {
        cardImageResourceHashes.add(cardImageResourceGuid);
    }

    public void addField(ContactNoteDataField field) {
        fields.add(field);
    }

    /**
     * A read-only view over the internal list, not a snapshot: a hash added later through
     * addCardImageResourceHash appears in a list that was already returned.
     */
    public List<String> getCardImageResourceHashes() {
        return Collections.unmodifiableList(cardImageResourceHashes);
    }

    /**
     * Builds a new list on every call holding only the EMAIL fields, in stored order; changing
     * that list does not change this object, although the field objects themselves are shared.
     */
    public Collection<ContactNoteDataField> getEmailFields() {
        ContactNoteDataField.ContactNoteDataFieldType type = ContactNoteDataField.ContactNoteDataFieldType.EMAIL;
        ArrayList<ContactNoteDataField> typeFields = new ArrayList<>();
        for (ContactNoteDataField f : fields) {
            if (f.getType() == type) {
                typeFields.add(f);
            }
        }
        return typeFields;
    }

    public List<ContactNoteDataField> getFields() {
        return Collections.unmodifiableList(fields);
    }

    public String getProfileImageResourceHash() {
        return profileImageResourceHash;
    }

    public List<String> getProfileImageUrl() {
        return Collections.unmodifiableList(profileImageUrl);
    }

    /**
     * Matches by equals, so every stored field equal to a removal is dropped, duplicates included;
     * equality ignores userModified but, for card-scan fields, includes the geometry.
     */
    public void removeFields(Collection<? extends ContactNoteDataField> removals) {
        fields.removeAll(removals);
    }

    /**
     * Stores a copy, so the caller may keep changing its own collection.
     */
    public void setFields(Collection<ContactNoteDataField> incomingFields) {
        fields = new ArrayList<>(incomingFields);
    }

    public void setProfileImageResourceHash(String profileImageResourceHash) {
        this.profileImageResourceHash = profileImageResourceHash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ContactNoteData{ fields:[ ");
        String sep = "";
        for (ContactNoteDataField field : fields) {
            sb.append(sep)
                    .append(field != null ? field.toString() : "null");
            sep = ", ";
        }
        sb.append(" ], ")
                .append("profileImageUrl:")
                .append(profileImageUrl != null ? "\"" + profileImageUrl + "\"" : "null")
                .append(", ")
                .append("profileImageResourceHash:")
                .append(profileImageResourceHash != null ? "\"" + profileImageResourceHash + "\"" : "null")
                .append(", ")
                .append("cardImageResourceHashed:[ ");
        sep = "";
        for (String hash : cardImageResourceHashes) {
            sb.append(sep)
                    .append(hash != null ? "\"" + hash + "\"" : "null");
            sep = ", ";
        }
        return sb.append(" ] }")
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the field count, then for each field a presence byte, followed when it is 1 by
        // writeParcelable; that call records the class, so ContactNoteDataCardScanField entries
        // come back as that subclass.
        final int fieldCount = fields.size();
        dest.writeInt(fieldCount);
        for (int i = 0; i < fieldCount; i++) {
            ContactNoteDataField field = fields.get(i);
            if (field != null) {
                dest.writeByte((byte) 1);
                dest.writeParcelable(field, flags);
            } else {
                dest.writeByte((byte) 0);
            }
        }
        // Writes the card hashes, then the presence-marked profile hash, then the profile URLs;
        // the Parcel constructor reads them in exactly this order.
        dest.writeStringList(cardImageResourceHashes);
        if (profileImageResourceHash == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(profileImageResourceHash);
        }
        dest.writeStringList(profileImageUrl);
    }

    protected ContactNoteData(Parcel in) {
        // Reverses writeToParcel, and the count presizes the list. Example: count 2 with markers 1
        // and 0 yields one field followed by a null entry.
        int length = in.readInt();
        fields = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            if (in.readByte() == 1) {  // not null
                final ContactNoteDataField field = in.readParcelable(ContactNoteDataField.class.getClassLoader());
                fields.add(field);
            } else {
                fields.add(null);
            }
        }
        cardImageResourceHashes = in.createStringArrayList();
        // With a 0 marker nothing more is read and the hash stays null.
        if (in.readByte() == 1) {  // not null
            profileImageResourceHash = in.readString();
        }
        profileImageUrl = in.createStringArrayList();
    }

    public static final Creator<ContactNoteData> CREATOR = new Creator<ContactNoteData>() {
        @Override
        public ContactNoteData createFromParcel(Parcel source) {
            return new ContactNoteData(source);
        }

        @Override
        public ContactNoteData[] newArray(int size) {
            return new ContactNoteData[size];
        }
    };

}
