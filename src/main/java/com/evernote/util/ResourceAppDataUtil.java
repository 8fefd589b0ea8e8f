package com.evernote.util;

/**
 * Which application data keys of a resource need their values and not only their names: the
 * service sends a resource's keys alone, and the values of these keys are fetched one by one.
 */
public final class ResourceAppDataUtil {

    /** The key under which a scanned sticky note records its kind and colour. */
    public static final String KEY_POST_IT = "postit";

    private ResourceAppDataUtil() {
    }

    /** Whether the value stored under the key is read by the app, so that it must be fetched. */
    public static boolean requiresValue(String key) {
        return KEY_POST_IT.equals(key);
    }

    /** Same as {@link #requiresValue}. */
    public static boolean containsId(String key) {
        return requiresValue(key);
    }
}
