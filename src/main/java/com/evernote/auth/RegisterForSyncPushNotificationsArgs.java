/*
 * Encodes the argument struct for a call that takes an authentication token as string field 1 and
 * PushNotificationCredentials as struct field 2. Both values are fixed at construction. write
 * emits each non-null field in id order and ends with a STOP byte.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class RegisterForSyncPushNotificationsArgs {
    private static final TStruct STRUCT_DESC = new TStruct("registerForSyncPushNotifications_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField CREDENTIALS_FIELD_DESC = new TField("credentials", (byte) 12, (short) 2);
    private String authenticationToken;
    private PushNotificationCredentials credentials;

    public RegisterForSyncPushNotificationsArgs(String authenticationToken, PushNotificationCredentials pushNotificationCredentials) {
        this.authenticationToken = authenticationToken;
        this.credentials = pushNotificationCredentials;
    }

    /**
     * Needs a non-null TBinaryProtocol; a null cast target makes throw null raise
     * NullPointerException before anything is written.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (((TBinaryProtocol) tProtocol) == null) {
            throw null;
        }
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.authenticationToken);
        }
        // Only the field header is written here, and PushNotificationCredentials.write produces
        // the nested struct's bytes right after it.
        if (this.credentials != null) {
            tProtocol.writeFieldBegin(CREDENTIALS_FIELD_DESC);
            this.credentials.write(tProtocol);
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
