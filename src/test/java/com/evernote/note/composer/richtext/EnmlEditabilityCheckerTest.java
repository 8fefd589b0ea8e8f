/*
 * Checks EnmlEditabilityChecker.isEditable on three inputs, each with a fresh SourceInfo that the
 * checker fills when it rejects a note. Ordinary formatting, an entity, a checkbox and media pass
 * and leave source unset. An unsupported IFRAME tag fails and is recorded in lower case with
 * sourceType 1. Markup that cannot be parsed fails without setting a sourceType.
 */
package com.evernote.note.composer.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evernote.enml.EnmlConverter;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnmlEditabilityCheckerTest {

    @Test
    public void simpleNoteIsEditable() {
        EnmlConverter.SourceInfo info = new EnmlConverter.SourceInfo();
        String enml = "<en-note><div><b>Hi</b>&nbsp;<en-todo checked=\"true\"/></div>"
                + "<en-media hash=\"ab\" type=\"image/png\"/></en-note>";

        assertTrue(EnmlEditabilityChecker.isEditable(new StringReader(enml), info));
        assertNull(info.source);
    }

    @Test
    public void unsupportedTagIsRecorded() {
        EnmlConverter.SourceInfo info = new EnmlConverter.SourceInfo();
        String enml = "<en-note><div>a</div><IFRAME src=\"x\"/></en-note>";

        assertFalse(EnmlEditabilityChecker.isEditable(new StringReader(enml), info));
        assertEquals("iframe", info.source);
        assertEquals(Integer.valueOf(1), info.sourceType);
    }

    @Test
    public void brokenEnmlIsNotEditable() {
        EnmlConverter.SourceInfo info = new EnmlConverter.SourceInfo();

        assertFalse(EnmlEditabilityChecker.isEditable(new StringReader("<en-note><<<"), info));
        assertNull(info.sourceType);
    }
}
