package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.views.editor.EditorState;

/**
 * Creates the tools displayed to the user on the screen.
 */
public interface ToolFactory
{
    
  /**
   * @param  state the state that can be used to define what tool is created. returns null if no tool
   * is to be drawn or applied to the document
   * @return a new tool to display on screen to the user
   */
  public ActiveNode createTool(EditorState state);
}
