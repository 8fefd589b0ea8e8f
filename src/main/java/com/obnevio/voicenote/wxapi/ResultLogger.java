package com.obnevio.voicenote.wxapi;

import com.evernote.messages2.AuthenticationResult;

class ResultLogger implements io.reactivex.functions.Consumer<Object> {
    ResultLogger(WechatLoginManager wechatLoginManager) {
    
    }
    
    @Override
    public void accept(Object authenticationResult) throws Exception {
        AuthenticationResult result = (AuthenticationResult) authenticationResult;
        result.toString();
    }
}
