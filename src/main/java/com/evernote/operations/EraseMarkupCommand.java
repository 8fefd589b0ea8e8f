/*
 * Removes from one page document every markup node that SkitchEraseMarkupTraverser reports as
 * erasable, and adds them back on unapply. The set of nodes is fixed when the command is built, so
 * nodes added afterwards are not erased by apply.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchEraseMarkupTraverser;

import java.util.Collection;

public class EraseMarkupCommand implements Command {

    private Collection<SkitchDomNode> mNodesToErase;
    private SkitchDomDocument mDoc;

    public EraseMarkupCommand(SkitchDomDocument doc) {
        SkitchEraseMarkupTraverser mTraverser = new SkitchEraseMarkupTraverser();
        // Collected once; apply and unapply both walk this same collection.
        mNodesToErase = mTraverser.getEraseableNodes(doc);
        mDoc = doc;
    }

    @Override
    public boolean shouldAddToBackstack() {
        // Never placed on the back stack, though the default tool is requested afterwards.
        return false;
    }

    @Override
    public void apply() {
        for (SkitchDomNode node : mNodesToErase) {
            mDoc.remove(node);
        }
    }

    @Override
    public void unapply() {
        for (SkitchDomNode node : mNodesToErase) {
            mDoc.add(node);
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
