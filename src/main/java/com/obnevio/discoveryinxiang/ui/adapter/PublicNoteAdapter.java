/*
 * Lays out a user's home page with the header at position 0, notes at positions 1 to n (a note at
 * list index position - 1), then an optional footer. The owning screen feeds the user, notes,
 * paging flags and load error through setters. setBlogUser and setProxyClickListener notify the
 * header row. setSelfPage, setLoadError and setHasMoreNote only store their value, which takes
 * effect at the next bind or data change. setNotes posts reportVisibleNotes to the attached
 * RecyclerView so the first page's visible notes get reported, and onVisibleItemChanged with
 * handleScroll reports rows scrolled in later.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.share.ShareDialogFragment;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a user's home page: the profile header first, then the published notes, then (when
 * there are notes and the last page did not fail) a footer that tells whether more pages come.
 * A note is reported as seen once, when it first comes into view.
 */
public class PublicNoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_FOOTER = 2;

    private static final String TRACK_ACTION = "homepage";

    /**
     * Gives the visible range in reportVisibleNotes, so it has to be the manager the RecyclerView
     * lays out with.
     */
    private final LinearLayoutManager layoutManager;
    private final List<NoteFeedsItem> notes = new ArrayList<>();
    /**
     * Guids already reported; cleared by setNotes and clearNotes, kept by appendNotes.
     */
    private final Set<String> seenGuids = new HashSet<>();
    private BlogUser blogUser;
    private boolean selfPage;
    private boolean hasMoreNote;
    private boolean loadError;
    private boolean scrolled;
    private HomePageHeaderHolder.ProxyClickListener proxyClickListener;
    /**
     * Set only while attached; when it is null, setNotes skips the visible-note report.
     */
    private RecyclerView recyclerView;

    public PublicNoteAdapter(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setSelfPage(boolean selfPage) {
        this.selfPage = selfPage;
    }

    public void setProxyClickListener(HomePageHeaderHolder.ProxyClickListener listener) {
        this.proxyClickListener = listener;
        // Rebinding position 0 is what hands the listener to the header, since the header receives
        // it only in onBindViewHolder.
        notifyItemChanged(0);
    }

    public void setBlogUser(BlogUser user) {
        this.blogUser = user;
        notifyItemChanged(0);
    }

    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    public void setHasMoreNote(boolean hasMoreNote) {
        this.hasMoreNote = hasMoreNote;
    }

    public boolean hasMoreNote() {
        return hasMoreNote;
    }

    public boolean isNoteListEmpty() {
        return notes.isEmpty();
    }

    /** Replaces the notes with a first page; the notes it shows count as seen on the refresh. */
    public void setNotes(List<NoteFeedsItem> items) {
        notes.clear();
        seenGuids.clear();
        // The new first page starts unscrolled, so its notes are labelled "note_show" until the
        // user scrolls.
        scrolled = false;
        if (items != null) {
            notes.addAll(items);
        }
        notifyDataSetChanged();
        if (recyclerView != null) {
            // Posted rather than run directly, because the rows of the new data are laid out only
            // after notifyDataSetChanged returns.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    reportVisibleNotes();
                }
            });
        }
    }

    public void appendNotes(List<NoteFeedsItem> items) {
        // A null or empty page changes nothing and triggers no rebind.
        if (items != null && !items.isEmpty()) {
            notes.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearNotes() {
        notes.clear();
        seenGuids.clear();
        // With no notes the footer is dropped anyway, and the rebind gives the header the empty
        // flag.
        hasMoreNote = false;
        notifyDataSetChanged();
    }

    /** The user scrolled the list: notes that come into view from now on were scrolled to. */
    public void handleScroll() {
        scrolled = true;
    }

    /** The row at position came into view; the header, the footer and seen notes are skipped. */
    public void onVisibleItemChanged(int position, boolean fromRefresh) {
        // The header takes position 0; with 3 notes, position 0 gives index -1 and the footer at
        // position 4 gives index 3, and both return.
        int index = position - 1;
        if (index < 0 || index >= notes.size()) {
            return;
        }
        String guid = notes.get(index).noteGuid;
        if (guid != null && seenGuids.add(guid)) {
            // fromRefresh forces "note_show" even after a scroll, because those rows were shown by
            // the refresh rather than scrolled to.
            String label = scrolled && !fromRefresh ? "note_show_scroll" : "note_show";
            ShareDialogFragment.trackClickEvent("discover", TRACK_ACTION, label, guid);
        }
    }

    private void reportVisibleNotes() {
        // The layout manager returns -1 (RecyclerView.NO_POSITION) when no row is visible, which
        // the check below turns into no report.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first < 0 || last < 0) {
            return;
        }
        for (int position = first; position <= last; position++) {
            // Header and footer positions in the range fall out at the index check.
            onVisibleItemChanged(position, true);
        }
    }

    private boolean showsFooter() {
        // No footer on an empty page or after a failed load.
        return !notes.isEmpty() && !loadError;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        // With 3 notes and no error the count is 1 + 3 + 1 = 5; with no notes it is 1, the header
        // alone.
        return 1 + notes.size() + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Positions 1 to notes.size are notes; the one after is the footer, which exists only when
        // showsFooter holds.
        return position <= notes.size() ? TYPE_NOTE : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HomePageHeaderHolder(inflater.inflate(R.layout.home_page_header, parent, false));
        }
        if (viewType == TYPE_NOTE) {
            return new NoteFeedsAdapter.NoteHolder(inflater.inflate(R.layout.item_note_feeds, parent, false));
        }
        return new NoteFeedsBtmDescHolder(inflater.inflate(R.layout.note_feeds_btm_desc, parent, false),
                R.string.ever_hub_loading, R.string.ever_hub_follow_no_more);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Without a user, the header only gets the listener and keeps whatever it showed before.
        if (holder instanceof HomePageHeaderHolder) {
            HomePageHeaderHolder header = (HomePageHeaderHolder) holder;
            header.setProxyClickListener(proxyClickListener);
            if (blogUser != null) {
                // The header shows its empty-state logo and text when this flag is set, so it
                // gets it for a page without public notes.
                header.bindUser(selfPage, blogUser, notes.isEmpty());
            }
        } else if (holder instanceof NoteFeedsAdapter.NoteHolder) {
            ((NoteFeedsAdapter.NoteHolder) holder).bind(notes.get(position - 1), TRACK_ACTION);
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).bind(hasMoreNote);
        }
    }
}
