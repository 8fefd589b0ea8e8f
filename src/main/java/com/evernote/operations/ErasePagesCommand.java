/*
 * Groups one EraseMarkupCommand per page of a multipage document, in page order from index 0, so a
 * document with zero pages yields an empty group. Like each page command, the group stays off the
 * back stack and asks for the default tool.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

public class ErasePagesCommand extends OperationGroup {

    public ErasePagesCommand(SkitchMultipageDomDocument doc) {
        for (int i = 0; i < doc.getNumberOfPages(); i++) {
            addOperation(new EraseMarkupCommand(doc.getPage(i)));
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
