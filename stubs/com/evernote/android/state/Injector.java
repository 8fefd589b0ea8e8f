// Stand-in for the android-state library (its maker's, not fetched): the base of the state savers
// written for a class (named after it with "$$StateSaver"), which StateSaver finds by name.
package com.evernote.android.state;

import android.os.Bundle;

/** Savers of instance state. */
public final class Injector {

    private Injector() {
    }

    /** Saves and restores the fields of one class of targets; a subclass's saver calls its parent's. */
    public abstract static class Object<T> {
        public void save(T target, Bundle state) {
        }

        public void restore(T target, Bundle state) {
        }
    }
}
