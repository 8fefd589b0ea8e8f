// Stand-in for Google Tag Manager (Play services, not on Maven Central): no container can be
// fetched or read here, so loads fail and the container holds no values.
package com.google.android.gms.tagmanager;

/** The values of a container; the default one, empty. */
public class Container {
    public long getLong(String key) {
        return 0L;
    }

    /** The value under the key; empty when the container holds none. */
    public String getString(String key) {
        return "";
    }

    public boolean isDefault() {
        return true;
    }

    public long getLastRefreshTime() {
        return 0L;
    }
}
