/*
 * Encodes the arguments of a getYXBootstrapInfo call as getYXBootstrapInfo_args, with the locale
 * as string field 1. The locale is set once at construction and left off the wire when null, so
 * only the stop marker follows the struct header.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/** Arguments of getYXBootstrapInfo, string fields numbered from 1; a null field is left off the wire. */
class GetYXBootstrapInfoArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getYXBootstrapInfo_args");
    private static final TField LOCALE_FIELD = new TField("locale", (byte) 11, (short) 1);
    private final String locale;

    GetYXBootstrapInfoArgs(String locale) {
        this.locale = locale;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.locale != null) {
            oprot.writeFieldBegin(LOCALE_FIELD);
            oprot.writeString(this.locale);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
