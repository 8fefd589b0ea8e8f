/*
 * Holds one profile's name and settings and moves them to and from a Thrift protocol stream; read
 * fills the fields found on the wire, and write emits only the non-null ones, name before
 * settings.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A service profile that the bootstrap offers: its name and the settings of its service.
 */
public class BootstrapProfile implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("BootstrapProfile");
    private static final TField NAME_FIELD_DESC = new TField("name", (byte) 11, (short) 1);
    /**
     * Type byte 12 marks a nested struct, whose bytes ProfileSettingsInfo writes itself.
     */
    private static final TField SETTINGS_FIELD_DESC = new TField("settings", (byte) 12, (short) 2);

    private String name;
    private ProfileSettingsInfo settings;

    public BootstrapProfile() {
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

    /**
     * Passing true does nothing; only false clears the name, because presence here is just a
     * non-null value.
     */
    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public ProfileSettingsInfo getSettings() {
        return this.settings;
    }

    public void setSettings(ProfileSettingsInfo settings) {
        this.settings = settings;
    }

    public boolean isSetSettings() {
        return this.settings != null;
    }

    public void setSettingsIsSet(boolean value) {
        if (!value) {
            this.settings = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields absent from the stream keep their previous values, since nothing is cleared
        // before the loop.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A name sent under any other type is skipped, leaving the name as it was
                    // before this read.
                    if (field.type == 11) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        // A fresh settings object is made for each read and then fills itself from
                        // the same stream, consuming the nested struct up to its own stop marker.
                        this.settings = new ProfileSettingsInfo();
                        this.settings.read(iprot);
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
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        // Null settings leave field 2 off, so a profile with only a name writes field 1 and the
        // stop marker.
        if (isSetSettings()) {
            oprot.writeFieldBegin(SETTINGS_FIELD_DESC);
            this.settings.write(oprot);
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
        if (!(other instanceof BootstrapProfile)) {
            return false;
        }
        BootstrapProfile that = (BootstrapProfile) other;
        // Null-safe comparison: two profiles with null names and equal settings are equal.
        if (!java.util.Objects.equals(this.name, that.name)) {
            return false;
        }
        if (!java.util.Objects.equals(this.settings, that.settings)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return java.util.Objects.hash(this.name, this.settings);
    }

}
