/*
 * Holds two booleans as a Thrift struct: usesEvernoteMac at field 1 and usesEvernoteWindows at
 * field 2, each with a flag in __isset_vector. The setters and read raise the flags, and write
 * sends only flagged fields. A false that was received or set can therefore be told apart from one
 * that was never given.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** Which of the other apps of the service the user uses. */
public class CrossPromotionInfo implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("CrossPromotionInfo");
    private static final TField USES_EVERNOTE_MAC_FIELD_DESC = new TField("usesEvernoteMac", (byte) 2, (short) 1);
    private static final TField USES_EVERNOTE_WINDOWS_FIELD_DESC = new TField("usesEvernoteWindows", (byte) 2, (short) 2);

    /**
     * Index 0 flags usesEvernoteMac and index 1 flags usesEvernoteWindows.
     */
    private boolean[] __isset_vector = new boolean[2];
    private boolean usesEvernoteMac;
    private boolean usesEvernoteWindows;

    public CrossPromotionInfo() {
    }

    public boolean isUsesEvernoteMac() {
        return this.usesEvernoteMac;
    }

    /**
     * Raises the flag even for false: setUsesEvernoteMac(false) makes write send field 1 as false,
     * whereas a fresh object sends nothing for it.
     */
    public void setUsesEvernoteMac(boolean usesEvernoteMac) {
        this.usesEvernoteMac = usesEvernoteMac;
        setIsSet(0, true);
    }

    public boolean isSetUsesEvernoteMac() {
        return this.__isset_vector[0];
    }

    /**
     * Unflagging keeps the boolean, so isUsesEvernoteMac still returns it while write drops the
     * field.
     */
    public void setUsesEvernoteMacIsSet(boolean value) {
        setIsSet(0, value);
    }

    public boolean isUsesEvernoteWindows() {
        return this.usesEvernoteWindows;
    }

    public void setUsesEvernoteWindows(boolean usesEvernoteWindows) {
        this.usesEvernoteWindows = usesEvernoteWindows;
        setIsSet(1, true);
    }

    public boolean isSetUsesEvernoteWindows() {
        return this.__isset_vector[1];
    }

    public void setUsesEvernoteWindowsIsSet(boolean value) {
        setIsSet(1, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop field that ends the struct.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Type 2 is the Thrift bool; a field 1 of another type is skipped and leaves
                    // usesEvernoteMac and its flag as they were.
                    if (field.type == 2) {
                        this.usesEvernoteMac = iprot.readBool();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.usesEvernoteWindows = iprot.readBool();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Skipping unknown ids lets answers with more fields still be read.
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
        // Example: with only usesEvernoteWindows set to true, the output is field 2 as true, then
        // the stop field.
        if (isSetUsesEvernoteMac()) {
            oprot.writeFieldBegin(USES_EVERNOTE_MAC_FIELD_DESC);
            oprot.writeBool(this.usesEvernoteMac);
            oprot.writeFieldEnd();
        }
        if (isSetUsesEvernoteWindows()) {
            oprot.writeFieldBegin(USES_EVERNOTE_WINDOWS_FIELD_DESC);
            oprot.writeBool(this.usesEvernoteWindows);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
