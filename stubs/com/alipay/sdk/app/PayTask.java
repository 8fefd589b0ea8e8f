// Stand-in for the Alipay payment SDK (not served): no payment service is reached, so every
// order answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Pays an order through Alipay. */
public class PayTask {
    /** The status of an order whose payment failed. */
    static final String UNPAID = "4000";

    public PayTask(Activity activity) {
    }

    /** Answers the order as not paid: status 4000 and an empty result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", UNPAID);
        result.put("result", "");
        result.put("memo", "payment service not available");
        return result;
    }
}
