/*
 * Wraps one EventLogShareNoteRequest and writes it as struct field 1, handing its body to the
 * request's own write, then ends with a zero stop byte.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;

class InsertShareNoteEventLogArgs {
    private static final TStruct STRUCT_DESC = new TStruct("insertShareNoteEventLog_args");
    private static final TField REQUEST_FIELD_DESC = new TField("request", (byte) 12, (short) 1);
    private EventLogShareNoteRequest request;

    public InsertShareNoteEventLogArgs(
            EventLogShareNoteRequest request // ParamCount:1
    ) {
        this.request = request;
    }

    public void write(TProtocol oprot) throws TException {
        // A null protocol ends here in a NullPointerException.
        if (oprot == null) throw null;

        // With a null request only the stop byte is written, which gives an empty argument struct.
        if (this.request != null) {
            oprot.writeFieldBegin(REQUEST_FIELD_DESC);
            this.request.write(oprot);
        }

        // end-of-fields marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
