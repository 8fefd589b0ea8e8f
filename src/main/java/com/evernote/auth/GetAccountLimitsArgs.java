/*
 * Encodes the argument struct for a getAccountLimits call: the serviceLevel enum as its i32 value
 * under field id 1, followed by a stop byte.
 */
package com.evernote.auth;

class GetAccountLimitsArgs {
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("getAccountLimits_args");
    private static final com.evernote.thrift.protocol.TField FIELD_SERVICE_LEVEL = new com.evernote.thrift.protocol.TField("serviceLevel", (byte) 8, (short) 1);
    private com.evernote.account.ServiceLevel serviceLevel;

    public GetAccountLimitsArgs(com.evernote.account.ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        // A null serviceLevel writes no field, so the struct goes out holding only the stop byte.
        if (this.serviceLevel != null) {
            oprot.writeFieldBegin(FIELD_SERVICE_LEVEL);
            oprot.writeI32(this.serviceLevel.getValue());
        }
        // oprot must be a TBinaryProtocol or this cast throws ClassCastException. The raw 0 byte
        // is the field stop that closes the struct.
        com.evernote.thrift.protocol.TBinaryProtocol protocolWriter = (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
        protocolWriter.writeByte((byte) 0);
    }
}
