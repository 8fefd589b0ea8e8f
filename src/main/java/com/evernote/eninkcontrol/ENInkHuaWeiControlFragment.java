/*
 * Hosts an ink control as an Android fragment and relays each callback from that control to an
 * outer callback set separately. The configuration setters store values in fields. onCreateView
 * restores those fields from any saved state and then applies them while it builds the control.
 * onSaveInstanceState writes the same keys back, reading the scroll position and pen settings live
 * from the page controller. onPause and onResume pause and resume the control's render loop and
 * surface view. setCallback has to come before onCreateView, or the control's page host is never
 * passed on.
 */
package com.evernote.eninkcontrol;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.eninkcontrol.cache.NotebookInfo;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageController;

import java.util.List;

public class ENInkHuaWeiControlFragment extends ENInkBaseControlFragment implements ENInkControlCallback { 

	/**
	 * Vertical page scroll position handed to the control in onCreateView; set from saved state or
	 * from setPageScrollPos.
	 */
	float pageScrollPos = 0;
	/**
	 * Tool mode restored from saved state; 1 is the draw mode, the same value the toolbar treats
	 * as draw.
	 */
	int currTool = 1; // draw mode
	/**
	 * Pen colour and width values restored from saved state and passed to the page controller's
	 * colour and width setters on re-creation.
	 */
	int penColor = 0xFF222222;
	int penWidth = 1; 
	/**
	 * Initial scroll offset, applied once in onCreateView and only when both values are
	 * non-negative and not both zero.
	 */
	int initialOffsetX = 0;
	int initialOffsetY = 0;	
	boolean autoAddEmptyPage = false;
	String externalDirPath = null;
	List<NotebookInfo> pages = null;
	boolean testRenderingMode = false;
	PUSizeF defaultPageSize = null;
	private ENInkHuaWeiControl mControl;
	/**
	 * Outer receiver that every callback method forwards to; while it is null, the forwarding
	 * methods return early or return defaults.
	 */
	ENInkControlCallback callback;
	
	/**
	 * Reads back the keys written by onSaveInstanceState. Missing keys fall back to zero or to the
	 * field's current value. The default page size is rebuilt only when both width and height are
	 * present.
	 */
	private void restoreState(Bundle state){
		// init new ink control from saved fragment state
		externalDirPath = state.getString("externalDirPath");
		
		if(state.containsKey("defaultPageWidth") && state.containsKey("defaultPageHeight")){
			defaultPageSize = new PUSizeF();
			defaultPageSize.x = state.getFloat("defaultPageWidth");
			defaultPageSize.y = state.getFloat("defaultPageHeight");
		}		
		
		initialOffsetX = state.getInt("initialOffsetX", 0);
		initialOffsetY = state.getInt("initialOffsetY", 0);
		autoAddEmptyPage = state.getBoolean("autoAddEmptyPage", autoAddEmptyPage);
		
		pageScrollPos = state.getFloat("currPageScrollPos", 0);
		currTool = state.getInt("currTool", currTool);
		penColor = state.getInt("currPenColor", penColor);
		penWidth = state.getInt("currPenWidth", penWidth);		
	}
	
	@Override
	public void setTestRenderingMode(boolean test){
		testRenderingMode = test;
	}
	
	@Override
	public void save(ENInkPageHost control, long sinceStrokeStartTime, String matchHash, SaveReason reason){		
		// Nothing happens before onCreateView has built the control or before setCallback.
		if(mControl == null || callback == null){
			return;
		}
		
		// A null host stands for this fragment's own control.
		if(control == null)
			control = mControl;
		
		// The control is marked as closing and switched to asynchronous saving before the outer
		// callback sees the save.
		mControl.setClosingInProgress(true);
		if(mControl != null && callback != null){
			mControl.setAsyncSave();
		}

		// The callback is known to be set here, checked at the start of this method.
		callback.save(control, sinceStrokeStartTime, matchHash, reason);
	}
	
	@Override
	public void close(){
		if(mControl == null)
			return;
		
		if(callback == null)
			return;
		
		callback.close();
	}
	
	@Override
	public void flush(){
		if(callback == null)
			return;
		
		callback.flush();
	}
	
	@Override
	public int getOffset(int[] scrollPos){
		// Without a callback, the first two entries of scrollPos are zeroed and 0 is returned, so
		// a non-null array needs at least two elements.
		if(callback != null) 		
			return callback.getOffset(scrollPos);
		else{
			if(scrollPos != null){
				scrollPos[0] = 0;
				scrollPos[1] = 0;
			}
		}
		
		return 0;
	}
	
	@Override
	public void handleEvent(PageException event){
		if(callback == null)
			return;
		
		callback.handleEvent(event);
	}
	
	@Override
	public int selectPage(int pageID, boolean forceRedraw){
		if(callback == null)
			return 0;
		
		return callback.selectPage(pageID, forceRedraw);
	}
	
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
    	
    	// The control takes its context from the container, so the container must be non-null
    	// here.
    	mControl = new ENInkHuaWeiControl(container.getContext(), true);        
        	
