/*
 * Holds a pair of optional strings, zh as field 1 and en as field 2, and converts them to and from
 * a Thrift struct. A string is present when it is non-null. read assigns only the fields that
 * appear with string type, and write emits only present fields before the STOP byte. equals
 * compares presence first and values second, and hashCode is constant.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;

public class LocalizedString implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("LocalizedString");
    private static final TField ZH_FIELD_DESC = new TField("zh", (byte) 11, (short) 1);
    private static final TField EN_FIELD_DESC = new TField("en", (byte) 11, (short) 2);
    private String en;
    private String zh;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LocalizedString)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        LocalizedString localizedString = (LocalizedString) obj;
        boolean isSetZh = isSetZh();
        boolean isSetZh2 = localizedString.isSetZh();
        // Presence is checked before value, so this.zh.equals is reached only when both sides hold
        // a zh string.
        if ((isSetZh || isSetZh2) && (!isSetZh || !isSetZh2 || !this.zh.equals(localizedString.zh))) {
            return false;
        }
        boolean isSetEn = isSetEn();
        boolean isSetEn2 = localizedString.isSetEn();
        // The same presence rule applies to en, so two empty instances are equal. For example, zh
        // "x" with no en equals zh "x" with no en, but not zh "x" with en "y".
        return !(isSetEn || isSetEn2) || (isSetEn && isSetEn2 && this.en.equals(localizedString.en));
    }

    @Override
    public int hashCode() {
        // A constant hash is consistent with equals, but every instance lands in the same hash
        // bucket.
        return 0;
    }

    public String getEn() {
        return this.en;
    }

    public String getZh() {
        return this.zh;
    }

    public boolean isSetEn() {
        return this.en != null;
    }

    public boolean isSetZh() {
        return this.zh != null;
    }

    /**
     * Reading into an instance that already holds values overwrites only the fields present in the
     * stream, and the other fields keep their old values.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField nextField = tProtocol.readFieldBegin();
            if (nextField.type == (byte) 0) {
                return;
            }
            switch (nextField.id) {
                case 1:
                    // Type 11 is STRING; a zh field of another type is skipped so the following
                    // field is still read correctly.
                    if (nextField.type == (byte) 11) {
                        this.zh = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.type == (byte) 11) {
                        this.en = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setEn(String en) {
        this.en = en;
    }

    /**
     * Only false has an effect: it clears en, so write omits it and equals treats it as absent.
     */
    public void setEnIsSet(boolean value) {
        if (!value) {
            this.en = null;
        }
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public void setZhIsSet(boolean value) {
        if (!value) {
            this.zh = null;
        }
    }

    /**
     * Needs a non-null TBinaryProtocol; fields go out in id order, zh before en, each only when
     * non-null.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (((TBinaryProtocol) tProtocol) == null) {
            throw null;
        }
        if (isSetZh()) {
            tProtocol.writeFieldBegin(ZH_FIELD_DESC);
            tProtocol.writeString(this.zh);
        }
        if (isSetEn()) {
            tProtocol.writeFieldBegin(EN_FIELD_DESC);
            tProtocol.writeString(this.en);
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
