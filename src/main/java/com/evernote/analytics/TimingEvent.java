/*
 * A timed interval with its category, name and label, all fixed at construction. The class has no
 * getters, so its data is only read out through toString.
 */
package com.evernote.analytics;

import static app.text.TextHelpers.newBuilderWith;

public class TimingEvent {
  private String category;
  private long intervalMillis;
  private String name;
  private String label;

  public TimingEvent(String category, long intervalMillis, String name, String label) {

    this.category = category;
    this.intervalMillis = intervalMillis;
    this.name = name;
    this.label = label;
  }

  /**
   * Renders every field in a fixed order, e.g. "Timing - Category: c, IntervalInMilliseconds: 250,
   * Name: n, Label: l".
   */
  public String toString() {
    return newBuilderWith("Timing - Category: ")
        .append(category)
        .append(", IntervalInMilliseconds: ")
        .append(intervalMillis)
        .append(", Name: ")
        .append(name)
        .append(", Label: ")
        .append(label)
        .toString();
  }
}
