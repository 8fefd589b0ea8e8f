/*
 * Serialises the arguments of a sendMarketingEmail call: the token as string field 1, and the
 * parameters as struct field 2, whose body MarketingEmailParameters.write produces.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class SendMarketingEmailArgs  {
    private static final TStruct structDesc = new TStruct("sendMarketingEmail_args");

    private static final TField authenticationTokenField = new TField("authenticationToken", (byte) 11, (short) 1);

    private static final TField parametersField = new TField("parameters", (byte) 12, (short) 2);

    public SendMarketingEmailArgs(String authenticationToken, MarketingEmailParameters parameters) {
        this.authenticationToken = authenticationToken;
        // parameters is kept by reference, so changes made to that object before write are what
        // get sent.
        this.parameters = parameters;
    }

    private String authenticationToken;

    private MarketingEmailParameters parameters;

    /**
     * Each argument is written only when non-null, and the stop byte always follows, so a null
     * argument simply leaves out its field.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authenticationTokenField);
            oprot.writeString(this.authenticationToken);
        }
        if (this.parameters != null) {
            oprot.writeFieldBegin(parametersField);
            this.parameters.write(oprot);
        }
        // field stop
        oprot.writeByte((byte) 0);
    }
}
