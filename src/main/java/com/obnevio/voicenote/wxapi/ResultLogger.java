/*
 * Subscriber for fetchAuthResult: it casts the result to BlobValue, calls toString and discards
 * the string.
 */
package com.obnevio.voicenote.wxapi;

import com.evernote.auth.BlobValue;

class ResultLogger implements io.reactivex.functions.Consumer<Object> {
    ResultLogger(WechatLoginManager wechatLoginManager) {
    
    }
    
    @Override
    public void accept(Object authenticationResult) throws Exception {
        BlobValue result = (BlobValue) authenticationResult;
        result.toString();
    }
}
