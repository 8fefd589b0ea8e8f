package com.evernote;

import java.util.HashMap;
import java.util.Map;

/**
 * A change of sharing that the sharing screen broadcasts: the action that its listeners match and
 * the extras that go with it (the guid of the note or notebook).
 */
public class ShareChangeIntent {
    private String action;
    private final Map<String, String> extras = new HashMap<>();

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
