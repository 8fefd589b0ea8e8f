/*
 * Turns the editor's currently selected drawing tool into a new active node for the drawing view.
 * createTool and createTextTool both switch on the tool's enum ordinal and build a fresh node on
 * each call, passing the editor state so each tool takes its starting width, colour or transform
 * from it. A null result means no tool applies. createTextTool differs by building a plain pen
 * stroke or a text editor, and it falls through to a text node when no stamp pack loader is
 * available. createEditNode wraps an existing stamp or text node in an editor bound to the view
 * kept at construction.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.stamps.StampRenderer;
import com.evernote.stamps.StampPackLoader;
import com.evernote.p0.k.stamps.StampPackFactory;
import com.evernote.p0.k.stamps.StampPainter;
import com.evernote.skitch.tools.ResourceFactory2;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.wetink.WetInkNodeFactory;
import com.evernote.skitchkit.views.editor.EditorState;
import com.evernote.skitchkit.views.render.DomCanvasRenderer;

import java.util.concurrent.locks.ReentrantLock;

public class ActiveToolFactory implements ToolFactory
{
	/**
	 * The view whose editor state supplies the text defaults, and to which each edit node created
	 * here is bound.
	 */
	private SkitchActiveDrawingView activeView;
    
    public ActiveToolFactory(SkitchActiveDrawingView view)
    {
    	new ReentrantLock();
    	activeView = view;
    }

    public ActiveNode createTextTool(EditorState state)
    {
    	SkitchDomStamp stamp;
    	StampPackLoader stampCenter;
    	StampRenderer loadedPack;
        // Cases are enum ordinals, so they follow the declaration order of the selected-tool enum;
        // reordering that enum changes which tool each number builds.
        switch (state.getCurrentlySelectedTool().ordinal())
        {
            case 0:
                // For the pen ordinal, wet ink takes precedence over the plain stroke.
                if (state.hasWetInk()) {
                    return WetInkNodeFactory.getInstance().createNode(state);
                } else {
                    return new SimplePenStroke(state);
                }
            case 12:
            	stamp = state.getCurrentStamp();
              stampCenter = state.getStampPackLoader();
              if (stampCenter != null) {
                // The loader is assumed to also be a StampPackFactory. A new pack is created on
                // each call and used both to size the stamp and to draw it.
                loadedPack = ((StampPackFactory) stampCenter).createStampPack();
                SkitchDomRect stampLocation =state.getMatrixAdjustedStampSize(loadedPack);
                return new StampPlacer(stamp, loadedPack, state.getModelToViewTransform(), stampLocation);
              }
              // without a stamp pack loader a text node is created instead
            case 6:
            	SkitchDomTextImpl node = new SkitchDomTextImpl();
                // A new text node starts empty. Its font size, fill colour and style come from the
                // view's editor state rather than from the state argument.
                node.setText("");
                SkitchDomFont font = new SkitchDomFont();
                font.setSize(activeView.getEditorState().getFontSize());
                node.setFont(font);
                node.setFillColor(new SkitchDomColor(activeView.getEditorState().getCurrentlySelectedColor()));
                node.setTextStyle(activeView.getEditorState().getCurrentTextStyle());
                return (TextEditNode) createEditNode(node, activeView);
            default:
                break;
        }
        
        // Any ordinal other than the pen, stamp and text cases reaches here and yields null.
        return null;
    }

  /**
   * Builds the drawing tool for the selected ordinal. Shape tools get the editor state to read
   * width, colour and transform. The crop tool also gets storage from the state's resource
   * factory, which must be a ResourceFactory2.
   */
  @Override
  public ActiveNode createTool(EditorState state)
  {
	new PenStroke();
	SkitchDomStamp stamp;
    StampPackLoader stampCenter;
    StampRenderer loadedPack;
    SkitchDomRect stampLocation;
    switch (state.getCurrentlySelectedTool().ordinal())
    {
      case 0:
        if (state.hasWetInk()) {
          return WetInkNodeFactory.getInstance().createNode(state);
        } else {
          return new PenStroke(state);
        }
      case 1:
        return new HighlighterStroke(state);      
      case 2:
        return new StraightLine(state);
      case 3:
        return new ActiveArrow(state);
      case 4:
        return new ActiveRoundRect(state);
      case 5:
        return new ActiveEllipse(state);
      case 8:
        CropElement cropperNode =  new CropElement(state, ((ResourceFactory2)
            state.getResourceFactory()).getStorage());
        return cropperNode;
      case 9:
        return new DefaultTool();
      case 10:
        return new BoundingRectShape(state);
      case 11:
        return new PanTool(state);
      case 12:
        stamp = state.getCurrentStamp();
        stampCenter = state.getStampPackLoader();
        if (stampCenter != null) {
          loadedPack = ((StampPackFactory) stampCenter).createStampPack();
          stampLocation =state.getMatrixAdjustedStampSize(loadedPack);
          return new StampPlacer(stamp, loadedPack, state.getModelToViewTransform(), stampLocation);
        }
        // Without a stamp pack loader the stamp ordinal yields null here, not a text node as in
        // createTextTool.
        break;
      default:
        break;
    }
    
    return null;
  }
    
    /**
     * Picks an editor by the node's runtime type. A stamp gets a TextStampEditor seeded with the
     * renderer's default text for that stamp, and a text node gets a TextEditNode; any other node,
     * or null, gives null. The view's renderer must be a DomCanvasRenderer whose stamp renderer is
     * a StampPainter.
     */
    public SkitchEditModeNode createEditNode(SkitchDomNode node, SkitchActiveDrawingView view){
    	if(node instanceof SkitchDomStamp){
    		SkitchDomStamp stamp = (SkitchDomStamp) node;
    		String stampDefaultText = ((StampPainter)((DomCanvasRenderer) view.getRenderer()).getStampRenderer()).getStampDefaultText(stamp);
    		TextStampEditor editCopy = new TextStampEditor(stamp, view, stampDefaultText);
    		return editCopy;
    	}else if(node instanceof SkitchDomText){
    		SkitchDomText domText = (SkitchDomText)node;
    		return new TextEditNode(domText, view);
    	}
    	return null;
    }

}
