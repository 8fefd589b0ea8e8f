package com.evernote.ui.cooperation;

import android.annotation.SuppressLint;

import com.evernote.ui.cooperation.itemview.CooperationSpaceItemBinder;
import com.evernote.ui.cooperation.itemview.VelviTraSortBinder;
import com.evernote.ui.cooperation.model.CoSpaceInfo;
import com.evernote.ui.cooperation.model.SpaceHeaderItem;
import com.evernote.util.AppLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.db.repo.VelviTraDao;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The list of the account's spaces, under a header row that picks the order (last update, creation,
 * name); a tap opens the space. The list is read from the database on each resume and after a pull
 * to refresh has synced.
 */
public class CooperationSpaceListFragment extends RefreshableListFragment {

    /** The header row; RefreshableListFragment makes it when the view is created. */
    SpaceHeaderItem headerItem;

    private final CooperationSpaceItemBinder spaceBinder = new CooperationSpaceItemBinder();

    /** Spaces are a feature of the China service's accounts. */
    public static boolean isSpaceOpened() {
        return AppLocator.accountManager().getAccount().getSessionInfo().isVelviTraEnabled();
    }

    @Override
    protected void bindAdapter(MultiTypeAdapter adapter) {
        VelviTraSortBinder sortBinder = new VelviTraSortBinder();
        sortBinder.setSortListener(this);
        adapter.register(SpaceHeaderItem.class, sortBinder);
        adapter.register(CoSpaceInfo.class, spaceBinder);
    }

    @Override
    protected void loadItems(Items items) {
        fetchItems(items);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void fetchItems(final Items items) {
        final int mode = loadMode;
        if (headerItem != null) {
            headerItem.sortType = mode;
        }
        spaceBinder.setMode(mode);
        new VelviTraDao().listVelviTraInfo()
                .map(spaces -> sorted(spaces, mode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(spaces -> {
                    items.clear();
                    items.addAll(spaces);
                    if (recyclerView != null) {
                        updateViewState(1);
                    }
                }, error -> {
                    LOG.error("coop_space: loading the spaces failed", error);
                    if (recyclerView != null) {
                        updateViewState(0);
                    }
                });
    }

    /** 0 newest update first, 1 newest creation first, 2 by name. */
    static List<CoSpaceInfo> sorted(List<CoSpaceInfo> spaces, int mode) {
        List<CoSpaceInfo> list = new ArrayList<>(spaces);
        Comparator<CoSpaceInfo> comparator;
        if (mode == 1) {
            comparator = (a, b) -> Long.compare(b.getCreate_time(), a.getCreate_time());
        } else if (mode == 2) {
            comparator = (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        } else {
            comparator = (a, b) -> Long.compare(b.getUpdate_time(), a.getUpdate_time());
        }
        Collections.sort(list, comparator);
        return list;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        loadItems(spaceItems);
    }
}
