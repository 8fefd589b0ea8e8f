package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

/** Reply of getUserUrls: field 0 holds the user's service URLs, fields 1 to 3 the errors (see UserStoreResult). */
class GetUserUrlsResult extends UserStoreResult<UserUrls> {
    @Override
    UserUrls readSuccess(TProtocol iprot) throws TException {
        UserUrls value = new UserUrls();
        value.read(iprot);
        return value;
    }
}
