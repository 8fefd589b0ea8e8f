/*
 * Encodes the getBootstrapInfo argument struct: locale as a string field with id 1 when it is
 * non-null, then a stop byte.
 */
package com.evernote.auth;

class GetBootstrapInfoArgs {
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getBootstrapInfo_args");
    private static final com.evernote.thrift.protocol.TField FIELD_LOCALE = new com.evernote.thrift.protocol.TField("locale", (byte) 11, (short) 1);
    private String locale;

    public GetBootstrapInfoArgs(String locale) {
        this.locale = locale;
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        if (this.locale != null) {
            oprot.writeFieldBegin(FIELD_LOCALE);
            oprot.writeString(this.locale);
        }
        // oprot must be a TBinaryProtocol, or this cast throws ClassCastException. The 0 byte ends
        // the struct whether or not locale was written.
        com.evernote.thrift.protocol.TBinaryProtocol protocolWriter = (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
        protocolWriter.writeByte((byte) 0);
    }
}
