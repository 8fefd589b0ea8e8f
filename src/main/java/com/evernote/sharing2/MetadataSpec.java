/*
 * Reads a Thrift struct whose id 0 carries a nested ZoneOffsetSpec and whose ids 1 to 3 carry
 * three further structs, each decoded by delegating to that struct's own read. Field order on the
 * wire does not matter, and the loop ends at the STOP marker. Ids never seen leave their slot
 * null, and the class only reads: it has no write or equality logic.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class MetadataSpec {
    /**
     * Replaced by a fresh ZoneOffsetSpec each time id 0 arrives as STRUCT, so nothing from a
     * previous decode carries into it.
     */
    ZoneOffsetSpec metadata;

    AppFeedbackInfo appFeedbackInfo;
    ContentDecodeException contentDecodeException;
    EdamNotFoundException edamNotFoundException;

    MetadataSpec(NoteStoreClient context) {

    }

    /**
     * Each nested read must consume exactly its own struct, because this loop resumes at the next
     * outer field header right afterwards.
     */
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField schemeField = protocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                return;
            }
            switch (schemeField.id) {
                case 0:
                    if (schemeField.type == TType.STRUCT) {
                        this.metadata = new ZoneOffsetSpec();
                        this.metadata.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (schemeField.type == TType.STRUCT) {
                        this.appFeedbackInfo = new AppFeedbackInfo();
                        this.appFeedbackInfo.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (schemeField.type == TType.STRUCT) {
                        this.contentDecodeException = new ContentDecodeException();
                        this.contentDecodeException.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (schemeField.type == TType.STRUCT) {
                        this.edamNotFoundException = new EdamNotFoundException();
                        this.edamNotFoundException.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                // Unknown ids, such as 4, are skipped whole, including any nested containers,
                // rather than failing the decode.
                default:
                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
            }
        }
    }
}
