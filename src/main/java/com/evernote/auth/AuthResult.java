/*
 * Decodes a Thrift result struct that can hold two nested structs: field id 0 becomes session, an
 * AccountLimits, and field id 1 becomes user, an AppFeedbackInfo. Each of these is filled by that
 * type's own read.
 */
package com.evernote.auth;

import com.evernote.thrift.TServiceClient;

class AuthResult {
    com.evernote.account.AccountLimits session;
    com.evernote.edam.error.AppFeedbackInfo user;

    AuthResult(TServiceClient client) {
    }

    /**
     * Reads fields until the stop marker. A field whose id is known but whose type is not struct
     * (12) is skipped, as is any field with an unknown id, and in both cases the matching member
     * stays null.
     */
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            // Type 0 is the Thrift field stop marker, so reaching it ends the struct and the
            // method returns.
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case 0:
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.session = new com.evernote.account.AccountLimits();
                    this.session.read(iprot);
                    break;
                case 1:
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.user = new com.evernote.edam.error.AppFeedbackInfo();
                    this.user.read(iprot);
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
