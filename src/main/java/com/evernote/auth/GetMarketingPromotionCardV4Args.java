/*
 * Serializes a single nested request struct as field 1, the struct type 12, and then ends the
 * enclosing struct with a stop byte. The request is set once in the constructor and is only
 * written, never read back.
 */
package com.evernote.auth;

class GetMarketingPromotionCardV4Args {
    private static final com.evernote.thrift.protocol.TField requestField = new com.evernote.thrift.protocol.TField("request", (byte) 12, (short) 1);
    private static final com.evernote.thrift.protocol.TStruct structDesc = new com.evernote.thrift.protocol.TStruct("getMarketingPromotionCardV4_args");
    private MarketingPromotionCardRequest request;

    public GetMarketingPromotionCardV4Args(MarketingPromotionCardRequest request) {
        this.request = request;
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        // A null request writes no field, so the output holds only the stop byte. Otherwise the
        // nested struct's own write emits its fields. oprot must be a TBinaryProtocol for the
        // final cast.
        if (this.request != null) {
            oprot.writeFieldBegin(requestField);
            this.request.write(oprot);
        }
        // Stop byte ends the struct.
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
