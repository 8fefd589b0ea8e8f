// Stand-in for Google Tag Manager (Play services, not on Maven Central): no container can be
// fetched or read here, so loads fail and the container holds no values.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/** Values that tags would read; kept here, with no tags to read them. */
public class DataLayer {
    private final Map<String, Object> values = new HashMap<>();

    public synchronized void push(String key, Object value) {
        values.put(key, value);
    }
}
