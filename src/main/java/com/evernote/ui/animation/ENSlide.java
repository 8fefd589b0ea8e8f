package com.evernote.ui.animation;

import android.transition.Slide;

/** The slide of an animated page; its animation type is the edge it slides from. */
public class ENSlide extends Slide {

    public ENSlide(int slideEdge) {
        super(slideEdge);
    }
}
