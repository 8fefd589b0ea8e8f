package com.evernote.sharing.qzone;

import java.io.IOException;

/**
 * A screen whose note can be shared to Qzone.
 */
public interface ShareCallback {
    void shareToQzone() throws IOException;
}
