// Stand-in for the Huawei stylus pen engine (not served): a device engine that this device
// does not have.
package com.huawei.stylus.penengine;

import android.content.Context;

/** Tells whether the pen engine runs on this device. */
public final class HwPenEngineManager {
    private HwPenEngineManager() {
    }

    public static boolean isEngineRuntimeAvailable(Context context) {
        return false;
    }
}
