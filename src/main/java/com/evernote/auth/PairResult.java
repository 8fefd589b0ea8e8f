/*
 * Decodes a Thrift result struct with two optional struct fields: id 1 becomes session, an
 * AppFeedbackInfo, and id 2 becomes user, a ContentDecodeException. Each is filled by that type's
 * own read.
 */
package com.evernote.auth;

import com.evernote.thrift.TServiceClient;

class PairResult {
    com.evernote.edam.error.AppFeedbackInfo session;
    com.evernote.edam.error.ContentDecodeException user;

    PairResult() {
    }

    /**
     * Known ids here are 1 and 2. A field with id 0, like any other unknown id or any known id
     * that does not carry struct type (12), is skipped, and its member stays null.
     */
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            // Type 0 is the field stop marker, so reading ends here without consuming anything
            // more.
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    // A new object is built for each occurrence, so a repeated id 1 keeps only the
                    // last value read.
                    this.session = new com.evernote.edam.error.AppFeedbackInfo();
                    this.session.read(iprot);
                    break;
                case 2:
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.user = new com.evernote.edam.error.ContentDecodeException();
                    this.user.read(iprot);
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
