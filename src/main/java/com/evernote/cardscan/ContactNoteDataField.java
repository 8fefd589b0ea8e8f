/*
 * A single typed contact value with its source, label, text and a flag for manual editing, plus
 * the two enums that name field types and sources. Equality and hashing cover type, source, label
 * and value but not the edited flag. All of it can be written to and read from a Parcel: each
 * nullable item is preceded by a 1/0 presence byte, and the enums travel as their ordinal.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ContactNoteDataField implements Parcelable {

    private ContactNoteDataFieldType type;
    private ContactNoteDataFieldSourceType sourceType;

    private String label;
    private String value;

    /**
     * Starts false; MagicCardscanEditFragment.commitEdits sets it to true when a row's text
     * differs from the stored value.
     */
    private boolean userModified;

    public ContactNoteDataField(@NonNull ContactNoteDataFieldType type, ContactNoteDataFieldSourceType sourceType,
                                String label, String value) {
        this.type = type;
        this.sourceType = sourceType;
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public ContactNoteDataFieldSourceType getSourceType() {
        return sourceType;
    }

    public ContactNoteDataFieldType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean getUserModified() {
        return userModified;
    }

    /**
     * Compares label and value with null safety: two nulls match, but a null and a string do not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactNoteDataField)) return false;

        ContactNoteDataField that = (ContactNoteDataField) o;

        if (type != that.type) return false;
        if (sourceType != that.sourceType) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;

    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUserModified(boolean userModified) {
        this.userModified = userModified;
    }

    public void setValue(String value) {

        this.value = value;
    }

    /**
     * Combines the same four members as equals, using 0 for nulls and the 31-multiplier pattern,
     * so equal fields give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (sourceType != null ? sourceType.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("ContactNoteDataField{ ")
                .append("type:")
                .append(type != null ? type.name() : null)
                .append(", ")
                .append("label:")
                .append(label != null ? "\"" + label + "\"" : "null")
                .append(", ")
                .append("value:\"")
                .append(value)
                .append("\"")
                .append(", ")
                .append("source:\"")
                .append(sourceType)
                .append("\"")
                .append(", ")
                .append("userModified:\"")
                .append(userModified)
                .append("\"")
                .append(" }")
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four presence-marked items in the order type, source, label, value, then userModified
     * as a bare byte. Example: a field without a label writes 1+type, 1+source, 0, 1+value, then
     * the flag. Subclasses append their own data after this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(type, flags);
        }
        if (sourceType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(sourceType, flags);
        }
        if (label == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(label);
        }
        if (value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(value);
        }
        dest.writeByte((byte) (userModified ? 1 : 0));
    }

    /**
     * Reverses writeToParcel: an item whose marker is 0 stays null, and any flag byte other than 1
     * reads as false.
     */
    protected ContactNoteDataField(Parcel in) {
        if (in.readByte() == 1) {  // not null
            type = in.readParcelable(ContactNoteDataFieldType.class.getClassLoader());
        }
        if (in.readByte() == 1) {  // not null
            sourceType = in.readParcelable(ContactNoteDataFieldSourceType.class.getClassLoader());
        }
        if (in.readByte() == 1) {  // not null
            label = in.readString();
        }
        if (in.readByte() == 1) {  // not null
            value = in.readString();
        }
        userModified = (in.readByte() == 1);
    }

    public static final Creator<ContactNoteDataField> CREATOR = new Creator<ContactNoteDataField>() {
        @Override
        public ContactNoteDataField createFromParcel(Parcel source) {
            return new ContactNoteDataField(source);
        }

        @Override
        public ContactNoteDataField[] newArray(int size) {
            return new ContactNoteDataField[size];
        }
    };

    /**
     * Parcelled by ordinal only, so the position of each constant is part of the parcel format;
     * inserting or reordering constants changes what an existing parcel decodes to.
     */
    public enum ContactNoteDataFieldType implements Parcelable {

        NAME,
        EMAIL,
        PHONE,
        FAX,
        MOBILE,
        TITLE,
        COMPANY,
        URL,
        WEB,
        ADDRESS,
        TWITTER,
        PICTURE_URL,
        WEIBO,
        LINKEDIN,
        FACEBOOK,
        NOTE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Creator<ContactNoteDataFieldType> CREATOR = new Creator<ContactNoteDataFieldType>() {
            @Override
            public ContactNoteDataFieldType createFromParcel(Parcel source) {
                // Indexes values() with the stored ordinal; with 16 constants, a number outside
                // 0..15 throws ArrayIndexOutOfBoundsException.
                return values()[source.readInt()];
            }

            @Override
            public ContactNoteDataFieldType[] newArray(int size) {
                return new ContactNoteDataFieldType[size];
            }
        };
    }

    /**
     * Uses the same ordinal encoding as the field-type enum; createFromParcel accepts only
     * ordinals 0..4.
     */
    public enum ContactNoteDataFieldSourceType implements Parcelable {

        UNKNOWN_SOURCE,
        BUSINESS_CARD,
        ADDRESS_BOOK,
        SNS_LINKEDIN,
        SNS_FACEBOOK;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Creator<ContactNoteDataFieldSourceType> CREATOR = new Creator<ContactNoteDataFieldSourceType>() {
            @Override
            public ContactNoteDataFieldSourceType createFromParcel(Parcel source) {
                return values()[source.readInt()];
            }

            @Override
            public ContactNoteDataFieldSourceType[] newArray(int size) {
                return new ContactNoteDataFieldSourceType[size];
            }
        };
    }

}
