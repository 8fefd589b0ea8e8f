/*
 * Decodes a Thrift result struct whose only recognised field is id 0 of struct type. That field is
 * read into bootstrapInfo through BootstrapInfo.read, and every other field is skipped.
 */
package com.evernote.auth;

import com.evernote.thrift.TServiceClient;

class BootstrapResult {
    BootstrapInfo bootstrapInfo;

    BootstrapResult() {
    }

    /**
     * Loops over fields until the type-0 stop marker. If field 0 never arrives, or arrives with a
     * type other than struct (12), bootstrapInfo stays null.
     */
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case 0:
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.bootstrapInfo = new BootstrapInfo();
                    this.bootstrapInfo.read(iprot);
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
