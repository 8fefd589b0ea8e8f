package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

/** Reply of getSubscriptionInfo: field 0 holds the subscription info, fields 1 to 3 the errors (see UserStoreResult). */
class GetSubscriptionInfoResult extends UserStoreResult<com.evernote.account.SubscriptionInfo> {
    @Override
    com.evernote.account.SubscriptionInfo readSuccess(TProtocol iprot) throws TException {
        com.evernote.account.SubscriptionInfo value = new com.evernote.account.SubscriptionInfo();
        value.read(iprot);
        return value;
    }
}
