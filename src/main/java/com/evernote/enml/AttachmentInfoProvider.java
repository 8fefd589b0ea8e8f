package com.evernote.enml;

/** Describes an attachment for its rendering: its name and a label for its kind. */
public interface AttachmentInfoProvider {
    String[] getAttachmentDescription(String mime, String name, String displayName);
}
