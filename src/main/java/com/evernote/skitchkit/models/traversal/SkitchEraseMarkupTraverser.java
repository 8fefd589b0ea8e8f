package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds the markup of a page: every node but the layers and the images being marked up; the
 * markup inside the other layers is found too.
 */
public class SkitchEraseMarkupTraverser {

    public Collection<SkitchDomNode> getEraseableNodes(SkitchDomDocument document) {
        List<SkitchDomNode> nodes = new ArrayList<>();
        List<SkitchDomNode> children = new ArrayList<>(document.getChildren());
        for (int i = 0; i < children.size(); i++) {
            SkitchDomNode child = children.get(i);
            if (child != document.getBackgroundLayer() && !SkitchDomNode.TYPE_LAYER.equals(child.getType())) {
                nodes.add(child);
            } else if (child != document.getBackgroundLayer()) {
                children.addAll(child.getChildren());
            }
        }
        return nodes;
    }
}
