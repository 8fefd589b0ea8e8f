package com.evernote.skitchkit.views.render;

/** A renderer of markup documents whose drop shadows can be switched on and off. */
public interface ShadowSwitchableRenderer {
    void setShadowEnabled(boolean shadowEnabled);
}
