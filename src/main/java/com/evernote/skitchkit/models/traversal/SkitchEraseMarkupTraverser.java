package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Finds the markup of a page: every node but the layers and the images being marked up. */
public class SkitchEraseMarkupTraverser {

    public Collection<SkitchDomNode> getEraseableNodes(SkitchDomDocument document) {
        List<SkitchDomNode> nodes = new ArrayList<>();
        for (SkitchDomNode child : document.getChildren()) {
            if (child != document.getBackgroundLayer() && !SkitchDomNode.TYPE_LAYER.equals(child.getType())) {
                nodes.add(child);
            }
        }
        return nodes;
    }
}
