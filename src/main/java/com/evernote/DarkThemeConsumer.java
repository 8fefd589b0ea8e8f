package com.evernote;

import app.core.ThemeUtil;
import io.reactivex.functions.Consumer;

/**
 * Applies the dark theme setting each time it changes.
 */
class DarkThemeConsumer implements Consumer<Boolean> {

    private final Evernote application;

    DarkThemeConsumer(Evernote application) {
        this.application = application;
    }

    @Override
    public void accept(Boolean useDarkTheme) {
        ThemeUtil.applyThemeMode();
    }
}
