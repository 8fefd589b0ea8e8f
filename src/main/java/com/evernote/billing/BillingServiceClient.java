package com.evernote.billing;

import com.android.vending.billing.IInAppBillingService;

/** Work done on the bound Play billing service (see BillingUtil.invokeService). */
public interface BillingServiceClient {

    boolean invoke(IInAppBillingService service) throws Exception;
}
