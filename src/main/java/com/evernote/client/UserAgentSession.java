/*
 * Creates an EvernoteSession from the given token, account and service URLs, then replaces its
 * user agent with a fixed, header-encoded name.
 */
package com.evernote.client;

import com.evernote.thrift.TException;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.util.condition.HttpClients;

public class UserAgentSession extends EvernoteSession {
    public UserAgentSession(String authToken, AbstractAccount accountInfo, String noteStoreUrl, String userStoreUrl, String webPrefixUrl, String utilityUrl) throws TException, ClientVersionGate.UnsupportedVersionException, AppFeedbackInfo, ContentDecodeException, EdamNotFoundException {
        super(authToken, accountInfo, noteStoreUrl, userStoreUrl, webPrefixUrl, utilityUrl);
        // Runs after the parent constructor returns, so the parent's own setup does not see this
        // user agent.
        setUserAgent(HttpClients.encodeHeader("Skitch"));
    }
}
