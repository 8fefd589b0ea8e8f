package com.evernote.lifecycle;

/**
 * Matching the android lifecycle methods, different stages
 *
 */
enum LifecycleEvent {
    CREATE(true),
    START(true),
    RESUME(true),
    /**
     * PAUSE still counts as visible; visibility ends only at SAVE_STATE, STOP and DESTROY.
     */
    PAUSE(true),
    SAVE_STATE(false),
    STOP(false),
    DESTROY(false);

    public final boolean mVisible;

    LifecycleEvent(boolean visible) {
        mVisible = visible;
    }
}
