package com.evernote;

import app.core.ThemeUtil;
import com.evernote.android.arch.appstart.theming.ThemeChangeBroadcastReceiver;
import io.reactivex.functions.Consumer;

/**
 * Applies the dark theme setting each time it changes, and tells the app's other processes
 * (TemplateApplier, another version's copy of this, did the same).
 */
class DarkThemeConsumer implements Consumer<Boolean> {

    private final Evernote application;

    DarkThemeConsumer(Evernote application) {
        this.application = application;
    }

    @Override
    public void accept(Boolean useDarkTheme) {
        ThemeUtil.applyThemeMode();
        ThemeChangeBroadcastReceiver.sendDarkThemeBroadcast(application, useDarkTheme);
    }
}
