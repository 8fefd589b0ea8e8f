/*
 * Contract through which an ink control reports saves, closing, flushing, errors, scroll offsets
 * and page selection to its owner, and hands over its page host.
 */
package com.evernote.eninkcontrol;

public interface ENInkControlCallback {
	
	enum SaveReason { ReasonSave, ReasonDiscard, ReasonRestart, ReasonFocusLost, ReasonTest }
	
	void save(ENInkPageHost control, long sinceStrokeStartTime, String matchHash, SaveReason saveReason);
	void close();	
	void flush();	
	void handleEvent(PageException e);
	int getOffset(int[] scrollPos); 
    int selectPage(int pageID, boolean forceRedraw);
    public boolean isReadOnly();
    void attachPageHost(ENInkPageHost host);
	
}
