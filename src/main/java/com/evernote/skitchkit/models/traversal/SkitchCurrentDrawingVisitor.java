package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.active.ActiveArrow;
import com.evernote.skitchkit.views.active.BaseVectorActiveNode;
import com.evernote.skitchkit.views.active.CropElement;
import com.evernote.skitchkit.views.active.OverlayRect;
import com.evernote.skitchkit.views.active.StampPlacer;
import com.evernote.skitchkit.views.active.TextActiveNode;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.active.TextStampEditor;
import com.evernote.skitchkit.views.active.TransformedDomStamp;
import com.evernote.skitchkit.views.active.TransformedTextNode;
import com.evernote.skitchkit.views.active.VectorActiveNode;

/**
 * Double-dispatch target of the nodes being drawn or edited on the canvas (the active nodes), so
 * the canvas renderer can draw each kind in its own way.
 */
public interface SkitchCurrentDrawingVisitor {
    void execute(ActiveArrow arrow);

    void execute(BaseVectorActiveNode node);

    void execute(VectorActiveNode node);

    void execute(CropElement node);

    void execute(OverlayRect node);

    void execute(StampPlacer placer);

    void execute(SkitchDomStamp stamp);

    void execute(TransformedDomStamp node);

    void execute(TextStampEditor node);

    void execute(TextActiveNode node);

    void execute(TextEditNode node);

    void execute(TransformedTextNode node);
}
