// Stand-in for the Tencent push SDK (not served): no push service is reached; tags and
// settings are kept on this device only, and no message ever arrives.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Tags under which the service would address this device. */
public final class XGPushManager {
    private static final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());

    private XGPushManager() {
    }

    public static void setTag(Context context, String tag) {
        tags.add(tag);
    }

    public static void deleteTag(Context context, String tag) {
        tags.remove(tag);
    }

    /** Deletes the given tags; operateName only names the operation. */
    public static void deleteTags(Context context, String operateName, Set<String> tagsToDelete) {
        tags.removeAll(tagsToDelete);
    }
}
