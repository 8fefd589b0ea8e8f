package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

/** Reply of getLoginInfo: field 0 holds the login info, fields 1 to 3 the errors (see UserStoreResult). */
class GetLoginInfoResult extends UserStoreResult<LoginInfo> {
    @Override
    LoginInfo readSuccess(TProtocol iprot) throws TException {
        LoginInfo value = new LoginInfo();
        value.read(iprot);
        return value;
    }
}
