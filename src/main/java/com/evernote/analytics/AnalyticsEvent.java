/*
 * Event data (category, action, label and a numeric value) that is set once in the constructor and
 * only read afterwards, either through the getters or as a single descriptive string built by
 * toString.
 */
package com.evernote.analytics;

import static app.text.TextHelpers.appendTwoStrings;
import static app.text.TextHelpers.newBuilderWith;

public class AnalyticsEvent {
  private String category;
  private String action;
  private String label;
  private long value = 0;

  public AnalyticsEvent(String itemCategory, String itemAction, String itemLabel, long itemValue) {
    this.category = itemCategory;
    this.action = itemAction;
    this.label = itemLabel;
    this.value = itemValue;
  }

  public String getAction() {
    return action;
  }

  public String getCategory() {
    return category;
  }

  public String getLabel() {
    return label;
  }

  public long getValue() {
    return value;
  }

  public String toString() {
    String valuePart;
    // A value of 0 drops the Value field entirely. For example, value 7 gives the suffix ", Value:
    // 7" and value 0 gives "".
    valuePart = value == 0 ? "" :
        newBuilderWith(", Value: ")
            .append(value)
            .toString();
    // The prefix ends at "Label: ", and the label and the optional value suffix are passed after
    // it to appendTwoStrings.
    return appendTwoStrings(
        newBuilderWith("Event - Category: ")
            .append(category)
            .append(", Action: ")
            .append(action)
            .append(", Label: "), label, valuePart);
  }
}
