package com.evernote.messages2;

import com.evernote.s0.c;
import com.evernote.s0.g.TField;
import com.evernote.s0.g.TProtocol;
import com.evernote.s0.g.TStruct;
import com.evernote.s0.g.a;

/**
 * Argument struct wrapping a single share-note event request at field 1.
 */
class InsertShareNoteEventLogArgs {
    private static final TStruct STRUCT_DESC = new TStruct("insertShareNoteEventLog_args");
    private static final TField REQUEST_FIELD_DESC = new TField("request", (byte) 12, (short) 1);
    private EventLogShareNoteRequest request;

    public InsertShareNoteEventLogArgs(
            EventLogShareNoteRequest request // ParamCount:1
    ) {
        this.request = request;
    }

    /**
     * When the request is null only the end marker is written.
     */
    public void write(TProtocol oprot) throws c {
        if (oprot == null) throw null;

        if (this.request != null) {
            oprot.writeFieldBegin(REQUEST_FIELD_DESC);
            this.request.write(oprot);
        }

        // end-of-fields marker
        ((a) oprot).r((byte) 0);
    }
}
