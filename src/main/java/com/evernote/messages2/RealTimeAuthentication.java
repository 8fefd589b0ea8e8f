/*
 * Holds the token that authenticates a real-time connection and converts it to and from a
 * one-field Thrift struct. The token counts as set when it is non-null: read fills it, write sends
 * it only then, and equals and hashCode compare only the token.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.Objects;

/** The first frame of a real-time connection: the token that authenticates it. */
public class RealTimeAuthentication implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("RealTimeAuthentication");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);

    private String authenticationToken;

    public RealTimeAuthentication() {
    }

    public String getAuthenticationToken() {
        return this.authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public boolean isSetAuthenticationToken() {
        return this.authenticationToken != null;
    }

    /**
     * Passing true does nothing, because only a non-null token makes the field set.
     */
    public void setAuthenticationTokenIsSet(boolean value) {
        if (!value) {
            this.authenticationToken = null;
        }
    }

    /**
     * Reads until the stop marker. A token sent with a non-string type, like any other id, is
     * skipped, so the field keeps its earlier value.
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
                    if (field.type == 11) {
                        this.authenticationToken = iprot.readString();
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
        // A null token is omitted, so the frame carries only the stop field.
        if (isSetAuthenticationToken()) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Two instances are equal when their tokens are equal, two nulls included. Because the check
     * uses instanceof, a subclass instance can compare equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealTimeAuthentication)) {
            return false;
        }
        RealTimeAuthentication that = (RealTimeAuthentication) other;
        if (!Objects.equals(this.authenticationToken, that.authenticationToken)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This agrees with equals because it hashes only the token, and Objects.hash accepts a
        // null token.
        return Objects.hash(this.authenticationToken);
    }
}
