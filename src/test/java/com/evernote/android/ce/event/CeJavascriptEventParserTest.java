/*
 * Checks that the event parser turns an editor command name and its JSON body into the matching
 * event class. It also checks that the parser gives null for unknown names or bad JSON, and that
 * it writes answers back as JSON that parses again under their own command name.
 */
package com.evernote.android.ce.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.moshi.Moshi;
import java.util.Collections;
import org.junit.Test;

public class CeJavascriptEventParserTest {
    private final CeJavascriptEventParser parser = new CeJavascriptEventParser(new Moshi.Builder().build());

    @Test
    public void editorEventIsReadIntoItsClass() {
        CeEvent event = parser.parse("getaudiowavedata", "{\"hash\":\"ab12\",\"reference\":\"r1\",\"count\":40}");
        GetAudioWaveDataEvent wave = (GetAudioWaveDataEvent) event;
        assertEquals("ab12", wave.hash);
        assertEquals("r1", wave.reference);
        assertEquals(40, wave.count);

        // The user type arrives as the string ANONYMITY and must come back as the enum constant of
        // that name.
        AwarenessChangeEvent awareness = (AwarenessChangeEvent) parser.parse("awarenesschange",
                "{\"userList\":[{\"name\":\"Ann\",\"color\":\"#ff0000\",\"userType\":\"ANONYMITY\"}]}");
        assertEquals(AwarenessUserType.ANONYMITY, awareness.userList.get(0).userType);
    }

    @Test
    public void unknownNamesAndBadJsonGiveNoEvent() {
        assertNull(parser.parse("currentstyle", "{}"));
        // This body has a string where a number is expected and no closing brace; the parser
        // returns null for it instead of throwing.
        assertNull(parser.parse("getaudiowavedata", "{\"count\":\"many\""));
        assertTrue(parser.parse("setupdone", "") instanceof SetupDoneCeEvent);
    }

    @Test
    public void answerIsSerializedUnderTheCommandThatResolvesIt() {
        FormDialogResponse response = new FormDialogResponse("d1", false, Collections.singletonMap("name", "Tom"));
        // The comparison is exact, so the field order, names and spacing of the written JSON all
        // count.
        assertEquals("{\"cancelled\":false,\"id\":\"d1\",\"values\":{\"name\":\"Tom\"}}", parser.toMessage(response));
        assertEquals("resolveformdialog", CeEventKt.messageId(FormDialogResponse.class));
        assertEquals(FormDialogResponse.class, parser.parse("resolveformdialog", parser.toMessage(response)).getClass());
    }
}
