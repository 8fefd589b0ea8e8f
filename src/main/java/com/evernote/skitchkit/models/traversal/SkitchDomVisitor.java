package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

/**
 * Double-dispatch target of the DOM: each node calls the execute method of its own kind.
 */
public interface SkitchDomVisitor {
    void execute(SkitchDomNode node);

    void execute(SkitchDomVector vector);

    void execute(SkitchDomArrow arrow);

    void execute(SkitchDomBitmap bitmap);

    void execute(SkitchDomText text);

    void execute(SkitchDomStamp stamp);
}
