/*
 * Builds a bar of tool buttons for a page controller, turns button clicks into controller actions,
 * and refreshes the buttons from the controller's state. The constructor creates the buttons.
 * setBarBounds then picks icon resources and tiles and lays out each group, and after that
 * updateButtons applies icons and active and enabled states. If updateButtons runs before
 * setBarBounds, the draw, erase, select, undo, redo and finish icons stay unset. Touches go
 * through onTouch to the groups, which are created with this toolbar as their listener, and draw
 * paints each group's tiles and icons. Changes are announced through the listener's
 * onToolBarChanged.
 */
package com.evernote.eninkcontrol.bar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.eninkcontrol.ENInkControlCallback;
import com.evernote.eninkcontrol.config.AppConfig;
import com.evernote.eninkcontrol.model.StrokeStyle;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

public class ENInkToolBar
        implements ToolBarListener {

	ToolBarListener listener;	
	PageController pageController;
	UpperBar upperBar = null;
	
    ButtonGroup historyGroup;    
    ButtonGroup toolGroup;
    ButtonGroup settingsGroup;
        
	/**
	 * Drawable ids chosen in setBarBounds. Until then they are 0, which equals a fresh button's
	 * iconId, so setButtonIcon sees no change and sets nothing.
	 */
	public int penIcon;
	public int penActiveIcon;
	public int selectIcon;
	public int selectActiveIcon;
	public int eraserIcon;
	public int eraserActiveIcon;
	public int checkIcon;
	public int undoIcon;
	public int redoIcon;
	public int settingsIcon;   
    Paint paint = new Paint();
    AppConfig mAppConfig;
    View view;
    Rect buttonBounds = new Rect();
    
    Rect historyBounds;
    Rect toolBounds;
    Rect settingsBounds;
    
    /**
     * Flat list of all three groups' buttons, built once in the constructor and walked by
     * updateButtons; buttons added to a group later are not in it.
     */
    ArrayList<ToolButton> buttons;
    
    // pen color and width presets, cycled by clicking the draw button
    public static final int[] PEN_COLORS = new int[]{ 
    		Color.rgb(180, 0, 0), Color.rgb(51, 106, 21), Color.rgb(0, 0, 105) };
    /**
     * Widths pair with PEN_COLORS by position; the shared index wraps at PEN_COLORS.length, so
     * both arrays need the same length.
     */
    public static final int[] PEN_WIDTHS = new int[]{ 
    		2, 1, 0 };    

    /**
     * Position in the preset arrays; it starts at 0 and moves to 1 on the first click made while
     * already in draw mode.
     */
    int penIndex = 0;
    
    public ENInkToolBar(PageController pc, ToolBarListener cb, View view) {

        this.pageController = pc;
        listener = cb;
        this.view = view;

        mAppConfig = AppConfig.getInstance(pc.host.getContext());
        // The padding value goes on all four sides, and every button shares this one Rect instance
        // as its padding.
        buttonBounds.set(mAppConfig.buttonPadding, mAppConfig.buttonPadding, mAppConfig.buttonPadding, mAppConfig.buttonPadding);

		// All seven buttons go into the tool group; the history and settings groups are created
		// empty and get no buttons here.
		toolGroup = new ButtonGroup(this, 0, true);
		historyGroup = new ButtonGroup(this, 0, true);
		settingsGroup = new ButtonGroup(this, 0, true);

        paint.setStrokeWidth(1);
        paint.setDither(true);
        paint.setAntiAlias(true);
        
        // specify tool bar buttons 
        {
            // Undo       	
        	IconButton undoBtn = new IconButton(4, 786432);    
      
             if (toolGroup.buttons.add(undoBtn)) 
                 undoBtn.padding = buttonBounds;        
             
             // Redo
             IconButton redoBtn = new IconButton(5, 786432);    
       
              if (toolGroup.buttons.add(redoBtn)) 
                  redoBtn.padding = buttonBounds;        

             // Shape
             IconButton shapeBtn = new IconButton(8, 786432);

              if (toolGroup.buttons.add(shapeBtn)) 
                  shapeBtn.padding = buttonBounds;        

            // pen/draw: click - toggle
            CheckButton drawBtn = new CheckButton(1, 786432);
             
            if (toolGroup.buttons.add(drawBtn)) 
                drawBtn.padding = buttonBounds;

            // erase
            IconButton eraseBtn = new IconButton(2, 786432);
            
            if (toolGroup.buttons.add(eraseBtn)) 
            	eraseBtn.padding = buttonBounds;           
          
            // pan/select
            IconButton panBtn = new IconButton(3, 786432);
            
            if (toolGroup.buttons.add(panBtn)) 
                panBtn.padding = buttonBounds;            
        	
            // save/exit
            IconButton finishBtn = new IconButton(7, 786432);
            
            if (toolGroup.buttons.add(finishBtn)) 
               finishBtn.padding = buttonBounds;
        }
        
        buttons = new ArrayList<ToolButton>(toolGroup.buttons);
        buttons.addAll(historyGroup.buttons);
        buttons.addAll(settingsGroup.buttons);
    }

	@Override
	public void onToolBarChanged() {
		
	}

    @Override
    public void onButtonClick(ToolButton button) {
    	
        if (button == null)
            return;
        
        TaggedLogger.verbose(" ----- onClick() OVER button._id=" + button.id
                                 + " button.isActive()=" + button.isActive() + " _upperBar="
                                         + null);

        // Mode values used here are 1 for draw, 2 for pan/select and 3 for erase, matching the
        // checks in updateButtons.
        switch (button.id) {

            case 8: // shape

            	pageController.canCommitEdit();
            	break;
            	
            case 2: // erase
            	pageController.setMode(3);
            	break;
            	
            case 1: // draw
                
            	int currMode = pageController.getMode();
            	
            	// Clicking draw while already drawing cycles the preset. From index 0 a click
            	// gives index 1, which is colour rgb(51, 106, 21) with width entry 1; after index
            	// 2 the index wraps back to 0.
            	if(currMode == 1){
            		
            		penIndex++;
            		penIndex %= PEN_COLORS.length;            		
            		pageController.setColorIndex(PEN_COLORS[penIndex]);
            		pageController.setPenWidthIndex(PEN_WIDTHS[penIndex]);
            	}
            	else
            		pageController.setMode(1);                
            
                break;

            case 3: // pan/select
            	
            	pageController.setMode(2);            	
                break;     

            case 4: // undo

                // Undo and redo run only when the button is not in its active state.
                if (!button.isActive()) {                
                        pageController.undo2();
                }
                break;

            case 5: // redo
                if (!button.isActive()) {                
                                pageController.redo2();
                }
                break;

            case 7: // finish
                pageController.exitWithReason(ENInkControlCallback.SaveReason.ReasonSave);                                        	
                break;

            case 6: // settings
    		    
                Activity act = (Activity)view.getContext();
          	    Intent i = new Intent("com.evernote.eninkcontrol.CONFIG");
          	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          	    try{
          		    act.startActivity(i);
          	    } catch (Exception e) {
          		    TaggedLogger.verbose("============= safeStartActivity(): exception", e);
          	    }
                
                break;
        }

        // The listener is notified after every non-null click, whether or not a case matched.
        listener.onToolBarChanged();
    }

    /** Update button icons and active/enabled state from the page controller state;
     * notifies the listener if any button has changed.
     */
    public void updateButtons(boolean checkInks) {
    	
        boolean changed = false;
        int mode = pageController.getMode();
        
        for (ToolButton btn : buttons) {

        	switch(btn.id){
	        	case 1: // draw
	        		
	        		int id = penIcon;
	        		int selid =  penActiveIcon;
	        		        		
	                // changed gathers whether any icon, active flag or style differs from before,
	                // so the listener is notified at most once per call.
	                changed |= setButtonIcon((IconButton) btn, id, selid);
	                changed |= btn.setActive(mode == 1);
	                
					StrokeStyle style = pageController.getViewState();
					if (style == null) {
						changed |= ((CheckButton) btn).setStyle(0, 0);
					} else {
						
						// Style type 0 maps to icon type 1, type 2 maps to 5, and any other type
						// maps to 3; with no style, both colour and type are 0.
						int icon_type = 3;
						
						if(style.type == 0)
							icon_type = 1;
						else 
						if(style.type == 2)
							icon_type = 5;
						
						changed |= ((CheckButton) btn).setStyle(style.color, icon_type);											
					}
	        		
	        		break;
	        		
	        	case 2: // erase
	        		
	        		id = eraserIcon;
	        		selid =  eraserActiveIcon;
	        		
	                changed |= setButtonIcon((IconButton) btn, id, selid);
	                changed |= btn.setActive(mode == 3);
	                break;
	
	        	case 3: // pan/select
	        		
	        		id = selectIcon;
	        		selid =  selectActiveIcon;
	        		
	                changed |= setButtonIcon((IconButton) btn, id, selid);
	                changed |= btn.setActive(mode == 2);
	                
	                break;
	                
	        	case 8: // shape
	        		
					// The current shape index picks the icon. Indexes 0 and 5 and unknown values
					// all show the line icon, and index 0 also disables the button.
					id = pageController.getCurrentIndex();				

					int iconID;					
					
					switch (id) {
					case 0:
						iconID = R.drawable.ic_shape_line;
						break;
					case 1:
						iconID = R.drawable.ic_shape_rectangle;
						break;
					case 2:
						iconID = R.drawable.ic_shape_circle;
						break;
					case 3:
						iconID = R.drawable.ic_shape_ellipse;
						break;
					case 4:
						iconID = R.drawable.ic_shape_arrow;
						break;
					case 6:
						iconID = R.drawable.ic_shape_triangle;
						break;
					case 5:
						iconID = R.drawable.ic_shape_line;
						break;
						
					default:
						iconID = R.drawable.ic_shape_line;;
					}
					
	        		changed |= setButtonIcon((IconButton) btn, iconID, iconID);
	                changed |= btn.setEnabled(id != 0); // not enabled for shape value '0'
	                
	                break;
	                
	            case 4: // undo

	            	id = undoIcon;
	            		
	                changed |= setButtonIcon((IconButton) btn, id, id);
	                changed |= btn.setEnabled(pageController.canUndo2());
	                
	            	break;
	
	            case 5: // redo

	            	id = redoIcon;
	            		
	                changed |= setButtonIcon((IconButton) btn, id, id);
	                changed |= btn.setEnabled(pageController.canRedo2());
	            	
	            	break;
	
	            case 7: // finish

	            	id = checkIcon;
	            		
	                changed |= setButtonIcon((IconButton) btn, id, id);	    
	            	
	            	break;
	    		            
					case 6: // settings

						id = settingsIcon;

						changed |= setButtonIcon((IconButton) btn, id, id);

						break;
				
        	}
        }

        if (changed)           {      
        	listener.onToolBarChanged();
        }
    }
    
    /** Update button position and size of the tool, history and settings bars.
     */
    public void setBarBounds(Rect toolR, Rect histR, Rect settingsR) {
    	
        toolBounds = toolR;
        historyBounds = histR;
        settingsBounds = settingsR;
        
        // Each group's tile is a drawable sized to its intrinsic bounds. Both orientation branches
        // load the same resources, so orientation only affects layout.
        if(toolR != null){

            Drawable tile;
            Resources res = view.getContext().getResources();
            
            if (toolBounds.height() > toolBounds.width()) {
                tile = res.getDrawable(R.drawable.page_buttons_tile);
                penIcon = R.drawable.tool_pen;
                penActiveIcon = R.drawable.tool_pen_active;
                selectIcon = R.drawable.tool_select;
                selectActiveIcon = R.drawable.tool_select_active;
                eraserIcon = R.drawable.tool_eraser;
                eraserActiveIcon = R.drawable.tool_eraser_active;
                checkIcon = R.drawable.ic_check;
                undoIcon = R.drawable.tool_undo;
                redoIcon = R.drawable.tool_redo;
            } else {
                tile = res.getDrawable(R.drawable.page_buttons_tile);
                penIcon = R.drawable.tool_pen;
                penActiveIcon = R.drawable.tool_pen_active;
                selectIcon = R.drawable.tool_select;
                selectActiveIcon = R.drawable.tool_select_active;
                eraserIcon = R.drawable.tool_eraser;
                eraserActiveIcon = R.drawable.tool_eraser_active;
                checkIcon = R.drawable.ic_check;
                undoIcon = R.drawable.tool_undo;
                redoIcon = R.drawable.tool_redo;
            }
            
            Rect rect = new Rect(0, 0, tile.getIntrinsicWidth(), tile.getIntrinsicHeight()); 
            
            toolGroup.setTileBounds(rect);
            toolGroup.tile = tile;
        }

        if(histR != null){

            Drawable tile;
            Resources res = view.getContext().getResources();
            
            if (historyBounds.height() > historyBounds.width()) {
                tile = res.getDrawable(R.drawable.page_buttons_tile);
                undoIcon = R.drawable.tool_undo;
                redoIcon = R.drawable.tool_redo;
            } else {
                tile = res.getDrawable(R.drawable.page_buttons_tile);
                undoIcon = R.drawable.tool_undo;
                redoIcon = R.drawable.tool_redo;
            }
            
            Rect rect = new Rect(0, 0, tile.getIntrinsicWidth(), tile.getIntrinsicHeight()); 
            
            historyGroup.setTileBounds(rect);
            historyGroup.tile = tile;
        }
        
        if(settingsR != null){

            Drawable tile;
            Resources res = view.getContext().getResources();
            
            if (settingsBounds.height() > settingsBounds.width()) {
                tile = res.getDrawable(R.drawable.page_buttons_tile);
                settingsIcon = R.drawable.ic_settings;
            } else {
                tile = res.getDrawable(R.drawable.page_buttons_tile);
                settingsIcon = R.drawable.ic_settings;
            }
            
            Rect rect = new Rect(0, 0, tile.getIntrinsicWidth(), tile.getIntrinsicHeight()); 
            
            settingsGroup.setTileBounds(rect);
            settingsGroup.tile = tile;
        }
        
        // A group is laid out horizontally only when it is wider than tall; a square rect gets a
        // vertical layout.
        if(toolBounds != null){           
        	toolGroup.layout((toolBounds.width() > toolBounds.height() ? true : false), toolBounds, false);
        }
        
        if(histR != null){        	
        	historyGroup.layout((histR.width() > histR.height() ? true : false), histR, false);
        }
        
        if(settingsR != null){
        	settingsGroup.layout((settingsR.width() > settingsR.height() ? true : false), settingsR, false);
        }
        
        // The listener is notified even when all three rects are null.
        listener.onToolBarChanged();
    }

    /** Draw all toolButtons on the given canvas.
     *
     * @param canvas where to draw the bar.
     * @param angle rotation of the button icons in degrees.
     */
    public void draw(Canvas canvas, float angle) {
    	
    	drawGroup(toolGroup, canvas, angle);
    	drawGroup(historyGroup, canvas, angle);
    	drawGroup(settingsGroup, canvas, angle);    	
    }
    
    /**
     * Skips hidden, invisible and off-clip buttons. A button counts as active when it is active
     * while no button in its group is pressed, or when its flags carry bit 0x10000.
     */
    public void drawGroup(ButtonGroup group, Canvas canvas, float angle){
    
        boolean activeTile;
        Rect viewRect = canvas.getClipBounds();

        for (ToolButton btn : group.buttons) {

            if(btn.isHidden() || !btn.isVisible()) 
                continue;

            Rect btnR = btn.getRect();

            if (!Rect.intersects(btnR, viewRect))
                continue;

            activeTile = (btn.isActive() && group.pressedButton == null) || ((btn.flags & 0x10000) != 0);                
            
            // tile highlighter
            if(activeTile){
                if (group.tile != null) {
                    group.tile.setBounds(btnR);
                    group.tile.draw(canvas);                                         
                }
            }
            else{
                if (group.tile != null) {
                    group.tile.setBounds(btnR);
                    group.tile.draw(canvas);
                }                
            }
            
            btn.draw(canvas, activeTile, angle);
        }
    }
    
    /**
     * The groups get the event in the order tool, history, settings; the first group that consumes
     * it ends the search.
     */
    public boolean onTouch(MotionEvent event) {
    	
        if ((toolGroup != null) && toolGroup.onTouch(event)) {
            return true;
        }
        if ((historyGroup != null) && historyGroup.onTouch(event)) {
            return true;
        }
        if ((settingsGroup != null) && settingsGroup.onTouch(event)) {
            return true;
        }
        return false;
    }

    /**
     * Loads drawables only when the id differs from the button's current iconId, and a zero
     * selected id leaves no active icon. Returns true whenever a new icon was requested.
     */
    boolean setButtonIcon(IconButton button, int id, int selid) {
    	if (button.iconId != id) {
    		button.setIcon2(id,
					view.getContext().getResources().getDrawable(id),
					(selid != 0 ? view.getContext().getResources().getDrawable(selid) : null));
    		return true;
    	}
    	return false;
    }    
}
