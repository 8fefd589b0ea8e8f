/*
 * Keeps a tier string that starts as "non". The constructor, trackEvent and trackPage have empty
 * bodies.
 */
package com.evernote.analytics;

import android.content.Context;

public class Tracker {
  public Tracker(Context context, String s) {
  }

  protected String tier = "non";

  public void trackEvent(AnalyticsEvent event) {
  }

  public void trackPage(PageView view) {
  }

  /**
   * Premium takes precedence: markFree(true) leaves a premium tier unchanged, and a false argument
   * to either method never changes the tier.
   */
  public void markFree(boolean free) {
    if (free) {
      if (!tier.equalsIgnoreCase("premium")) {
        tier = "free";
      }
    }
  }

  public void markPremium(boolean premium) {
    if (premium) {
      tier = "premium";
    }
  }
}
