/*
 * Holds one pushed frame with two optional nested structs and converts it to and from a Thrift
 * struct. Each part counts as present when it is non-null. read creates and fills whichever part
 * arrives as a struct, and write emits each present part nested under its id. Nothing here stops
 * both parts from being set at once, so a reader should check each isSet method.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A frame the service pushes over a real-time connection: the answer to its authentication, or a
 * message notification.
 */
public class RealTimeNotification implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("RealTimeNotification");
    /**
     * Both fields use type code 12, a nested struct that each value object reads and writes
     * itself.
     */
    private static final TField AUTHENTICATION_RESULT_FIELD_DESC = new TField("authenticationResult", (byte) 12, (short) 1);
    private static final TField MESSAGE_NOTIFICATION_FIELD_DESC = new TField("messageNotification", (byte) 12, (short) 2);

    private AuthenticationResult authenticationResult;
    private MessageNotification messageNotification;

    public RealTimeNotification() {
    }

    public AuthenticationResult getAuthenticationResult() {
        return this.authenticationResult;
    }

    public void setAuthenticationResult(AuthenticationResult authenticationResult) {
        this.authenticationResult = authenticationResult;
    }

    public boolean isSetAuthenticationResult() {
        return this.authenticationResult != null;
    }

    /**
     * Passing true is a no-op, because a part is present only while it holds an object.
     */
    public void setAuthenticationResultIsSet(boolean value) {
        if (!value) {
            this.authenticationResult = null;
        }
    }

    public MessageNotification getMessageNotification() {
        return this.messageNotification;
    }

    public void setMessageNotification(MessageNotification messageNotification) {
        this.messageNotification = messageNotification;
    }

    public boolean isSetMessageNotification() {
        return this.messageNotification != null;
    }

    public void setMessageNotificationIsSet(boolean value) {
        if (!value) {
            this.messageNotification = null;
        }
    }

    /**
     * Reads until the stop marker and skips any field with an unknown id or a non-struct type.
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
                    if (field.type == 12) {
                        // A new object is made for each occurrence, so a repeated field replaces
                        // the earlier value instead of merging into it.
                        this.authenticationResult = new AuthenticationResult();
                        this.authenticationResult.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        this.messageNotification = new MessageNotification();
                        this.messageNotification.read(iprot);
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

    /**
     * Writes the authentication result before the message notification, skipping each one that is
     * null.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetAuthenticationResult()) {
            oprot.writeFieldBegin(AUTHENTICATION_RESULT_FIELD_DESC);
            this.authenticationResult.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetMessageNotification()) {
            oprot.writeFieldBegin(MESSAGE_NOTIFICATION_FIELD_DESC);
            this.messageNotification.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
