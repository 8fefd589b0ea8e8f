package com.evernote.android.ce.event;

/** A template needs a paid plan. */
public class SuperTemplatePayWallEvent extends CeEvent {
}
