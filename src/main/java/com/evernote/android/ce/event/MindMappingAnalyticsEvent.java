/*
 * An analytics hit from the mind map, made of category, action and label. A field the JSON leaves
 * out stays null.
 */
package com.evernote.android.ce.event;

/** An analytics event from the mind map. */
public class MindMappingAnalyticsEvent extends CeEvent {
    public String category;
    public String action;
    public String label;

    public MindMappingAnalyticsEvent() {}

    public MindMappingAnalyticsEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }
}
