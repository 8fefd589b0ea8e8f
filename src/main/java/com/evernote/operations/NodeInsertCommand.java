/*
 * Toggles one node's membership in a document: apply removes the node and unapply adds it back,
 * and both do nothing when the document or the node is null. The command goes on the back stack
 * and asks for the default tool afterwards.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

public class NodeInsertCommand implements Command {

    private SkitchDomDocument mDoc;
    private SkitchDomNode mNode;

    public NodeInsertCommand(SkitchDomDocument doc, SkitchDomNode node) {
        mDoc = doc;
        mNode = node;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public void apply() {
        if (mDoc != null && mNode != null) {
            mDoc.remove(mNode);
        }
    }

    @Override
    public void unapply() {
        if (mDoc != null && mNode != null) {
            mDoc.add(mNode);
        }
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
