package com.evernote.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The next name a template apply tries when its notebook or space name is taken. */
public class NameSuffixTest {

    @Test
    public void aTakenNameGetsTheNextNumber() {
        assertEquals("Plan (1)", NameSuffixKt.incrementSuffix("Plan"));
        assertEquals("Plan (2)", NameSuffixKt.incrementSuffix("Plan (1)"));
        assertEquals("Plan (10)", NameSuffixKt.incrementSuffix("Plan (9)"));
    }

    @Test
    public void aBracketThatIsNoNumberIsKeptAsPartOfTheName() {
        assertEquals("Plan (draft) (1)", NameSuffixKt.incrementSuffix("Plan (draft)"));
        assertEquals("(1) (1)", NameSuffixKt.incrementSuffix("(1)"));
    }
}
