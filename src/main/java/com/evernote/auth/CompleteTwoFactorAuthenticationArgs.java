/*
 * Serializes the four arguments of completeTwoFactorAuthentication into one struct, in field id
 * order, for sending with the call.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/** Arguments of completeTwoFactorAuthentication, string fields numbered from 1; a null field is left off the wire. */
class CompleteTwoFactorAuthenticationArgs {
    private static final TStruct STRUCT_DESC = new TStruct("completeTwoFactorAuthentication_args");
    /**
     * All four fields use type byte 11, the string code paired with writeString, and ids 1 to 4 in
     * declaration order.
     */
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField ONE_TIME_CODE_FIELD = new TField("oneTimeCode", (byte) 11, (short) 2);
    private static final TField DEVICE_IDENTIFIER_FIELD = new TField("deviceIdentifier", (byte) 11, (short) 3);
    private static final TField DEVICE_DESCRIPTION_FIELD = new TField("deviceDescription", (byte) 11, (short) 4);
    private final String authenticationToken;
    private final String oneTimeCode;
    private final String deviceIdentifier;
    private final String deviceDescription;

    /**
     * Arguments are stored as given, with no checks; any of them may be null.
     */
    CompleteTwoFactorAuthenticationArgs(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) {
        this.authenticationToken = authenticationToken;
        this.oneTimeCode = oneTimeCode;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceDescription = deviceDescription;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Each field is checked on its own, so a null one-time code, for example, drops field 2
        // while fields 1, 3 and 4 still go out.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (this.oneTimeCode != null) {
            oprot.writeFieldBegin(ONE_TIME_CODE_FIELD);
            oprot.writeString(this.oneTimeCode);
            oprot.writeFieldEnd();
        }
        if (this.deviceIdentifier != null) {
            oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD);
            oprot.writeString(this.deviceIdentifier);
            oprot.writeFieldEnd();
        }
        if (this.deviceDescription != null) {
            oprot.writeFieldBegin(DEVICE_DESCRIPTION_FIELD);
            oprot.writeString(this.deviceDescription);
            oprot.writeFieldEnd();
        }
        // The stop marker follows whatever fields were written, so with all four null the struct
        // is empty.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
