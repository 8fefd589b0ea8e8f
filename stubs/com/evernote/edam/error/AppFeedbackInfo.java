// Stand-in for the service maker's published API types (not fetched): the error the service
// raises for a bad request by the user, with its code and the parameter at fault.
package com.evernote.edam.error;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class AppFeedbackInfo extends TException {
    private static final long serialVersionUID = 1L;
    private static final TStruct STRUCT_DESC = new TStruct("EDAMUserException");
    private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
    private static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short) 2);

    private EdamErrorCode errorCode;
    private String parameter;

    public AppFeedbackInfo() {
    }

    public AppFeedbackInfo(EdamErrorCode errorCode) {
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

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public boolean isSetParameter() {
        return parameter != null;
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
            if (field.id == 1 && field.type == TType.I32) {
                errorCode = EdamErrorCode.findByValue(iprot.readI32());
            } else if (field.id == 2 && field.type == TType.STRING) {
                parameter = iprot.readString();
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
        if (parameter != null) {
            oprot.writeFieldBegin(PARAMETER_FIELD_DESC);
            oprot.writeString(parameter);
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
        if (!(o instanceof AppFeedbackInfo)) {
            return false;
        }
        AppFeedbackInfo that = (AppFeedbackInfo) o;
        return errorCode == that.errorCode && java.util.Objects.equals(parameter, that.parameter);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(errorCode, parameter);
    }

    @Override
    public String toString() {
        return "EDAMUserException(errorCode:" + errorCode + (parameter != null ? ", parameter:" + parameter : "") + ")";
    }
}
