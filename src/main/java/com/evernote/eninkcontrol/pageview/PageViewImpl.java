/*
 * Concrete PageController that also acts as DocumentView and NotebookManager listener, adding
 * nothing beyond passing its four arguments to the superclass constructor.
 */
package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.DocumentView;
import com.evernote.eninkcontrol.ENInkPageHost;
import com.evernote.eninkcontrol.cache.NotebookManager;

public class PageViewImpl extends PageController implements DocumentView, NotebookManager.Listener {

    public PageViewImpl(ENInkPageHost host, PageView v, TemplateApplier te, PageLayout layout) {
        super(host, v, te, layout);
    }
}
