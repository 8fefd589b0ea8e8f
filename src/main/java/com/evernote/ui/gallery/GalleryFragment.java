/*
 * Loads the note's image URIs once the view exists and pages through them. onViewCreated reads the
 * intent and account, fetches the URIs on an io thread and hands them to showImages on the main
 * thread. showImages refills images, rebuilds the pages and jumps to startPosition. The adapter
 * reads images directly, so images changes only on the main thread. The pending load is disposed
 * when the view goes, and the current page is saved so a recreated screen reopens on it.
 */
package com.evernote.ui.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Pages through the images of one note. The launching intent names the note (GUID, and LINKED_NB
 * for a note of a linked notebook), its title (EXTRA_NOTE_TITLE) and the image to show first:
 * EXTRA_START_URI when the note holds it, else EXTRA_IMAGE_POSITION, else the first image.
 */
public class GalleryFragment extends EvernoteFragment {

    private static final String SI_POSITION = "SI_POSITION";

    /**
     * Backs the adapter; it stays empty until the load finishes, so the pager shows no pages
     * before then.
     */
    private final List<Uri> images = new ArrayList<>();
    private ViewPager pager;
    private Disposable loading;
    /** The page restored from a saved state; -1 until one is saved. */
    private int savedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt(SI_POSITION, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        pager = new ViewPager(inflater.getContext());
        pager.setAdapter(new ImagePagerAdapter());
        return pager;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Intent intent = getCurrentIntent();
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra("EXTRA_NOTE_TITLE");
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
        final String guid = intent.getStringExtra("GUID");
        // Any non-null LINKED_NB value marks the note as linked; the value itself is not read.
        final boolean linked = intent.getStringExtra("LINKED_NB") != null;
        final AbstractAccount account = getAccount();
        // Without a guid or an account nothing loads, and the pager stays empty.
        if (guid == null || account == null) {
            return;
        }
        // The note's images are read from the database off the main thread.
        loading = Single.fromCallable(() -> account.getNoteHelper().getImageHashUris(guid, linked))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uris -> showImages(uris, intent), error -> LOG.error("Couldn't load the note's images", error));
    }

    private void showImages(List<Uri> uris, Intent intent) {
        images.clear();
        images.addAll(uris);
        // Because getItemPosition returns POSITION_NONE, this drops every existing page and builds
        // them again from the new list.
        pager.getAdapter().notifyDataSetChanged();
        // Passing false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(startPosition(intent), false);
    }

    /** The page to open on: the saved one, the start image's, the given position, else the first. */
    int startPosition(Intent intent) {
        if (savedPosition >= 0 && savedPosition < images.size()) {
            return savedPosition;
        }
        Uri startUri = intent.getParcelableExtra("EXTRA_START_URI");
        // indexOf matches by Uri equality; a start URI that is not among the note's images gives
        // -1 and falls through to the position extra.
        int index = startUri == null ? -1 : images.indexOf(startUri);
        if (index < 0) {
            index = intent.getIntExtra("EXTRA_IMAGE_POSITION", 0);
        }
        // Example: five images, no saved page, start URI not found, EXTRA_IMAGE_POSITION 7. Since
        // 7 is out of range, page 0 opens.
        return index >= 0 && index < images.size() ? index : 0;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // pager is null when the view was never created, so no page is saved in that case.
        if (pager != null) {
            outState.putInt(SI_POSITION, pager.getCurrentItem());
        }
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            // Disposing stops showImages from running for a view that is gone.
            loading.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return "GalleryFragment";
    }

    /** One page a note image, each shown whole in an ImageView. */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageURI(images.get(position));
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
