package com.evernote.ui.gestureframework;

/**
 * Told by {@link EdgeSwipeDetector} of a swipe that starts at a screen edge.
 */
public interface SwipeListener {
    /** The finger moved by [dx] pixels since the last move. */
    void onSwipeMove(float dx);

    /** The finger left fast enough, after [dragDistance] pixels, to count as a fling. */
    void onFling(int dragDistance, int velocity);

    /** The finger left without a fling. */
    void onSwipeRelease(int dragDistance, int velocity);

    /** The finger left while every touch was being intercepted. */
    void onTouchUp();
}
