package com.evernote.skitchkit.views.render.filter;

import com.evernote.skitchkit.models.SkitchDomNode;

/** Picks the nodes a filtered render draws. */
public interface NodeFilter {
    boolean accepts(SkitchDomNode node);
}
