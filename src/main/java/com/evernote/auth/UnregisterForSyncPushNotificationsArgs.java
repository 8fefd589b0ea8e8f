/*
 * Encodes the unregisterForSyncPushNotifications argument struct: authenticationToken as a string
 * with field id 1 when it is non-null, followed by a stop byte.
 */
package com.evernote.auth;

class UnregisterForSyncPushNotificationsArgs {
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("unregisterForSyncPushNotifications_args");
    private static final com.evernote.thrift.protocol.TField FIELD_AUTHENTICATION_TOKEN = new com.evernote.thrift.protocol.TField("authenticationToken", (byte) 11, (short) 1);
    private String authenticationToken;

    public UnregisterForSyncPushNotificationsArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        // A null token writes no field, so only the stop byte is produced.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(FIELD_AUTHENTICATION_TOKEN);
            oprot.writeString(this.authenticationToken);
        }
        // This needs oprot to be a TBinaryProtocol, or the cast throws ClassCastException. The 0
        // byte ends the struct in every case.
        com.evernote.thrift.protocol.TBinaryProtocol protocolWriter = (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
        protocolWriter.writeByte((byte) 0);
    }
}
