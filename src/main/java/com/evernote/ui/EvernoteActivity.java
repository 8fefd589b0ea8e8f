package com.evernote.ui;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

/** A screen of the app that holds its own views rather than a main fragment. */
public abstract class EvernoteActivity extends BetterFragmentActivity {

    public static final TaggedLogger logger = TaggedLogger.forClass(EvernoteActivity.class);

    /** The menu that the screen's action bar shows; 0 shows none. */
    public int getOptionMenuResId() {
        return 0;
    }

    /** The toolbar in the screen's layout, if it has one. */
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuResId = getOptionMenuResId();
        if (menuResId != 0) {
            getMenuInflater().inflate(menuResId, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }
}
