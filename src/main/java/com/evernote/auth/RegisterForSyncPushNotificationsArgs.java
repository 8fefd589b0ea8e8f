package com.evernote.auth;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

/**
 * Argument struct for the registerForSyncPushNotifications call; null fields are omitted from the
 * encoding.
 */
class RegisterForSyncPushNotificationsArgs {
    private static final j_2 STRUCT_DESC = new j_2("registerForSyncPushNotifications_args");
    private static final b AUTHENTICATION_TOKEN_FIELD_DESC = new b("authenticationToken", (byte) 11, (short) 1);
    private static final b CREDENTIALS_FIELD_DESC = new b("credentials", (byte) 12, (short) 2);
    private String authenticationToken;
    private PushNotificationCredentials credentials;

    public RegisterForSyncPushNotificationsArgs(String str, PushNotificationCredentials pushNotificationCredentials) {
        this.authenticationToken = str;
        this.credentials = pushNotificationCredentials;
    }

    /**
     * Token goes first, then the nested credentials struct, which writes its own contents, then
     * the stop marker.
     */
    public void write(f_2 tProtocol) throws c {
        if (((a) tProtocol) == null) {
            throw null;
        }
        if (this.authenticationToken != null) {
            tProtocol.t(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.z(this.authenticationToken);
        }
        if (this.credentials != null) {
            tProtocol.t(CREDENTIALS_FIELD_DESC);
            this.credentials.write(tProtocol);
        }
        ((a) tProtocol).r((byte) 0);
    }
}
