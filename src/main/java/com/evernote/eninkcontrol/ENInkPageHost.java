/*
 * Declares what a page host offers on top of the control callbacks: gesture and swipe handling,
 * page visibility, access to the page queue, store and notebook manager, editing of polylines,
 * page layout, zoom, and pause/resume. The fragment passes its control to attachPageHost as this
 * host.
 */
package com.evernote.eninkcontrol;

import android.content.Context;
import android.view.View;

import com.evernote.eninkcontrol.cache.NotebookInfo;
import com.evernote.eninkcontrol.cache.NotebookManager;
import com.evernote.eninkcontrol.cache.PageRequestQueue;
import com.evernote.eninkcontrol.cache.PageStore;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.Polyline;
import com.evernote.eninkcontrol.pageview.PageLayout;

import java.util.List;

/**
 * Extending the callback lets a host be passed wherever a callback is expected, and lets it
 * forward saves and events itself.
 */
public interface ENInkPageHost extends ENInkControlCallback{

	enum GestureMode { ZoomIn, ZoomOut, Pan,  Rotation }
	
    boolean handleGesture(int scrollDelta, int scaleDelta, int buttons, int deviceID, 
			int gestureType, int state);
    boolean handlePageSwipe(int offset, int pageID, boolean pageVisible);

    public boolean isPageVisible(int index);	
    public PageRequestQueue getPageLayout();    
    public PageStore getPageBundle();
    NotebookManager getNotebookManager();
    
    public void clear();
    public Context getContext();
    
    public void postOnView(View view, Runnable runnable);
    public List<NotebookInfo> getPages(boolean includeEmpty);
    public void addPolyline(Polyline polyline);
    public PUSizeF getDefaultPageSize(); 
    public void setPolylines(List<Polyline> polylines);    
    public boolean applyPageLayout(int index, int startPage, PageLayout newLayout, boolean useTransition);    
     
	public boolean hasPendingEdits();
	public void setZoom(int oldzoom);
	public DocumentView getPageViewer();
	public void setGestureMode(GestureMode mode);	
	public void onResume();    
	public void onPause();	
}
