// Stand-in for the app store's in-app purchasing SDK (not served): no store is reached, every
// request answers unpaid/failed.
package com.amazon.inapp.purchasing;

import java.util.Date;

/** When a subscription started and, once it has, when it ended. */
public final class SubscriptionPeriod {
    private final Date startDate;
    private final Date endDate;

    public SubscriptionPeriod(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
