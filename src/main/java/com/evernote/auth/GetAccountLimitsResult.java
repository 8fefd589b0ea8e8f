/*
 * Decodes the reply of an account-limits call from a Thrift protocol. Field 0 is read as an
 * AccountLimits struct into session, and field 1 as an AppFeedbackInfo into user. Any other id, or
 * either id carrying a type other than struct (12), is skipped. A field that is absent from the
 * input leaves its member null.
 */
package com.evernote.auth;

import com.evernote.account.AccountLimits;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

/** Reply of getAccountLimits: field 0 holds the limits (session), field 1 the user error (user). */
class GetAccountLimitsResult {
    AccountLimits session;
    AppFeedbackInfo user;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                break;
            }
            if (field.id == 0 && field.type == (byte) 12) {
                this.session = new AccountLimits();
                this.session.read(iprot);
            } else if (field.id == 1 && field.type == (byte) 12) {
                this.user = new AppFeedbackInfo();
                this.user.read(iprot);
            } else {
                // Integer.MAX_VALUE is handed to skip as its depth argument for nested data.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
