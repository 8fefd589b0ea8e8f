/*
 * Holds the list of bootstrap profiles and moves it to and from a Thrift protocol stream. read
 * replaces the list from the wire, write emits it as field 1 only when it is non-null, and equals
 * and hashCode both look at the list alone, so the two agree.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the bootstrap server answers: the service profiles that the app may use.
 */
public class BootstrapInfo implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("BootstrapInfo");
    /**
     * Type byte 15 is the list code; the elements themselves are written as structs, type byte 12.
     */
    private static final TField PROFILES_FIELD_DESC = new TField("profiles", (byte) 15, (short) 1);

    private List<BootstrapProfile> profiles;

    public BootstrapInfo() {
    }

    public List<BootstrapProfile> getProfiles() {
        return this.profiles;
    }

    /**
     * The list is held by reference, so later changes to the caller's list show in this object.
     */
    public void setProfiles(List<BootstrapProfile> profiles) {
        this.profiles = profiles;
    }

    public boolean isSetProfiles() {
        return this.profiles != null;
    }

    public void setProfilesIsSet(boolean value) {
        if (!value) {
            this.profiles = null;
        }
    }

    /**
     * Creates the list on first use, so adding to an object whose list is null makes it set; after
     * this call isSetProfiles returns true.
     */
    public void addToProfiles(BootstrapProfile elem) {
        if (this.profiles == null) {
            this.profiles = new ArrayList<>();
        }
        this.profiles.add(elem);
    }

    /**
     * Reports 0 both for a null list and for an empty one.
     */
    public int getProfilesSize() {
        return this.profiles == null ? 0 : this.profiles.size();
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 15) {
                        TList list_ = iprot.readListBegin();
                        // The list is presized from the count in the list header, then filled with
                        // that many profiles read in order; any earlier list is replaced.
                        this.profiles = new ArrayList<BootstrapProfile>(list_.size);
                        for (int i_ = 0; i_ < list_.size; ++i_) {
                            BootstrapProfile e_;
                            e_ = new BootstrapProfile();
                            e_.read(iprot);
                            this.profiles.add(e_);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // An empty, non-null list is still written, as a list header with size 0, while a null
        // list leaves field 1 off entirely.
        if (isSetProfiles()) {
            oprot.writeFieldBegin(PROFILES_FIELD_DESC);
            oprot.writeListBegin(new TList((byte) 12, this.profiles.size()));
            for (BootstrapProfile e_ : this.profiles) {
                e_.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BootstrapInfo)) {
            return false;
        }
        BootstrapInfo that = (BootstrapInfo) other;
        // List equality compares element by element in order, so the same profiles in another
        // order are unequal.
        if (!java.util.Objects.equals(this.profiles, that.profiles)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.profiles);
    }

}
