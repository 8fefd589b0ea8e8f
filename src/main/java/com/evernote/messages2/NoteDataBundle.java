/*
 * Decodes a Thrift struct whose fields 0 to 3 each carry a nested struct, filling one member per
 * id. The four package-visible members stay null unless read finds their field with the expected
 * type.
 */
package com.evernote.messages2;

import com.evernote.account.Note;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TServiceClient;

class NoteDataBundle {
    Note note;
    ContentDecodeException resourceList;
    AppFeedbackInfo resourceMetadata;
    EdamNotFoundException resourceUpdate;

    // The service argument is not used.
    NoteDataBundle(TServiceClient serviceClient) {}

    /**
     * Loops over field headers until the stop type 0. Each known id is decoded only when its type
     * is 12, a struct; any other type or unknown id is skipped so the next header is read from the
     * right place. A repeated id replaces the earlier object.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == 0) {
                return;
            }
            short s = field.id;
            if (s == 0) {
                if (b == 12) {
                    this.note = new Note();
                    this.note.read(iprot);
                } else {
                    // Integer.MAX_VALUE as the depth limit lets skip descend through nested values
                    // of any depth.
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (s == 1) {
                if (b == 12) {
                    this.resourceList = new ContentDecodeException();
                    this.resourceList.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (s == 2) {
                if (b == 12) {
                    this.resourceMetadata = new AppFeedbackInfo();
                    this.resourceMetadata.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (s != 3) {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            } else if (b == 12) {
                this.resourceUpdate = new EdamNotFoundException();
                this.resourceUpdate.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }
}
