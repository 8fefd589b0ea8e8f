package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

/** Reply of getUser: field 0 holds the user, fields 1 to 3 the errors (see UserStoreResult). */
class GetUserResult extends UserStoreResult<com.evernote.account.User> {
    @Override
    com.evernote.account.User readSuccess(TProtocol iprot) throws TException {
        com.evernote.account.User value = new com.evernote.account.User();
        value.read(iprot);
        return value;
    }
}
