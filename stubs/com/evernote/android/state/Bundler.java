// Stand-in for the android-state library (its maker's, not fetched): writes a value of a type that
// a Bundle does not hold by itself, and reads it back.
package com.evernote.android.state;

import android.os.Bundle;

/** Puts a value in a bundle under a key, and gets it back. */
public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
