/*
 * Decodes a Thrift result struct with three optional struct fields: id 1 becomes session, an
 * AppFeedbackInfo, id 2 becomes user, a ContentDecodeException, and id 3 becomes businessUser, an
 * EdamNotFoundException. Each is filled by that type's own read, and any subset of the three may
 * appear.
 */
package com.evernote.auth;

import com.evernote.thrift.TServiceClient;

class SyncResult {
    com.evernote.edam.error.EdamNotFoundException businessUser;
    com.evernote.edam.error.AppFeedbackInfo session;
    com.evernote.edam.error.ContentDecodeException user;

    SyncResult(TServiceClient client) {
    }

    /**
     * Reads until the type-0 stop marker. A known id whose type is not struct (12), or any unknown
     * id such as 0, is skipped, and the matching member stays null.
     */
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            // The stop marker ends the struct, and this return is the only way out of the loop.
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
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
                case 3:
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    // A fresh object is built for every occurrence, so if id 3 repeats, only the
                    // last value is kept.
                    this.businessUser = new com.evernote.edam.error.EdamNotFoundException();
                    this.businessUser.read(iprot);
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
