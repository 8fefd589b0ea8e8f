package com.evernote.android.ce.event;

/** The user tapped a mind map node. */
public class NodeClickEvent extends CeEvent {
}
