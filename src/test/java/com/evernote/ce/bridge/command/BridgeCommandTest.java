/*
 * Tests BridgeCommand, which builds the JavaScript run in the note editor's web view. The readonly
 * native command calls EN.execCommand with its argument, or with none when the argument is null,
 * then reports its command id to the named bridge object. The create-content template command
 * calls window.templateEditor with its argument as an escaped JSON string. ResponseIdFilter lets a
 * response through only when it carries the id of the command it was built for.
 */
package com.evernote.ce.bridge.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evernote.android.ce.javascript.bridge.BridgeMessage;
import com.evernote.android.ce.javascript.bridge.ResponseIdFilter;
import com.evernote.editor.bridge.template.command.GlobalCommand;
import com.evernote.editor.bridge.template.command.NativeCommand;
import org.junit.Test;

public class BridgeCommandTest {

    @Test
    public void editorCommandRunsThenReportsBackToTheAppsBridge() {
        // The argument "true" goes into the script as written, followed by the commandExecuted
        // callback on window.noteEditor with this command's id.
        BridgeCommand command = BridgeCommand.Companion.create(NativeCommand.ReadOnly.INSTANCE, "true", "noteEditor");

        assertEquals("EN.execCommand('readonly', true);window.noteEditor.commandExecuted("
                + command.getCommandId() + ");", command.getJavaScript());
    }

    @Test
    public void templateResultIsPassedAsSuccessAndErrorJson() {
        BridgeCommand command = BridgeCommand.Companion.create(GlobalCommand.CreateContent.INSTANCE,
                new ApplyTemplatesFinishedArgument(false, new ApplyTemplatesFinishedErrorInfo(null, "no space")), "noteEditor");

        // The null field of the error info is left out of the JSON, so only errorMsg appears, and
        // the bridge name is not used in this script.
        assertEquals("window.templateEditor.createcontent(false, \"{\\\"errorMsg\\\":\\\"no space\\\"}\")",
                command.getJavaScript());
    }

    @Test
    public void onlyTheAnswerToTheSameCommandPasses() {
        // Two commands of the same kind get different ids, which is what the filter tells apart.
        BridgeCommand first = BridgeCommand.Companion.create(NativeCommand.ReadOnly.INSTANCE, null, "noteEditor");
        BridgeCommand second = BridgeCommand.Companion.create(NativeCommand.ReadOnly.INSTANCE, null, "noteEditor");
        ResponseIdFilter<BridgeMessage.Response.UnitResponse> filter = new ResponseIdFilter<>(second);

        assertTrue(filter.test(new BridgeMessage.Response.UnitResponse(second.getCommandId())));
        assertFalse(filter.test(new BridgeMessage.Response.UnitResponse(first.getCommandId())));
        assertEquals("EN.execCommand('readonly');window.noteEditor.commandExecuted(" + first.getCommandId() + ");",
                first.getJavaScript());
    }
}
