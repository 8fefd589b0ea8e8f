package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

/** Reply of checkVersion: field 0 holds the boolean answer, fields 1 to 3 the errors (see UserStoreResult). */
class CheckVersionResult extends UserStoreResult<Boolean> {
    @Override
    byte successType() {
        return (byte) 2;
    }

    @Override
    Boolean readSuccess(TProtocol iprot) throws TException {
        return iprot.readBool();
    }
}
