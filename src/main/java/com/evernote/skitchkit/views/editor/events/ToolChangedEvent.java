package com.evernote.skitchkit.views.editor.events;

import com.evernote.bezier.settings.DrawingTool;

/** Told to the editor state's observers when the selected tool changes. */
public class ToolChangedEvent {
    public DrawingTool newTool;
    public DrawingTool previousTool;
}
