package com.evernote.android.camera;

/**
 * Auto-focus state of the camera, as reported by the camera implementations. FocusController
 * reads the focused/unfocused split from the declaration order: odd ordinals are not focused,
 * even ordinals above zero are focused.
 */
public enum FocusState {
    INACTIVE,
    SCAN,
    FOCUSED_PASSIVE,
    UNFOCUSED_PASSIVE,
    FOCUSED_LOCKED,
    UNFOCUSED_LOCKED;

    public boolean isFocused() {
        return this == FOCUSED_PASSIVE || this == FOCUSED_LOCKED;
    }
}
