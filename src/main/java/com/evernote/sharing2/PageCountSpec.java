/*
 * Decodes a Thrift struct holding an int under id 0 plus three nested structs under ids 1 to 3. An
 * int cannot be null, so a one-entry flag array records whether id 0 was actually read, and
 * isSetCount exposes it. The other fields follow the same match-or-skip loop as the struct readers
 * beside it.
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

class PageCountSpec {
    /**
     * Defaults to 0, so read it only together with isSetCount.
     */
    int count;

    AppFeedbackInfo appFeedbackInfo;
    ContentDecodeException contentDecodeException;
    EdamNotFoundException edamNotFoundException;

    /**
     * Index 0 tracks count; it is never reset, so a second read keeps it true even if that stream
     * omits id 0.
     */
    private boolean[] issetBits = new boolean[1];

    PageCountSpec(NoteStoreClient context) {

    }

    /**
     * Tells a decoded zero from an absent field: a stream with id 0 = 0 gives count 0 and true,
     * while an empty stream gives count 0 and false.
     */
    public boolean isSetCount() {
        return this.issetBits[0];
    }

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField schemeField = protocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                return;
            }
            switch (schemeField.id) {
                case 0:
                    if (schemeField.type == TType.I32) {
                        this.count = protocol.readI32();
                        this.issetBits[0] = true;
                        break;
                    }

                    // An id 0 sent with any type but I32 is skipped, leaving both count and its
                    // flag unchanged.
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
                default:
                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
            }
        }
    }
}
