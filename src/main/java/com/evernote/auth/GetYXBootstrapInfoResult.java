package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

/** Reply of getYXBootstrapInfo: field 0 holds the bootstrap info, fields 1 to 3 the errors (see UserStoreResult). */
class GetYXBootstrapInfoResult extends UserStoreResult<BootstrapInfo> {
    @Override
    BootstrapInfo readSuccess(TProtocol iprot) throws TException {
        BootstrapInfo value = new BootstrapInfo();
        value.read(iprot);
        return value;
    }
}
