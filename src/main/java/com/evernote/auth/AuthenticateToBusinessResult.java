package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

/** Reply of authenticateToBusiness: field 0 holds the business authentication result, fields 1 to 3 the errors (see UserStoreResult). */
class AuthenticateToBusinessResult extends UserStoreResult<BlobValue> {
    @Override
    BlobValue readSuccess(TProtocol iprot) throws TException {
        BlobValue value = new BlobValue();
        value.read(iprot);
        return value;
    }
}
