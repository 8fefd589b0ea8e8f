/*
 * Narrow wrapper exposing four RichTextComposer operations on rvg views, each forwarding directly
 * to the wrapped composer. getUndoManager casts the composer's undo manager to UndoManager and
 * fails at runtime if it is another type.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.ComposerView;
import com.evernote.note.composer.undo.UndoManager;

public class RichTextComposerFacade {

    private RichTextComposer composer;

    public RichTextComposerFacade(RichTextComposer composer) {
        this.composer = composer;
    }

    public void applyRvgs(ComposerView first, ComposerView[] divs) {
        composer.applyRvgs(first, divs);
    }

    public UndoManager getUndoManager() {
        return (UndoManager) composer.getUndoManager();
    }

    public void focusRvg(ComposerView view) {
        composer.setFocussedRvg(view);
    }

    public void activateRvg(ComposerView view) {
        composer.activateRvg(view);
    }
}
