package com.evernote.skitchkit.views.stamp;

/** The page-building helper DocumentStamper keeps; adding a page needs one to be there. */
public class PageHelper {
}
