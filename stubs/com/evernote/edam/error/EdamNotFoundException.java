// Stand-in for the service maker's published API types (not fetched): the error the service
// raises when an object that a call names does not exist, with the name of the argument and the
// value that was not found.
package com.evernote.edam.error;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class EdamNotFoundException extends TException {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("EDAMNotFoundException");
    private static final TField IDENTIFIER_FIELD_DESC = new TField("identifier", TType.STRING, (short) 1);
    private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 2);

    private String identifier;
    private String key;

    public EdamNotFoundException() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isSetIdentifier() {
        return identifier != null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSetKey() {
        return key != null;
    }

    @Override
    public String getMessage() {
        return toString();
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                identifier = iprot.readString();
            } else if (field.id == 2 && field.type == TType.STRING) {
                key = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (identifier != null) {
            oprot.writeFieldBegin(IDENTIFIER_FIELD_DESC);
            oprot.writeString(identifier);
            oprot.writeFieldEnd();
        }
        if (key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(key);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EdamNotFoundException)) {
            return false;
        }
        EdamNotFoundException that = (EdamNotFoundException) o;
        return java.util.Objects.equals(identifier, that.identifier) && java.util.Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(identifier, key);
    }

    @Override
    public String toString() {
        return "EDAMNotFoundException(" + (identifier != null ? "identifier:" + identifier : "")
                + (key != null ? (identifier != null ? ", " : "") + "key:" + key : "") + ")";
    }
}
