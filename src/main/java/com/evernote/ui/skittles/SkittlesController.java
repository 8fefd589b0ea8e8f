package com.evernote.ui.skittles;

import com.evernote.sync.query.Optional;

/**
 * Decides from a note's scrolling when its edit skittle shows: scrolling back up by more than
 * {@link #THRESHOLD_PX} shows it, scrolling on down by as much hides it. Smaller moves add up
 * until the skittle is updated.
 */
public class SkittlesController {

    static final int THRESHOLD_PX = 48;

    private int scrolled;

    /** Shown (true) or hidden (false) once the scroll since the last update passes the threshold. */
    public Optional<Boolean> onScroll(int scrollY, int oldScrollY) {
        int delta = scrollY - oldScrollY;
        // A turn of direction starts counting again.
        if ((delta > 0 && scrolled < 0) || (delta < 0 && scrolled > 0)) {
            scrolled = 0;
        }
        scrolled += delta;
        if (scrollY <= 0) {
            return Optional.of(true);
        }
        if (scrolled >= THRESHOLD_PX) {
            return Optional.of(false);
        }
        if (scrolled <= -THRESHOLD_PX) {
            return Optional.of(true);
        }
        return Optional.empty();
    }

    public void resetScroll() {
        scrolled = 0;
    }

    /** The skittle has followed the last decision. */
    public void onSkittleUpdated() {
        resetScroll();
    }
}
