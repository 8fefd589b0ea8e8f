/*
 * Holds a user's profile and reads and writes it as a Thrift struct with field ids 1 to 7: a
 * 32-bit id, username, email, name, the joined and photoLastUpdated longs, and a photo URL. The
 * three primitive fields track presence in __isset_vector (slot 0 id, slot 1 joined, slot 2
 * photoLastUpdated), while the four strings count as present when non-null. Setters and read raise
 * the matching presence. Write emits only present fields, in id order, and ends with a stop
 * marker, and equals compares each field only as far as presence allows.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * The public profile of a user: names, email, photo and when the user joined.
 */
public class UserProfile implements Serializable {
    /**
     * The struct name is passed to writeStructBegin. Each field descriptor below carries a name, a
     * Thrift type code and an id, which write puts before the value; those ids must match the
     * cases in read.
     */
    private static final TStruct STRUCT_DESC = new TStruct("UserProfile");
    private static final TField ID_FIELD_DESC = new TField("id", (byte) 8, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", (byte) 11, (short) 2);
    private static final TField EMAIL_FIELD_DESC = new TField("email", (byte) 11, (short) 3);
    private static final TField NAME_FIELD_DESC = new TField("name", (byte) 11, (short) 4);
    private static final TField JOINED_FIELD_DESC = new TField("joined", (byte) 10, (short) 5);
    private static final TField PHOTOLASTUPDATED_FIELD_DESC = new TField("photoLastUpdated", (byte) 10, (short) 6);
    private static final TField PHOTOURL_FIELD_DESC = new TField("photoUrl", (byte) 11, (short) 7);

    /**
     * Three slots, one per primitive field. A primitive left at 0 cannot be told apart from an
     * unset one, so these flags decide what write sends and what equals compares.
     */
    private boolean[] __isset_vector = new boolean[3];
    private int id;
    private String username;
    private String email;
    private String name;
    private long joined;
    private long photoLastUpdated;
    private String photoUrl;

    public UserProfile() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
        __isset_vector[0] = true;
    }

    public boolean isSetId() {
        return __isset_vector[0];
    }

    /**
     * Only the flag changes here; the id number stays in place but is ignored by write and equals
     * once the flag is down.
     */
    public void setIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return this.username != null;
    }

    /**
     * Passing true does nothing for a string field; only false has an effect, nulling the username
     * and so making it absent.
     */
    public void setUsernameIsSet(boolean value) {
        if (!value) {
            this.username = null;
        }
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return this.email != null;
    }

    public void setEmailIsSet(boolean value) {
        if (!value) {
            this.email = null;
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public long getJoined() {
        return this.joined;
    }

    public void setJoined(long joined) {
        this.joined = joined;
        __isset_vector[1] = true;
    }

    public boolean isSetJoined() {
        return __isset_vector[1];
    }

    public void setJoinedIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public long getPhotoLastUpdated() {
        return this.photoLastUpdated;
    }

    public void setPhotoLastUpdated(long photoLastUpdated) {
        this.photoLastUpdated = photoLastUpdated;
        __isset_vector[2] = true;
    }

    public boolean isSetPhotoLastUpdated() {
        return __isset_vector[2];
    }

    public void setPhotoLastUpdatedIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSetPhotoUrl() {
        return this.photoUrl != null;
    }

    public void setPhotoUrlIsSet(boolean value) {
        if (!value) {
            this.photoUrl = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Fields may arrive in any order, and any may be missing. Each case checks the type code
        // (8 is i32, 10 is i64, 11 is string) before reading. A mismatched type is skipped, so
        // that field keeps its earlier value and flag.
        while (true) {
            TField field = iprot.readFieldBegin();
            // A field of type 0 is the stop marker, which ends the struct.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        this.id = iprot.readI32();
                        setIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.username = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.email = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 10) {
                        this.joined = iprot.readI64();
                        setJoinedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 10) {
                        this.photoLastUpdated = iprot.readI64();
                        setPhotoLastUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.photoUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids outside 1 to 7 are skipped whole, so data carrying fields this class does
                // not know still reads without error.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // readFieldEnd follows every field, skipped ones included, which keeps the protocol's
            // field framing balanced.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // For example, a profile with only setId(42) and setUsername("x") writes field 1 as i32
        // 42, then field 2 as a string, then the stop marker. Reading that data back raises the id
        // flag, sets the username and leaves every other field absent.
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI32(this.id);
            oprot.writeFieldEnd();
        }
        if (isSetUsername()) {
            oprot.writeFieldBegin(USERNAME_FIELD_DESC);
            oprot.writeString(this.username);
            oprot.writeFieldEnd();
        }
        if (isSetEmail()) {
            oprot.writeFieldBegin(EMAIL_FIELD_DESC);
            oprot.writeString(this.email);
            oprot.writeFieldEnd();
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (isSetJoined()) {
            oprot.writeFieldBegin(JOINED_FIELD_DESC);
            oprot.writeI64(this.joined);
            oprot.writeFieldEnd();
        }
        if (isSetPhotoLastUpdated()) {
            oprot.writeFieldBegin(PHOTOLASTUPDATED_FIELD_DESC);
            oprot.writeI64(this.photoLastUpdated);
            oprot.writeFieldEnd();
        }
        if (isSetPhotoUrl()) {
            oprot.writeFieldBegin(PHOTOURL_FIELD_DESC);
            oprot.writeString(this.photoUrl);
            oprot.writeFieldEnd();
        }
        // The stop marker is what read's loop waits for; without it a reader would keep reading
        // fields past this struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserProfile)) {
            return false;
        }
        UserProfile that = (UserProfile) other;
        // An unset id matches only another unset id, whatever numbers the two hold.
        if (isSetId() != that.isSetId() || (isSetId() && this.id != that.id)) {
            return false;
        }
        if (!java.util.Objects.equals(this.username, that.username)) {
            return false;
        }
        if (!java.util.Objects.equals(this.email, that.email)) {
            return false;
        }
        if (!java.util.Objects.equals(this.name, that.name)) {
            return false;
        }
        if (isSetJoined() != that.isSetJoined() || (isSetJoined() && this.joined != that.joined)) {
            return false;
        }
        if (isSetPhotoLastUpdated() != that.isSetPhotoLastUpdated() || (isSetPhotoLastUpdated() && this.photoLastUpdated != that.photoLastUpdated)) {
            return false;
        }
        if (!java.util.Objects.equals(this.photoUrl, that.photoUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the four strings feed the hash. Profiles that equals treats as equal have equal
        // strings, so they hash alike even though the primitive fields are left out.
        return java.util.Objects.hash(this.username, this.email, this.name, this.photoUrl);
    }

}
