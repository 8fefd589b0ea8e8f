package com.evernote.shared.space.quota;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuotaFlagsTest {

    @Test
    public void eachLimitIsReadFromItsOwnBitAndNoBitMeansNoLimit() {
        int flags = QuotaFlags.NOTE_COUNT | QuotaFlags.QUOTA;
        assertTrue(QuotaFlags.hasAnyLimit(flags));
        assertTrue(QuotaFlags.isNoteCountLimited(flags));
        assertTrue(QuotaFlags.isQuotaLimited(flags));
        assertFalse(QuotaFlags.isNoteSizeLimited(flags));
        assertFalse(QuotaFlags.isResourceSizeLimited(flags));

        assertFalse(QuotaFlags.hasAnyLimit(0));
        assertTrue(QuotaFlags.isResourceSizeLimited(QuotaFlags.RESOURCE_SIZE));
    }
}
