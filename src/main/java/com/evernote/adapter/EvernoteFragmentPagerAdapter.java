package com.evernote.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A pager adapter of fragments that tells a listener when a page's fragment is made, when the
 * pages change, and when the pager has finished laying its pages out (then the fragments of the
 * current pages exist and may be used).
 */
public abstract class EvernoteFragmentPagerAdapter extends FragmentPagerAdapter {

    /** Told about the pages of the adapter; a listener usually removes itself once it is ready. */
    public interface PageListener {

        void onPageCreated(int position, Fragment fragment);

        void onPagesChanged();

        void onReady();
    }

    private final FragmentManager fragmentManager;
    private int containerId = View.NO_ID;
    @Nullable
    private PageListener pageListener;

    public EvernoteFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    /** The fragment of a page; a page that has none gives null. */
    @Nullable
    @Override
    public abstract Fragment getItem(int position);

    public void setPageListener(@Nullable PageListener listener) {
        pageListener = listener;
    }

    /** The fragment that the fragment manager already holds for the page, or null. */
    @Nullable
    public Fragment findFragment(int position) {
        if (containerId == View.NO_ID) {
            return null;
        }
        return fragmentManager.findFragmentByTag("android:switcher:" + containerId + ":" + getItemId(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        containerId = container.getId();
        Object item = super.instantiateItem(container, position);
        PageListener listener = pageListener;
        if (listener != null && item instanceof Fragment) {
            listener.onPageCreated(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        PageListener listener = pageListener;
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        PageListener listener = pageListener;
        if (listener != null) {
            listener.onPagesChanged();
        }
    }
}
