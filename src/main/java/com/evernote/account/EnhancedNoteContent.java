package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocolUtil;

import java.io.Serializable;

/**
 * What the note store returns for an EnhancedNoteContentSpec ({@link PathSampler}): the note's
 * guid (id 1), its ENML content when asked for (id 2) and its real-time-editing document (id 3).
 */
public class EnhancedNoteContent implements Serializable {
    private String guid;
    private String content;
    private byte[] rteContent;

    public String getGuid() {
        return this.guid;
    }

    public String getContent() {
        return this.content;
    }

    /** The note's real-time-editing document, or null when none came back. */
    public byte[] getRteContent() {
        return this.rteContent;
    }

    /** Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped. */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 11) {
                this.guid = iprot.readString();
            } else if (field.id == 2 && field.type == 11) {
                this.content = iprot.readString();
            } else if (field.id == 3 && field.type == 11) {
                this.rteContent = iprot.readBinary();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
