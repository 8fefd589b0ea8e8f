/*
 * Base list screen for cooperation spaces that shows header rows and space rows in one
 * RecyclerView, with pull-to-refresh, sort actions and error and empty states. Subclasses register
 * item binders in bindAdapter and fill spaceItems through loadItems (on resume and retry) or
 * fetchItems (on sort changes), then call updateViewState to rebuild displayList and pick the
 * error or content view. The adapter holds displayList, so spaceItems and headerItems reach the
 * screen only after updateViewState copies them. Sync error broadcasts are passed to
 * onRefreshFailed. onCreateView must run before updateViewState, because it sets up the views that
 * method touches.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.PullToRefreshSupport;
import com.evernote.ui.cooperation.itemview.VelviTraSortBinder;
import com.evernote.ui.cooperation.model.SpaceHeaderItem;
import com.obnevio.voicenote.R;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public abstract class RefreshableListFragment extends EvernoteFragment implements PullToRefreshSupport, VelviTraSortBinder.SortActionListener {

    /**
     * Stub for the empty state, inflated at most once; after that, emptyStateView holds the
     * inflated view.
     */
    private ViewStub emptyStateStub;
    /**
     * Subclasses receive this adapter in bindAdapter to register their binders.
     */
    MultiTypeAdapter adapter = new MultiTypeAdapter();
    public RecyclerView recyclerView;
    private Group errorLayout;
    private View emptyStateView;

    /**
     * The combined list the adapter shows, headerItems followed by spaceItems, rebuilt on each
     * updateViewState.
     */
    private Items displayList = new Items();
    private Items headerItems = new Items();
    /**
     * Data rows filled by subclasses; cleared on pull-to-refresh and passed to loadItems and
     * fetchItems.
     */
    public Items spaceItems = new Items();

    /**
     * Sort mode: 0 by update time, 1 by creation time, 2 by name; also copied into the header's
     * sortType when the view is created.
     */
    protected int loadMode = 0;

    @Override
    public void onSortByUpdateTime() {
        // Each sort action sets loadMode first and then asks fetchItems to reload with it.
        loadMode = 0;
        fetchItems(spaceItems);
    }

    /**
     * Called on each onCreateView, before the adapter receives displayList.
     */
    protected abstract void bindAdapter(MultiTypeAdapter adapter);

    public Items getHeaderItems() {
        return headerItems;
    }

    /**
     * Called from onResume and from the retry button.
     */
    protected abstract void loadItems(Items items);

    protected abstract void fetchItems(Items items);

    // state 0 shows the error layout, state 1 shows the loaded items or the empty state
    protected void updateViewState(int state) {
        // The list is rebuilt before the branch, so the error state still shows the header and any
        // old rows behind the error layout.
        displayList.clear();
        displayList.addAll(headerItems);
        displayList.addAll(spaceItems);
        // Any other state value rebuilds displayList without changing visibility or notifying the
        // adapter.
        switch (state) {
            case 0: {
                errorLayout.setVisibility(View.VISIBLE);
                if (null != emptyStateView) {
                    emptyStateView.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
            break;
            case 1: {
                errorLayout.setVisibility(View.GONE);
                // With no rows, the empty state replaces the list; the first time, the stub is
                // inflated and its create button wired, and later calls only show the inflated
                // view.
                if (spaceItems.isEmpty()) {
                    if (null == emptyStateView) {
                        if (null != emptyStateStub) {
                            emptyStateStub.setLayoutResource(R.layout.cooperation_space_empty_state);
                            emptyStateView = emptyStateStub.inflate();
                            CooperationSpaceListFragment f = ((CooperationSpaceListFragment)this);
                            if (null != f.getHostActivity()) {
                                // The lookup goes through the host activity's view tree, so it
                                // finds the button only once the fragment's views are attached.
                                TextView createBtn = f.getHostActivity().findViewById(R.id.create_cooperate_space_btn);
                                if (null != createBtn) {
                                    createBtn.setOnClickListener(new CreateSpaceClickListener(f));
                                }
                            }
                        }
                    }else {
                        emptyStateView.setVisibility(View.VISIBLE);
                    }
                    recyclerView.setVisibility(View.GONE);
                } else {
                    if (null != emptyStateView) {
                        emptyStateView.setVisibility(View.GONE);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // The adapter is notified in both states after displayList is rebuilt.
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public boolean handleExternalIntent(Context context, Intent intent) {
        // Only SYNC_ERROR intents are acted on, using their message extra; every intent is
        // reported as handled.
        if ("com.obnevio.voicenote.action.SYNC_ERROR".equals(intent.getAction())) {
            String message = intent.getStringExtra("message");
            onRefreshFailed(message);
        }
        return true;
    }

    @Override
    public void onSortByCreationTime() {
        loadMode = 1;
        fetchItems(spaceItems);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates with the themed context's inflater rather than the one passed in, so the layout
        // picks up that theme.
        LayoutInflater lf = (LayoutInflater) getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) lf.inflate(R.layout.cooperation_space_layout, container, false);
        setToolbar2((Toolbar) rootView.findViewById(R.id.toolbar));
        Drawable moreIcon = getResources().getDrawable( R.drawable.ic_more_green, null);
        getToolbar().setOverflowIcon(moreIcon);
        SwipeRefreshLayout pullToRefreshLayout = rootView.findViewById(R.id.pull_to_refresh_container);
        setupSwipeRefresh(pullToRefreshLayout, this);

        // This must come before setAdapter below, because RecyclerView rejects the change once the
        // adapter has observers.
        adapter.setHasStableIds(true);
        bindAdapter(adapter);
        // This cast assumes the same subclass as in updateViewState. The header item is created
        // again on each call and replaces the previous header row.
        CooperationSpaceListFragment f = (CooperationSpaceListFragment) this;
        if (null != f.headerItem) {
            headerItems.remove(f.headerItem);
        }
        SpaceHeaderItem spaceHeaderItem = new SpaceHeaderItem();
        f.headerItem = spaceHeaderItem;
        // The header takes the current loadMode, so a recreated view keeps the chosen sort.
        spaceHeaderItem.sortType = loadMode;
        spaceHeaderItem.showSort = true;
        headerItems.add(spaceHeaderItem);
        emptyStateStub = rootView.findViewById(R.id.empty_state_view_stub);
        // The adapter keeps this same displayList object, which is why updateViewState clears and
        // refills it instead of replacing it.
        adapter.setItems(displayList);
        recyclerView = rootView.findViewById(R.id.cooperate_space_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        errorLayout = rootView.findViewById(R.id.error_layout);
        TextView refreshTv = rootView.findViewById(R.id.refresh);
        // The retry view may be absent from the layout, so its listener is set only when it is
        // found.
        if (null != refreshTv) {
            refreshTv.setOnClickListener(new RefreshClickListener(this));
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        LOG.info("coop_space: onRefresh", null);
        // The cleared rows stay on screen until updateViewState rebuilds displayList.
        spaceItems.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, passing the existing spaceItems to loadItems.
        loadItems(spaceItems);
    }

    @Override
    public void onSortByName() {
        loadMode = 2;
        fetchItems(spaceItems);
    }

    @Override
    public void configureSyncFilter(@NonNull IntentFilter syncFilter) {
        // Registers the same action that handleExternalIntent checks for.
        syncFilter.addAction("com.obnevio.voicenote.action.SYNC_ERROR");
    }
}
