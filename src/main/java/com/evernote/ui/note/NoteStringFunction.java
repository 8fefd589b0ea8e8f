package com.evernote.ui.note;

import kotlin.jvm.functions.Function1;

public final class NoteStringFunction implements Function1 {
    public static final NoteStringFunction INSTANCE = new NoteStringFunction();

    private NoteStringFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        // Calls the fragment helper only for its side effect and always returns an empty string.
        CeNoteFragment.access$13800(str);
        return "";
    }
}
