/*
 * Static tests on an int flag word, each delegating to ClientUtils with a constant mask.
 * hasAnySyncFlag checks masks 1, 8, 4, 16, 32 and 64 but not mask 2, which only hasFlagBit2
 * checks.
 */
package com.evernote.sync.flags;

import com.evernote.bezier.ClientUtils;
import com.evernote.logging.tagged.TaggedLogger;

public final class SyncFlags {

    /**
     * Combines the first two words, then applies the third to that result as the mask for
     * clearFlags, so it acts on bits from both inputs.
     */
    public static int mergeFlags(int i10, int i11, int i12) {
        return ClientUtils.clearFlags(ClientUtils.combineFlags(i10, i11), i12);
    }

    static {
        TaggedLogger.forClass(SyncFlags.class);
    }

    /**
     * Short-circuits in the order written, stopping at the first mask that matches.
     */
    public static boolean hasAnySyncFlag(int i10) {
        return hasFlagBit1(i10) || hasFlagBit8(i10) || hasFlagBit4(i10) || hasFlagBit16(i10) || hasFlagBit32(i10) || ClientUtils.hasAllFlags(i10, 64);
    }

    public static boolean hasFlagBit1(int i10) {
        return ClientUtils.hasAllFlags(i10, 1);
    }

    public static boolean hasFlagBit16(int i10) {
        return ClientUtils.hasAllFlags(i10, 16);
    }

    public static boolean hasFlagBit32(int i10) {
        return ClientUtils.hasAllFlags(i10, 32);
    }

    public static boolean hasFlagBit8(int i10) {
        return ClientUtils.hasAllFlags(i10, 8);
    }

    public static boolean hasFlagBit4(int i10) {
        return ClientUtils.hasAllFlags(i10, 4);
    }

    public static boolean hasFlagBit2(int i10) {
        return ClientUtils.hasAllFlags(i10, 2);
    }
}
