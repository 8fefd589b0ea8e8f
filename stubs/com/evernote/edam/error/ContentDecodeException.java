// Stand-in for the service maker's published API types (not fetched): the error the service
// raises when it fails on its side, with its code, message and, when rate limited, the seconds
// to wait.
package com.evernote.edam.error;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ContentDecodeException extends TException {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("EDAMSystemException");
    private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 2);
    private static final TField RATE_LIMIT_DURATION_FIELD_DESC = new TField("rateLimitDuration", TType.I32, (short) 3);

    private EdamErrorCode errorCode;
    private String message;
    private int rateLimitDuration;
    private boolean rateLimitDurationIsSet;

    public ContentDecodeException() {
    }

    public ContentDecodeException(EdamErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public EdamErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(EdamErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSetErrorCode() {
        return errorCode != null;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return message != null;
    }

    public int getRateLimitDuration() {
        return rateLimitDuration;
    }

    public void setRateLimitDuration(int rateLimitDuration) {
        this.rateLimitDuration = rateLimitDuration;
        rateLimitDurationIsSet = true;
    }

    public boolean isSetRateLimitDuration() {
        return rateLimitDurationIsSet;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.I32) {
                errorCode = EdamErrorCode.findByValue(iprot.readI32());
            } else if (field.id == 2 && field.type == TType.STRING) {
                message = iprot.readString();
            } else if (field.id == 3 && field.type == TType.I32) {
                setRateLimitDuration(iprot.readI32());
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        validate();
    }

    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldBegin(ERROR_CODE_FIELD_DESC);
        oprot.writeI32(errorCode.getValue());
        oprot.writeFieldEnd();
        if (message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(message);
            oprot.writeFieldEnd();
        }
        if (rateLimitDurationIsSet) {
            oprot.writeFieldBegin(RATE_LIMIT_DURATION_FIELD_DESC);
            oprot.writeI32(rateLimitDuration);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /** The error code is required. */
    public void validate() throws TException {
        if (errorCode == null) {
            throw new TProtocolException("Required field 'errorCode' is unset! Struct:" + toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContentDecodeException)) {
            return false;
        }
        ContentDecodeException that = (ContentDecodeException) o;
        return errorCode == that.errorCode && java.util.Objects.equals(message, that.message)
                && rateLimitDurationIsSet == that.rateLimitDurationIsSet && rateLimitDuration == that.rateLimitDuration;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(errorCode, message, rateLimitDuration);
    }

    @Override
    public String toString() {
        return "EDAMSystemException(errorCode:" + errorCode + (message != null ? ", message:" + message : "")
                + (rateLimitDurationIsSet ? ", rateLimitDuration:" + rateLimitDuration : "") + ")";
    }
}
