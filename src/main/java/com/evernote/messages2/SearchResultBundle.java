/*
 * Decodes a Thrift struct with nested structs at field ids 0 to 3 into note metadata and three
 * error-typed members. Each member stays null unless its id arrives with type 12. The constructor
 * stores nothing, so read is the only member here that assigns them.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TServiceClient;

class SearchResultBundle {
    ContentDecodeException contentDecodeException;
    AppFeedbackInfo appFeedbackInfo;
    EdamNotFoundException edamNotFoundException;
    NoteMetadata noteMetadata;

    // The service argument is not used.
    SearchResultBundle(TServiceClient serviceClient) {}

    /**
     * Reads headers until the stop type 0. Id 0 goes to noteMetadata, 1 to contentDecodeException,
     * 2 to appFeedbackInfo and 3 to edamNotFoundException. A wrong type or any other id is skipped
     * at full nesting depth so the next header is read from the right place. A repeated id
     * overwrites the earlier object.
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
                    this.noteMetadata = new NoteMetadata();
                    this.noteMetadata.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (s == 1) {
                if (b == 12) {
                    this.contentDecodeException = new ContentDecodeException();
                    this.contentDecodeException.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (s == 2) {
                if (b == 12) {
                    this.appFeedbackInfo = new AppFeedbackInfo();
                    this.appFeedbackInfo.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (s != 3) {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            } else if (b == 12) {
                this.edamNotFoundException = new EdamNotFoundException();
                this.edamNotFoundException.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }
}