        try {    
        	// State is restored first so that the field values applied below are the saved ones
        	// rather than the defaults.
        	if(savedInstanceState != null)
        		restoreState(savedInstanceState);		
        	
        	mControl.setTestRenderingMode(testRenderingMode);
        	mControl.standalone = false;
        	mControl.setDefaultPageSize(defaultPageSize);        	
        	mControl.setTestRenderingMode(testRenderingMode);
        	// Passing this fragment as the callback routes the control's saves, closes and events
        	// through the forwarding methods to the outer callback.
        	mControl.initialize(this, pages, externalDirPath);
        	
        	// apply the initial scroll offset
        	if((initialOffsetX != 0 || initialOffsetY != 0) && mControl != null && mControl.pageViewer != null) {
        		PageController controller = (PageController) mControl.pageViewer;
        		if(initialOffsetX >= 0 && initialOffsetY >= 0) {
        			controller.offsetX = initialOffsetX;
        			controller.offsetY = initialOffsetY;
        			controller.scrollTo(initialOffsetX, initialOffsetY, true);
        		}
        	}
            	
            mControl.setAutoAddEmptyPage(autoAddEmptyPage);
            mControl.setBackgroundColor(0);
            mControl.setFocusable(true);
            mControl.setFocusableInTouchMode(true);
            mControl.setOnKeyListener(new View.OnKeyListener() {
            	@Override
            	public boolean onKey(View v, int i, KeyEvent keyEvent) {
            		return false;
            	}
            });        
                
        	mControl.setPageScrollPos(pageScrollPos);
            
    		// set up pen
    		if (savedInstanceState != null) {    			
    			PageController controller = (PageController) mControl.pageViewer;
    			controller.setMode(currTool);
    			controller.setColorIndex((penColor));
    			controller.setPenWidthIndex(penWidth);
    		}
    		
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // Reaches the outer callback only if setCallback was called before the view was created.
        attachPageHost(mControl);
        return mControl;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if(mControl != null){
        	// The render loop is paused before the surface view; onResume restarts them in the
        	// reverse order.
        	mControl.renderLoop.pause();
        	mControl.surfaceView.onPause();
        }
    }
    
    @Override
    public void onResume(){
    	super.onResume();    	
    	if(mControl != null){
    		mControl.surfaceView.onResume();
    		mControl.renderLoop.resume();
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
    	
    	if(externalDirPath != null)
    		out.putString("externalDirPath", externalDirPath);  
    	
    	if(defaultPageSize != null){
    		out.putFloat("defaultPageWidth", defaultPageSize.x);
    		out.putFloat("defaultPageHeight", defaultPageSize.y);
    	}
    	
    	out.putInt("initialOffsetX", initialOffsetX);
    	out.putInt("initialOffsetY", initialOffsetY);
    	out.putBoolean("autoAddEmptyPage", autoAddEmptyPage);    
    	     	
    	if(mControl != null){
    		// The scroll position is read live from the controller, so a re-created fragment
    		// resumes where the user was rather than at the value last passed to setPageScrollPos.
    		out.putFloat("currPageScrollPos", mControl.pageViewer != null ? ((PageController) mControl.pageViewer).vertPageScrollPos : 0);
    		
    		if(mControl.pageViewer != null){
    			PageController controller = (PageController) mControl.pageViewer;
    			out.putInt("currTool", controller.getMode());
    			out.putInt("currPenColor", controller.getColorIndex());
    			out.putInt("currPenWidth", controller.getPenWidthIndex());
    		}
    	}
    }
	
	@Override
	public void attachPageHost(ENInkPageHost host){
		if(mControl == null)
			return;
		
		if(callback == null)
			return;
		
		callback.attachPageHost(host);
	}
	
	@Override
	public List<NotebookInfo> getPages(boolean exclude) {	
	
		if(mControl != null)
			return mControl.getPages(exclude);
	
		return null;
	}
	
	@Override
	public DocumentView getPageViewer() {
		
		if(mControl != null)
			return mControl.pageViewer;
			
		return null;
	}
	
	@Override
	public void setPageScrollPos(int pageScrollPos) {
		// Only stored: the value reaches a control at the next onCreateView, not the current view.
		this.pageScrollPos = pageScrollPos;
	}
    
	@Override
	public void setDefaultPageSize(PUSizeF defaultPageSize) {
    	
		// A copy is kept for the saved state, while a live control receives the argument itself.
		this.defaultPageSize = new PUSizeF(defaultPageSize);
		
		if(mControl != null)
			mControl.setDefaultPageSize(defaultPageSize);
	}		
	
	@Override
	public void setExternalDirPath(String externalDirPath) {		
		// Like the page list, the path is read only when onCreateView initializes a control.
		this.externalDirPath = externalDirPath;
	}

	@Override
	public void setPages(List<NotebookInfo> pages) {
		this.pages = pages;		
	}

	@Override
	public void setCallback(ENInkControlCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public boolean isReadOnly() {    	
		return false;
	}	
	
	@Override
	public void onShapeResult(ShapeResult result) {
		
	}
	
}
