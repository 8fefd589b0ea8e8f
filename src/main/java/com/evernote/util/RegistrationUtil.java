package com.evernote.util;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.messages2.MessagingInvitation;
import com.evernote.messages2.UtilityStoreClient;
import com.evernote.render.ThriftHttpTransport;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.ui.helper.BootstrapProfileManager;

import okhttp3.Request;

/**
 * Helpers for the sign-up and account recovery requests sent to the service host.
 */
public final class RegistrationUtil {

    /** Header that carries the hex MD5 signature of a request's form fields. */
    public static final String ENCODED_HEADER = "X-Encoded";

    private RegistrationUtil() {
    }

    public static void addEncodedHeader(Request.Builder request, String hexSignature) {
        request.header(ENCODED_HEADER, hexSignature);
    }

    /**
     * Fetches the messaging invitation with the given code from the service host's utility store,
     * as the user that the token names.
     */
    public static MessagingInvitation fetchInviteInfo(String authToken, String inviteCode)
            throws TException, EdamNotFoundException, ContentDecodeException, AppFeedbackInfo {
        ThriftHttpTransport transport = new ThriftHttpTransport(
                "https://" + BootstrapProfileManager.getInstance().getServiceHost() + "/utility", null);
        transport.addHeaders(null, authToken);
        TBinaryProtocol protocol = new TBinaryProtocol(transport, false, true);
        return new UtilityStoreClient(protocol, protocol).getMessageInvitation(inviteCode);
    }
}
