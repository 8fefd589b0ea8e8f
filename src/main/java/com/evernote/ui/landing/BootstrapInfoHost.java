/*
 * Requests bootstrap info and registration URLs, and reports bootstrap validity, the bootstrap
 * error and known e-mail lists.
 */
package com.evernote.ui.landing;

public interface BootstrapInfoHost {
    void requestRegistrationUrls();

    void getBootstrapInfo();

    String getBootstrapError();

    boolean hasValidBootstrapInfo();

    String getDeviceEmailList();

    String getUsedEmailList();
}
