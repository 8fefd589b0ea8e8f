/*
 * Checks the phone-number helper's parse, region check and formatting. A well-formed international
 * number parses and free text gives null. A number with its own country code parses without a
 * default region, is not valid for US, and formats to E164 with its spaces removed.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectivePhoneNumbersTest {

    @Test
    public void parsesInternationalNumbersAndGivesNullForText() {
        assertNotNull(ReflectivePhoneNumbers.parseNumber("+1 650-253-0000", "US"));
        assertNull(ReflectivePhoneNumbers.parseNumber("not a number", "US"));
    }

    @Test
    public void formatsAParsedContactNumberInE164() {
        Object parsed = ReflectivePhoneNumbers.parseNumber("+86 138 1234 5678", null);
        assertFalse(ReflectivePhoneNumbers.isValidNumberForRegion(parsed, "US"));
        assertEquals("+8613812345678", ReflectivePhoneNumbers.formatNumber(parsed, "E164"));
    }
}
