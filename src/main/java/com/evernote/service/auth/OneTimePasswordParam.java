/*
 * Carries a session id and a code as a Thrift struct with string fields 1 and 2, both required. A
 * field is set exactly when it is non-null, and equals, validate and write all rely on this. read
 * gathers whatever string fields arrive and then validate throws if either is missing. write
 * validates before emitting anything, so neither direction accepts a half-filled object.
 */
package com.evernote.service.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;

public class OneTimePasswordParam implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("OneTimePasswordParam");
    private static final TField FIELD_SESSION_ID = new TField("sessionId", (byte) 11, (short) 1);
    private static final TField FIELD_CODE = new TField("code", (byte) 11, (short) 2);
    /**
     * Declared before sessionId, but on the wire sessionId is field 1 and code is field 2, and
     * write emits them in that id order.
     */
    private String code;
    private String sessionId;

    public OneTimePasswordParam() {
    }

    /**
     * Both fields must match. They match when both are unset or both are set to equal strings. For
     * instance, sessionId "a" with a null code equals another object holding the same values, but
     * not one whose code is "1".
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof OneTimePasswordParam)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        OneTimePasswordParam oneTimePasswordParam = (OneTimePasswordParam) that;
        boolean thisSet = isSetSessionId();
        boolean thatSet = oneTimePasswordParam.isSetSessionId();
        if ((thisSet || thatSet) && !(thisSet && thatSet && this.sessionId.equals(oneTimePasswordParam.sessionId))) {
            return false;
        }
        thisSet = isSetCode();
        thatSet = oneTimePasswordParam.isSetCode();
        // For the final field the method returns true directly on a match and false otherwise.
        if ((!thisSet && !thatSet) || (thisSet && thatSet && this.code.equals(oneTimePasswordParam.code))) {
            return true;
        }
        return false;
    }

    /**
     * A constant hash stays consistent with equals, since equal objects always share it, but every
     * instance lands in one bucket.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Neither argument is checked here. A null one only surfaces when validate runs in read or
     * write.
     */
    public OneTimePasswordParam(String sessionId, String code) {
        this.sessionId = sessionId;
        this.code = code;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isSetSessionId() {
        return this.sessionId != null;
    }

    /**
     * true is a no-op because set means non-null, and false clears the field.
     */
    public void setSessionIdIsSet(boolean value) {
        if (!value) {
            this.sessionId = null;
        }
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSetCode() {
        return this.code != null;
    }

    /**
     * Same rule as for sessionId: only false has an effect, and it nulls code.
     */
    public void setCodeIsSet(boolean value) {
        if (!value) {
            this.code = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // The stop marker exits the loop, so validate checks what was read.
            if (field.type == (byte) 0) {
                break;
            }
            switch (field.id) {
                case (short) 1:
                    // Type 11 is a Thrift string. Another type under id 1 is skipped and sessionId
                    // keeps its previous value.
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.sessionId = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.code = iprot.readString();
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
        // Throws if either field is still null after the struct ends, including when its wire type
        // was wrong and it was skipped.
        validate();
    }

    public void write(TProtocol oprot) throws TException {
        // Validation first ensures both fields are non-null, so both null checks below pass and
        // both fields are written.
        validate();
        if (this.sessionId != null) {
            oprot.writeFieldBegin(FIELD_SESSION_ID);
            oprot.writeString(this.sessionId);
        }
        if (this.code != null) {
            oprot.writeFieldBegin(FIELD_CODE);
            oprot.writeString(this.code);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * sessionId is checked before code, so when both are missing the error names sessionId.
     */
    public void validate() throws TException {
        if (!isSetSessionId()) {
            throw new TProtocolException("Required field 'sessionId' is unset! Struct:" + toString());
        } else if (!isSetCode()) {
            throw new TProtocolException("Required field 'code' is unset! Struct:" + toString());
        }
    }
}
