/*
 * Folds each user action into a Query of search term, filter and order, and loads groups only when
 * the Query object changes. states scans actions starting from a query built from the stored
 * order. reduce returns the same object for actions that change nothing, so distinctUntilChanged
 * drops them, and switchMap abandons the load of a superseded query. Order changes are written to
 * app preferences, and filter, sort and item-open actions are sent to the tracker.
 */
package com.evernote.messaging.notesoverview;

import androidx.lifecycle.ViewModel;

import com.evernote.AppPrefs;
import com.evernote.client.analytics.EventTracker;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Turns the shared-with-me screen's actions into states: the search term, the filter and the order
 * are folded into one query, and each new query regroups the shared items on the given scheduler.
 */
public class SharedWithMeViewModel extends ViewModel {

    private static final String CATEGORY = "shared_with_me";

    /**
     * Passed to the group factory when no filter is chosen, so createGroups always receives a
     * filter item.
     */
    private static final SharedWithMeFilterFragment.SharedWithMeFilterItem NO_FILTER =
            new SharedWithMeFilterFragment.SharedWithMeFilterItem(SharedWithMeFilterFragment.FilterType.ALL, null);

    private final NoteGroupFactory groupFactory;
    private final EventTracker tracker;
    private final GroupOrderProvider orderProvider;
    private final Scheduler scheduler;

    public SharedWithMeViewModel(NoteGroupFactory groupFactory, EventTracker tracker,
                                 GroupOrderProvider orderProvider, Scheduler scheduler) {
        this.groupFactory = groupFactory;
        this.tracker = tracker;
        this.orderProvider = orderProvider;
        this.scheduler = scheduler;
    }

    /** The states for a stream of user actions, starting from the stored order with no term and no filter. */
    public Observable<SharedWithMeState> states(Observable<SharedWithMeAction> actions) {
        Query initial = new Query("", null, orderProvider.getGroupOrder());
        // Each query first emits a loading state, then the loaded one from the given scheduler. A
        // newer query switches away from the older load before its result arrives.
        return actions.scan(initial, this::reduce)
                .distinctUntilChanged()
                .switchMap(query -> Observable.fromCallable(() -> load(query))
                        .subscribeOn(scheduler)
                        .startWith(loading(query)));
    }

    Query reduce(Query query, SharedWithMeAction action) {
        if (action instanceof SharedWithMeAction.RunSearch) {
            String term = ((SharedWithMeAction.RunSearch) action).getSearchTerm();
            // An unchanged term keeps the same object, as with the fragment's opening
            // RunSearch("").
            return term.equals(query.term) ? query : new Query(term, query.filterItem, query.order);
        } else if (action instanceof SharedWithMeAction.ChangeFilterItem) {
            SharedWithMeFilterFragment.SharedWithMeFilterItem item = ((SharedWithMeAction.ChangeFilterItem) action).getFilterItem();
            tracker.trackEvent(CATEGORY, "filter", item.getType().name().toLowerCase());
            // This always builds a new Query, so picking the filter already in place still
            // reloads. The event label is the type's lowercased name, for example "sender".
            return new Query(query.term, item, query.order);
        } else if (action instanceof SharedWithMeAction.ClearFilterAction) {
            // With no active filter there is nothing to clear, so no reload follows.
            return query.filterItem == null ? query : new Query(query.term, null, query.order);
        } else if (action instanceof SharedWithMeAction.ChangeOrderType) {
            MessageAttachmentGroup.OrderType type = ((SharedWithMeAction.ChangeOrderType) action).getOrderType();
            // The new type keeps the current direction. OrderMerger decides how it combines with
            // the old order before withOrder compares the two.
            return withOrder(query, OrderMerger.INSTANCE.apply(query.order, new MessageAttachmentGroupOrder(type, query.order.getReverse())));
        } else if (action instanceof SharedWithMeAction.ChangeSortOrder) {
            boolean reverse = ((SharedWithMeAction.ChangeSortOrder) action).getReverse();
            return withOrder(query, new MessageAttachmentGroupOrder(query.order.getOrderType(), reverse));
        } else if (action instanceof SharedWithMeAction.ItemClick) {
            // Opening an item is only tracked; the query stays the same, so the list does not
            // reload.
            tracker.trackEvent(CATEGORY, "open_item", query.order.getOrderType().getGaLabel());
        }
        return query;
    }

    /** A new order is stored, so the screen opens with it next time. */
    private Query withOrder(Query query, MessageAttachmentGroupOrder order) {
        // MessageAttachmentGroupOrder is a data class, so an equal order held in a different
        // object still counts as no change.
        if (order.equals(query.order)) {
            return query;
        }
        // The type is stored as its enum ordinal, so the order of the OrderType constants must
        // stay fixed for stored values to read back as the same type.
        AppPrefs.messageNotesOverviewSortByNew.set(order.getOrderType().ordinal());
        AppPrefs.sharedWithMeReverseSortBy.set(order.getReverse());
        tracker.trackEvent(CATEGORY, "sort", order.getOrderType().getGaLabel());
        return new Query(query.term, query.filterItem, order);
    }

    private SharedWithMeState load(Query query) {
        List<MessageAttachmentGroup> groups = groupFactory.createGroups(query.term,
                query.order, query.filterItem == null ? NO_FILTER : query.filterItem);
        // An empty result is the plain empty state only when nothing narrows it. For example, term
        // "abc" with no groups sets the filter-empty flag instead.
        boolean empty = groups.isEmpty();
        boolean narrowed = query.filterItem != null || !query.term.isEmpty();
        return new SharedWithMeState(groups, query.order, new SharedWithMeState.RenderedFilterItem(query.filterItem),
                empty && !narrowed, empty && narrowed, false, false);
    }

    private static SharedWithMeState loading(Query query) {
        // Carries no groups and neither empty flag, so the screen shows no empty text while the
        // query loads.
        return new SharedWithMeState(java.util.Collections.emptyList(), query.order,
                new SharedWithMeState.RenderedFilterItem(query.filterItem), false, false, false, true);
    }

    /** What the list shows: compared by identity, so only a changed query reloads. */
    static final class Query {
        final String term;
        final SharedWithMeFilterFragment.SharedWithMeFilterItem filterItem;
        final MessageAttachmentGroupOrder order;

        Query(String term, SharedWithMeFilterFragment.SharedWithMeFilterItem filterItem, MessageAttachmentGroupOrder order) {
            this.term = term;
            this.filterItem = filterItem;
            this.order = order;
        }
    }
}
