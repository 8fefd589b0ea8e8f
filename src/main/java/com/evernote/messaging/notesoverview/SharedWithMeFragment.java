/*
 * Shows the items others shared with this user and routes every control into one action stream.
 * onCreateView builds the views, the search controller and the adapter, then subscribes to the
 * model's states on the UI scheduler. Each state is drawn by render, which also keeps the current
 * order so that a header click can flip it. Clicks, the filter panel and search mode all push
 * actions into the same relay. onDestroyView drops the subscriptions, so everything set up here
 * has to be rebuilt in the next onCreateView.
 */
package com.evernote.messaging.notesoverview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messaging.SharedWithMeItem;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchModeController;
import com.evernote.util.AppLocator;
import com.jakewharton.rxrelay2.PublishRelay;
import com.obnevio.voicenote.R;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The notes and notebooks that others shared with this user, grouped and ordered as chosen, with
 * a search bar and a filter by kind or sender. User input goes through {@link #getActionRelay()}
 * to {@link SharedWithMeViewModel}, whose states this fragment renders.
 */
public class SharedWithMeFragment extends EvernoteFragment implements SharedWithMeFilterFragment.Listener {

    private static final TaggedLogger LOG = TaggedLogger.forClass(SharedWithMeFragment.class);

    /** Set by the injector when the graph provides one; else the fragment builds its own model. */
    public ViewModelProvider.Factory viewModelFactory;
    /**
     * When set, states are observed on this scheduler; when null, the Android main thread is used.
     */
    public Scheduler uiScheduler;

    /**
     * A relay carries no completion or error, so a producer that ends or fails cannot end the
     * action stream that the model scans.
     */
    private final PublishRelay<SharedWithMeAction> actionRelay = PublishRelay.create();
    /**
     * Holds the header-click and state subscriptions. It is cleared rather than disposed in
     * onDestroyView, so a later onCreateView can add to it again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private View rootView;
    private ListView listView;
    private TextView emptyView;
    private View progressView;
    private View filterContainer;
    private SharedWithMeAdapter adapter;
    private SearchModeController searchModeController;
    /**
     * Stays the default until the first state arrives; render overwrites it with each state's
     * order.
     */
    private MessageAttachmentGroupOrder groupOrder = MessageAttachmentGroupOrder.defaultOrder();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shared_with_me_fragment, container, false);
        setToolbar2(rootView.findViewById(R.id.toolbar));
        listView = rootView.findViewById(R.id.shared_with_me_list);
        emptyView = rootView.findViewById(R.id.shared_with_me_empty);
        progressView = rootView.findViewById(R.id.shared_with_me_progress);
        filterContainer = rootView.findViewById(R.id.shared_with_me_filter_container);
        View searchBar = rootView.findViewById(R.id.shared_with_me_search_bar);

        searchModeController = new SearchModeController(mActivity, this, getString(R.string.shared_with_me_search_hint),
                new SearchTextWatcher(this), searchBar, searchBar, listView);
        searchModeController.setOffsetProvider(new SearchPopupOffsets());
        searchModeController.setClosedAction(new DelayedFilterRefresh(this));
        searchBar.setOnClickListener(searchModeController);
        rootView.findViewById(R.id.shared_with_me_filter).setOnClickListener(v -> toggleFilter());

        AbstractAccount account = getAccount();
        adapter = new SharedWithMeAdapter(mActivity, account, this, searchModeController);
        listView.setAdapter(adapter);
        // Only SharedWithMeItem rows react, and other row kinds are ignored. The click is reported
        // to the model for tracking before the adapter opens the item.
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            Object item = adapter.getItem(position);
            if (item instanceof SharedWithMeItem) {
                actionRelay.accept(new SharedWithMeAction.ItemClick((SharedWithMeItem) item));
                adapter.openItem((SharedWithMeItem) item);
            }
        });
        // Each header click asks for the opposite of the direction last rendered. For example, a
        // state with reverse false makes the next click send ChangeSortOrder(true).
        disposables.add(adapter.getHeaderClickEvents()
                .subscribe(unit -> actionRelay.accept(new SharedWithMeAction.ChangeSortOrder(!groupOrder.isReversed()))));

        // Without an injected factory, the model is built directly here. It is then not held by a
        // ViewModelProvider, so a new one comes with each view.
        SharedWithMeViewModel viewModel = viewModelFactory != null
                ? new ViewModelProvider(this, viewModelFactory).get(SharedWithMeViewModel.class)
                : new SharedWithMeViewModel(new NoteGroupFactory(mActivity, account.getMessageUtil()),
                        AppLocator.tracker(), new GroupOrderProvider(), Schedulers.io());
        Scheduler scheduler = uiScheduler != null ? uiScheduler : AndroidSchedulers.mainThread();
        // The stream opens with an empty search. The model's first query already has an empty
        // term, so reduce returns that same Query object and distinctUntilChanged drops it rather
        // than loading twice. Errors are only logged, and the subscription ends with them.
        disposables.add(viewModel.states(actionRelay.startWith(new SharedWithMeAction.RunSearch("")))
                .observeOn(scheduler)
                .subscribe(this::render, error -> LOG.error("shared with me", error)));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops renders into views that are about to be destroyed.
        disposables.clear();
        super.onDestroyView();
    }

    private void render(SharedWithMeState state) {
        // Kept for the header click, which flips this order's direction.
        groupOrder = state.getOrder();
        adapter.updateGroups(state.getAttachmentGroups(), state.getOrder());
        progressView.setVisibility(state.isContentLoading() ? View.VISIBLE : View.GONE);
        // When both flags are set, the plain empty text wins over the filter-empty text.
        if (state.getShowEmptyState() || state.getShowFilterEmptyState()) {
            emptyView.setText(state.getShowEmptyState() ? R.string.shared_with_me_empty : R.string.shared_with_me_filter_empty);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Shows or hides the filter list; it is added as a child the first time. */
    private void toggleFilter() {
        // commitNow makes the child findable at once. The next toggle then takes the hide branch
        // instead of adding a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.shared_with_me_filter_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.shared_with_me_filter_container, new SharedWithMeFilterFragment())
                    .commitNow();
            filterContainer.setVisibility(View.VISIBLE);
        } else if (filterContainer.getVisibility() == View.VISIBLE) {
            filterContainer.setVisibility(View.GONE);
            // Closing the panel this way also clears any active filter.
            actionRelay.accept(SharedWithMeAction.ClearFilterAction.INSTANCE);
        } else {
            filterContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterItemSelected(SharedWithMeFilterFragment.SharedWithMeFilterItem item) {
        // Choosing a filter closes the panel but keeps the filter; only closing through
        // toggleFilter clears it.
        filterContainer.setVisibility(View.GONE);
        actionRelay.accept(new SharedWithMeAction.ChangeFilterItem(item));
    }

    /** The label of the sort control on the first group header. */
    public String getSortOrderText(MessageAttachmentGroupOrder.Type type) {
        switch (type) {
            case BY_NOTES_AND_NOTEBOOKS:
                return getString(R.string.sort_by_title);
            case TYPE_OTHER_USERS:
                return getString(R.string.sort_by_sharer);
            // BY_NOTES, the date grouping, falls to this default.
            default:
                return getString(R.string.sort_by_date);
        }
    }

    public void onSearchTextEntered() {
        // Typing a search hides the filter panel without touching the chosen filter.
        filterContainer.setVisibility(View.GONE);
    }

    public void updateSearchMode(boolean searchMode) {
        searchModeController.setSearchMode(searchMode);
        if (!searchMode) {
            // Leaving search mode resets the term to empty so the full list returns; entering
            // search mode sends nothing.
            actionRelay.accept(new SharedWithMeAction.RunSearch(""));
        }
    }

    public PublishRelay<SharedWithMeAction> getActionRelay() {
        return actionRelay;
    }

    public SearchModeController getSearchModeController() {
        return searchModeController;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    protected String getFragmentName() {
        return "SharedWithMeFragment";
    }
}
