/*
 * Fills the BillingProvider2 role when no real billing is available: the constructor ignores the
 * account, each retry throws, and the provider name is the simple class name.
 */
package com.evernote.billing.provider;

import com.evernote.client.AbstractAccount;
import com.evernote.billing.transaction.BillingTransaction;
import app.text.TextHelpers;

public class UnsupportedBillingProvider implements BillingProvider2 {
    static {
        String simpleName = UnsupportedBillingProvider.class.getSimpleName();
        TextHelpers.newLogger(simpleName, "tag", simpleName, null);
    }

    public UnsupportedBillingProvider(AbstractAccount account) {
    }

    @Override
    public void retrySendingBillingInformation(BillingTransaction transaction) throws Exception {
        // Each call fails, so a transaction routed here is never sent.
        throw new Exception("not implemented");
    }

    @Override
    public String getProviderName() {
        return UnsupportedBillingProvider.class.getSimpleName();
    }
}
