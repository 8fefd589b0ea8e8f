/*
 * Checks that daysToMillis(30) is 30 × 24 × 60 × 60 × 1000, which is 2,592,000,000 and so above
 * the int range.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Conversions of time units to milliseconds. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void thirtyDaysAreTheirFullMilliseconds() {
        assertEquals(30L * 24 * 60 * 60 * 1000, TimeUtils.daysToMillis(30));
    }
}
