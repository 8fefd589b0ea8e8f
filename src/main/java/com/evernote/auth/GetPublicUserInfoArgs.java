/*
 * Serializes the single username argument as string field 1, and omits it when it is null, before
 * writing the struct's stop byte.
 */
package com.evernote.auth;

class GetPublicUserInfoArgs {
    private static final com.evernote.thrift.protocol.TStruct structDesc = new com.evernote.thrift.protocol.TStruct("getPublicUserInfo_args");
    private static final com.evernote.thrift.protocol.TField usernameField = new com.evernote.thrift.protocol.TField("username", (byte) 11, (short) 1);
    private String username;

    public GetPublicUserInfoArgs(String username) {
        this.username = username;
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        // A null username produces only the stop byte. The cast below requires oprot to be a
        // TBinaryProtocol.
        if (this.username != null) {
            oprot.writeFieldBegin(usernameField);
            oprot.writeString(this.username);
        }
        // Stop byte ends the struct.
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
