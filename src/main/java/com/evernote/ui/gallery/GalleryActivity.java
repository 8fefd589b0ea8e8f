/*
 * Hosts a GalleryFragment and forwards activity callbacks to it. Activity results, dialog creation
 * and state saving go to the fragment first and then to the base activity. On creation it hands
 * the launching intent to the fragment and empties the shared snippet thumbnail cache, and each
 * resume reports the gallery screen to analytics. Tablets and phones use different layouts, and
 * the screen is subject to PIN lock.
 */
package com.evernote.ui.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.cache.SnippetThumbnailCache;
import com.evernote.util.TabletDetector;
import com.obnevio.voicenote.R;

public class GalleryActivity extends EvernoteFragmentActivity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(GalleryActivity.class);


    @Override
    public EvernoteFragment createFragment() {
        return new GalleryFragment();
    }

    @Override
    protected int getLayoutId() {
        return TabletDetector.isTablet2() ? R.layout.fragment_shell_tablet_gallery : R.layout.fragment_shell_gallery;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        mMainFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        mMainFragment.postIntentUpdate(intent);
        // Runs on every creation, including recreation after a configuration change, so cached
        // thumbnails are rebuilt each time.
        SnippetThumbnailCache.getInstance().evictAll();
        LOG.info("cleared thumbnail cache...", null);
    }

    @Override
    public Dialog onCreateDialog(final int id) {
        final Dialog dialog = mMainFragment.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        } else {
            // A null dialog from the fragment means it does not handle this id, so the base
            // activity does.
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventTracker2.trackScreen("/gallery");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        mMainFragment.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getGAName() {
        return "GalleryActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
