/*
 * Carries the six inputs of an ENEX import call and writes them as Thrift fields with ids 1 to 6.
 * The first three fields are strings: token, ENEX URL and notebook GUID. The last three are
 * booleans for tags, created and updated. Strings go out only when non-null, the flags on every
 * call, and a zero byte ends the field list.
 */
package com.evernote.messages2;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.TException;

class ImportNotesFromEnexArgs {
    private static final TStruct STRUCT_DESC = new TStruct("importNotesFromEnex_args");
    private static final TField AUTHENTICATION_TOKEN_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField ENEX_URL_DESC = new TField("enexUrl", (byte) 11, (short) 2);
    private static final TField NOTEBOOK_GUID_DESC = new TField("notebookGuid", (byte) 11, (short) 3);
    private String authenticationToken;
    private boolean importNoteCreated;
    private String enexUrl;
    private boolean importNoteTags;
    private String notebookGuid;
    private boolean importNoteUpdated;
    /**
     * Type 2 is Thrift's boolean; ids 4 to 6 follow the order of the constructor's flag
     * parameters, not the order the fields are declared in.
     */
    private static final TField IMPORT_NOTE_TAGS_DESC = new TField("importNoteTags", (byte) 2, (short) 4);
    private static final TField IMPORT_NOTE_CREATED_DESC = new TField("importNoteCreated", (byte) 2, (short) 5);
    private static final TField IMPORT_NOTE_UPDATED_DESC = new TField("importNoteUpdated", (byte) 2, (short) 6);

    public ImportNotesFromEnexArgs(
            String authenticationToken, String enexUrl, String notebookGuid, boolean importNoteTags, boolean importNoteCreated, boolean importNoteUpdated // ParamCount:6
    ) {
        this.authenticationToken = authenticationToken;
        this.enexUrl = enexUrl;
        this.notebookGuid = notebookGuid;
        this.importNoteTags = importNoteTags;
        this.importNoteCreated = importNoteCreated;
        this.importNoteUpdated = importNoteUpdated;
    }

    public void write(TProtocol oprot) throws TException {
        // A null protocol ends here in a NullPointerException, since throw null throws one.
        if (oprot == null) throw null;

        // Each string is optional on the wire: null skips both its header and value, so a reader
        // sees the field as absent rather than empty.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
            oprot.writeString(this.authenticationToken);
        }


        if (this.enexUrl != null) {
            oprot.writeFieldBegin(ENEX_URL_DESC);
            oprot.writeString(this.enexUrl);
        }


        if (this.notebookGuid != null) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_DESC);
            oprot.writeString(this.notebookGuid);
        }


        // Each flag's value is written by hand as one byte, 1 for true and 0 for false, which
        // needs oprot to be a TBinaryProtocol; any other protocol fails the cast with a
        // ClassCastException. For example importNoteTags=true emits the field header and then the
        // byte 1.
        oprot.writeFieldBegin(IMPORT_NOTE_TAGS_DESC);
        ((TBinaryProtocol) oprot).writeByte((byte) (importNoteTags ? 1 : 0));

        oprot.writeFieldBegin(IMPORT_NOTE_CREATED_DESC);
        ((TBinaryProtocol) oprot).writeByte((byte) (importNoteCreated ? 1 : 0));

        oprot.writeFieldBegin(IMPORT_NOTE_UPDATED_DESC);
        ((TBinaryProtocol) oprot).writeByte((byte) (importNoteUpdated ? 1 : 0));

        // end-of-fields marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
