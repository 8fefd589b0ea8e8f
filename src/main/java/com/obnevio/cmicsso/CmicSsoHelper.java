package com.obnevio.cmicsso;

/**
 * Whether a one-tap sign-in request is pending. The quick login screen sets it while its auth
 * request runs; the landing screens ignore back meanwhile, so the screen is not closed under it.
 */
public final class CmicSsoHelper {
    private static volatile boolean busy;

    private CmicSsoHelper() {
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean pending) {
        busy = pending;
    }
}
