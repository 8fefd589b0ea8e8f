package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.obnevio.voicenote.R;

/**
 * An auth page that holds inner pages of its own (the sign-in, registration and their variants)
 * in a pager that only code moves. A listener set with setPageReadyListener is told when the
 * inner pages are laid out after a showPage.
 */
public abstract class StateFragment extends BaseAuthFragment<LandingActivity> {

    private static final String KEY_POSITION = "STATE_FRAGMENT_POSITION";

    @Nullable
    private ViewPager pager;
    @Nullable
    private EvernoteFragmentPagerAdapter adapter;
    @Nullable
    private EvernoteFragmentPagerAdapter.PageListener pageReadyListener;
    private int position;

    protected abstract EvernoteFragmentPagerAdapter createPagerAdapter();

    @Override
    public int getDialogId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(KEY_POSITION, 0);
        }
        ViewPager viewPager = new ViewPager(inflater.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onTouchEvent(android.view.MotionEvent ev) {
                return false;
            }
        };
        viewPager.setId(R.id.view_pager);
        adapter = createPagerAdapter();
        adapter.setPageListener(pageReadyListener);
        viewPager.setOffscreenPageLimit(Math.max(1, adapter.getCount() - 1));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position, false);
        pager = viewPager;
        return viewPager;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, position);
    }

    @Override
    public void onDestroyView() {
        pager = null;
        adapter = null;
        super.onDestroyView();
    }

    /** The inner page shown now. */
    public int getPosition() {
        return position;
    }

    /** Moves to an inner page; the ready listener hears when the pages are laid out. */
    public void showPage(final int page) {
        position = page;
        final ViewPager viewPager = pager;
        if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(page, true);
                }
            });
        }
    }

    public void setPageReadyListener(@Nullable EvernoteFragmentPagerAdapter.PageListener listener) {
        pageReadyListener = listener;
        if (adapter != null) {
            adapter.setPageListener(listener);
        }
    }

    /** The fragment of an inner page once the pager has made it, else null. */
    @Nullable
    public Fragment getPageFragment(int page) {
        return adapter != null ? adapter.findFragment(page) : null;
    }
}
