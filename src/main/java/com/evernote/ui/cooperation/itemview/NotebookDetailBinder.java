/*
 * Binds one row of a multi-type list that shows either a notebook or a note entry of a co-space,
 * chosen by the item's type field. Type 0 fills the notebook container; any other value fills the
 * note container. The binder owns the selection state (mode flag, count, guid list, last key) that
 * NoteSelectClickListener changes on each row click. It also owns the sortType that decides
 * whether dates and names come from the creation side or the update side. Note thumbnails load
 * lazily, and the ImageView tag plus the holder's boundItem let a recycled row skip reloading and
 * ignore late results.
 */
package com.evernote.ui.cooperation.itemview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.db.repo.VelviTraDao;
import app.market.CursorUtils;
import com.evernote.Evernote;
import com.evernote.note.Reminder;
import com.evernote.sync.flags.SyncFlags;
import com.evernote.ui.cooperation.model.CoSpaceMember;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.ThumbnailHelper;
import com.evernote.util.CommonUtils;
import com.evernote.widget.DateFormatter;
import com.obnevio.voicenote.R;

import app.util.BroadcastUtils;
import me.drakeet.multitype.ItemViewBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each bind installs fresh click and long-click listeners that keep a reference to this binder, so
 * they read its selection fields and clickListener when clicked rather than when bound.
 */
public class NotebookDetailBinder extends ItemViewBinder {

    /**
     * While false, each note bind clears the item's selected flag and hides the selector, and row
     * clicks only forward to clickListener.
     */
    boolean selectionMode = false;
    /**
     * Guids of selected notes in selection order; the click listener adds a guid only if it is
     * absent, and setSelectionMode(false) empties the list.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    ItemActionListener clickListener;
    /**
     * Kept apart from selectedIds: it goes up on every select click and down on every deselect
     * click, and is reset to 0 only by setSelectionMode(false).
     */
    int selectedCount = 0;
    /**
     * Title of the note whose guid was most recently added to selectedIds; nothing here clears it.
     */
    public String lastSelectedKey;

    /**
     * 1 shows the creation date and creator; any other value shows the update date and last
     * updater.
     */
    private int sortType = 0;

    /**
     * Uses createTime as the row id, so two items with the same createTime share an id.
     */
    @Override
    protected long getItemId(@NonNull Object item) {
        CoSpaceMember itemData = (CoSpaceMember) item;
        return itemData.createTime;
    }

    /**
     * Visibility of each optional view is set on both branches because holders are recycled
     * between notebook and note items and would otherwise keep the previous item's state.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        NotebookDetailViewHolder viewHolder = (NotebookDetailViewHolder) holder;
        CoSpaceMember itemData = (CoSpaceMember) item;
        // Recorded first, so a thumbnail callback started for an earlier item can tell that this
        // row now shows another one.
        viewHolder.boundItem = itemData;
        // Type 0 is a notebook row; the note container is hidden so only one layout shows.
        if (itemData.type == 0) {
            viewHolder.noteContainer.setVisibility(View.GONE);
            viewHolder.notebookContainer.setVisibility(View.VISIBLE);

            // 设置background
            if (itemData.groupSize <= 1) {
                // 只有一个元素
                viewHolder.notebookContainer.setBackgroundResource(R.drawable.bg_velvitra_notebook);
            } else if (itemData.groupIndex == 0) {
                // 首个元素
                viewHolder.notebookContainer.setBackgroundResource(R.drawable.bg_velvitra_notebook_top);
            } else if (itemData.groupIndex == itemData.groupSize - 1) {
                // 末个元素
                viewHolder.notebookContainer.setBackgroundResource(R.drawable.bg_velvitra_notebook_bottom);
            } else {
                // 中间元素
                viewHolder.notebookContainer.setBackgroundResource(R.drawable.bg_velvitra_notebook_center);
            }

            // A null or empty title shows as empty text.
            String title = TextUtils.isEmpty(itemData.title) ? "" : itemData.title;
            viewHolder.notebookTitle.setText(title);
            if (itemData.type == 0 && itemData.noteCount >= 0) {
                viewHolder.countDescNotebook.setText(String.valueOf(itemData.noteCount));
                viewHolder.countDescNotebook.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countDescNotebook.setVisibility(View.GONE);
            }
            String shareStatus = viewHolder.itemView.getResources().getString(itemData.internal ?
                    R.string.co_space_only_members : R.string.co_space_shared_externally);
            // Reads, for example, "4 · " followed by the share status string chosen by the
            // internal flag.
            viewHolder.memberDescNotebook.setText(itemData.memberCount + " · " + shareStatus);

            // Formats with the yyyy/MM/dd pattern in the default locale; a new formatter is
            // created on each bind.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            viewHolder.dateDescNotebook.setText(sdf.format(sortType == 1 ? itemData.createTime : itemData.updateTime));
            String whoUpdate;
            if (sortType == 1) {
                if (!TextUtils.isEmpty(itemData.createUserName)) {
                    // Names longer than five characters are cut to five plus "...", so abcdefgh
                    // becomes abcde.... The cut value is written back into the item, and cutting
                    // it again on a later bind gives the same text.
                    if (itemData.createUserName.length() > 5) {
                        itemData.createUserName = itemData.createUserName.substring(0, 5) + "...";
                    }
                    whoUpdate = viewHolder.itemView.getContext().getString(R.string.co_space_creator_desc, itemData.createUserName);
                } else {
                    whoUpdate = null;
                }
            } else {
                if (!TextUtils.isEmpty(itemData.updateUserName)) {
                    if (itemData.updateUserName.length() > 5) {
                        itemData.updateUserName = itemData.updateUserName.substring(0, 5) + "...";
                    }
                    whoUpdate = viewHolder.itemView.getContext().getString(R.string.co_space_latest_updater, itemData.updateUserName);
                } else {
                    whoUpdate = null;
                }
            }
            // whoUpdate is null when the chosen name is missing, and the label is then hidden.
            if (TextUtils.isEmpty(whoUpdate)) {
                viewHolder.latestUpdatedDescNotebook.setVisibility(View.GONE);
            } else {
                viewHolder.latestUpdatedDescNotebook.setVisibility(View.VISIBLE);
                viewHolder.latestUpdatedDescNotebook.setText(whoUpdate);
            }

            // Notebook rows get their own listeners; only the long-click one receives the holder.
            viewHolder.itemView.setOnClickListener(new NotebookClickListener(this, itemData));
            viewHolder.itemView.setOnLongClickListener(new NotebookLongClickListener(this, itemData, viewHolder));
        } else {
            viewHolder.noteContainer.setVisibility(View.VISIBLE);
            viewHolder.notebookContainer.setVisibility(View.GONE);
            // Note rows: type 1 lets the title grow to 160 dp, and other types to 110 dp.
            if (itemData.type == 1) {
                viewHolder.title.setMaxWidth(CommonUtils.dpToPx(viewHolder.itemView.getContext(), 160.0F));
            } else {
                viewHolder.title.setMaxWidth(CommonUtils.dpToPx(viewHolder.itemView.getContext(), 110.0F));
            }

            if (selectionMode) {
                viewHolder.selectorBtn.setVisibility(View.VISIBLE);
            } else {
                // Leaving selection mode clears the flag on the item itself, because
                // setSelectionMode(false) only clears the binder's count and ids.
                itemData.selected = false;
                viewHolder.selectorBtn.setVisibility(View.GONE);
            }
            // Applied on both paths, so a recycled selector never keeps a previous item's state.
            viewHolder.selectorBtn.setSelected(itemData.selected);

            String title = TextUtils.isEmpty(itemData.title) ? "" : itemData.title;
            viewHolder.title.setText(title);
            if (itemData.type == 0 && itemData.noteCount >= 0) {
                viewHolder.countDesc.setText(new StringBuilder("(").append(itemData.noteCount).append(")").toString());
                viewHolder.countDesc.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countDesc.setVisibility(View.GONE);
            }
            String shareStatus = viewHolder.itemView.getResources().getString(itemData.internal ?
                    R.string.co_space_only_members : R.string.co_space_shared_externally);
            String memberDesc = viewHolder.itemView.getResources().getString(R.string.cspace_space_people);
            // Joins the count, the people label and the share status, e.g. "3 " + people label +
            // ", " + status.
            viewHolder.memberDesc.setText(itemData.memberCount + " " + memberDesc + ", " + shareStatus);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            viewHolder.dateDesc.setText(sdf.format(sortType == 1 ? itemData.createTime : itemData.updateTime));
            String creatorName;
            // Same choice as the notebook branch, but names here are not shortened.
            if (sortType == 1) {
                if (!TextUtils.isEmpty(itemData.createUserName)) {
                    creatorName = viewHolder.itemView.getContext().getString(R.string.co_space_creator_desc, itemData.createUserName);
                } else {
                    creatorName = null;
                }
            } else {
                if (!TextUtils.isEmpty(itemData.updateUserName)) {
                    creatorName = viewHolder.itemView.getContext().getString(R.string.co_space_latest_updater, itemData.updateUserName);
                } else {
                    creatorName = null;
                }
            }
            if (TextUtils.isEmpty(creatorName)) {
                viewHolder.latestUpdatedDesc.setVisibility(View.GONE);
            } else {
                viewHolder.latestUpdatedDesc.setVisibility(View.VISIBLE);
                viewHolder.latestUpdatedDesc.setText(creatorName);
            }

            // Only type 1 shows the summary text.
            if (itemData.type == 1) {
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.content.setText(itemData.summary);
            } else {
                viewHolder.content.setVisibility(View.GONE);
            }

            // Only type 1 items that report a thumbnail show one; all others hide the view.
            if (itemData.type == 1 && itemData.hasThumbnail) {
                viewHolder.thumbnail.setVisibility(View.VISIBLE);
                // The tag holds the thumbnailKey of the image now shown; when it matches, the row
                // already has the right image and nothing is reloaded.
                if (viewHolder.thumbnail.getTag() == null ||
                        !TextUtils.equals(viewHolder.thumbnail.getTag().toString(), itemData.thumbnailKey)) {
                    // Forced to 98 dp square, the same size requested from the fetch below.
                    viewHolder.thumbnail.getLayoutParams().width = DeviceHelper.dpToPixels(98.0F);
                    viewHolder.thumbnail.getLayoutParams().height = DeviceHelper.dpToPixels(98.0F);
                    if (itemData.thumbnail == null) {
                        // The tag is cleared so the placeholder replaces any old image on a
                        // recycled view until the fetch returns.
                        viewHolder.thumbnail.setTag(null);
                        // The placeholder goes through the same CursorUtils.concatTwo call with 24
                        // dp as real thumbnails, so both render alike.
                        Bitmap bitmap = CursorUtils.concatTwo(
                                BitmapFactory.decodeResource(Evernote.getAppContext().getResources(),
                                        R.drawable.thumbnail_placeholder),
                                BroadcastUtils.dpToPx(viewHolder.thumbnail.getContext(), 24));
                        viewHolder.thumbnail.setImageBitmap(bitmap);
                        // The result arrives through NotebookThumbnailCallback, which caches it on
                        // the item and sets the tag. The tag stays null until then, so a rebind
                        // before the result arrives starts another fetch.
                        ThumbnailHelper.fetchThumbnailAsync(viewHolder.itemView.getContext(),
                                itemData.guid, false, itemData.shardId,
                                itemData.thumbnailKey, 0, itemData.thumbnailType,
                                DeviceHelper.dpToPixels(98.0F), DeviceHelper.dpToPixels(98.0F),
                                new NotebookThumbnailCallback(this, itemData, viewHolder));
                    } else {
                        // A cached bitmap is shown at once, and its key is recorded in the tag.
                        viewHolder.thumbnail.setImageBitmap(CursorUtils.concatTwo(itemData.thumbnail,
                                BroadcastUtils.dpToPx(viewHolder.thumbnail.getContext(), 24)));
                        viewHolder.thumbnail.setTag(itemData.thumbnailKey);
                    }
                }
            } else {
                viewHolder.thumbnail.setVisibility(View.GONE);
            }
            // Note rows route clicks through NoteSelectClickListener, which toggles selection in
            // selection mode and then forwards to clickListener.
            viewHolder.itemView.setOnClickListener(new NoteSelectClickListener(this, itemData, viewHolder));
            viewHolder.itemView.setOnLongClickListener(new NoteLongClickListener(this, itemData, viewHolder));

            // Hidden first; either check below may then show it. The error check runs second, so
            // its icon wins when both conditions hold.
            viewHolder.syncStatus.setVisibility(View.GONE);
            if (itemData.type == 1) {
                if (itemData.dirty) {
                    viewHolder.syncStatus.setVisibility(View.VISIBLE);
                    viewHolder.syncStatus.setImageResource(R.drawable.ic_note_sync);
                }
                // Any nonzero syncFlags value is enough to show the error icon.
                if (SyncFlags.hasAnySyncFlag(itemData.syncFlags) || itemData.syncFlags != 0) {
                    viewHolder.syncStatus.setVisibility(View.VISIBLE);
                    viewHolder.syncStatus.setImageResource(R.drawable.ic_sync_error);
                }
            }
            Reminder reminder = itemData.reminder;
            // Shown only for a pending reminder when the VelviTraDao lookup for the item's
            // notebook yields true; a missing value counts as true through getOrDefault.
            if (reminder != null && reminder.isPending()
                    && (Boolean) new VelviTraDao().forNotebook(itemData.notebookGuid).getOrDefault(Boolean.TRUE)) {
                // A failure while formatting is printed and leaves the reminder views as they
                // were.
                try {
                    DateFormatter dateFormatter = new DateFormatter(viewHolder.itemView.getContext());
                    Date reminderDate = new Date(itemData.reminderTime);
                    Date now = new Date();
                    String dateString = dateFormatter.formatDateLabel(viewHolder.itemView.getContext(),
                            now, reminderDate, Calendar.getInstance());
                    viewHolder.reminderDate.setText(dateString);
                    viewHolder.reminderDate.setVisibility(View.VISIBLE);
                    viewHolder.reminderIcon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewHolder.reminderDate.setVisibility(View.GONE);
                viewHolder.reminderIcon.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // One layout holds both containers, and bind chooses which one to show.
        View itemView = inflater.inflate(R.layout.cooperation_space_notebook_detail_item, parent, false);
        return new NotebookDetailViewHolder(itemView);
    }

    /**
     * Select clicks minus deselect clicks since selection mode was last turned off.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Returns a new array in selection order; changing it does not touch the binder's list.
     */
    public String[] getSelectedIds() {
        return selectedIds.toArray(new String[0]);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Selector visibility is only set during bind, so rows on screen change only when rebound.
     * Turning the mode off clears the count and ids here, and each item's own flag is cleared on
     * its next bind.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedCount = 0;
            selectedIds.clear();
        }
    }

    public void setClickListener(ItemActionListener callback) {
        this.clickListener = callback;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * onItemClick must be implemented; onItemLongClick does nothing unless overridden.
     */
    public abstract static class ItemActionListener {
        public abstract void onItemClick(CoSpaceMember item);

        public void onItemLongClick(CoSpaceMember item, View itemView) {
        }
    }

    /**
     * Holds the views of both containers; fields read by the click and thumbnail classes are
     * package-visible.
     */
    static class NotebookDetailViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout noteContainer;
        private LinearLayout notebookContainer;
        TextView title;
        TextView countDesc;
        ImageView selectorBtn;
        private TextView content;
        ImageView thumbnail;
        private TextView memberDesc;
        private TextView dateDesc;
        private TextView latestUpdatedDesc;
        private ImageView syncStatus;
        private TextView reminderDate;
        private TextView reminderIcon;

        TextView notebookTitle;
        private TextView memberDescNotebook;
        private TextView dateDescNotebook;
        private TextView latestUpdatedDescNotebook;
        TextView countDescNotebook;
        /** The item this row shows now, so a late thumbnail of an earlier item is not put on it. */
        CoSpaceMember boundItem;

        NotebookDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            noteContainer = itemView.findViewById(R.id.item_velvitra_note_container);
            notebookContainer = itemView.findViewById(R.id.item_velvitra_notebook_container);

            title = itemView.findViewById(R.id.title);
            countDesc = itemView.findViewById(R.id.count_desc);
            selectorBtn = itemView.findViewById(R.id.selector_btn);
            // Starts unselected; bind sets the real state.
            selectorBtn.setSelected(false);
            content = itemView.findViewById(R.id.content);
            thumbnail = itemView.findViewById(R.id.thumb_nail);
            memberDesc = itemView.findViewById(R.id.member_desc);
            dateDesc = itemView.findViewById(R.id.date_desc);
            latestUpdatedDesc = itemView.findViewById(R.id.latest_updated_desc);
            syncStatus = itemView.findViewById(R.id.sync_status);
            reminderDate = itemView.findViewById(R.id.reminder_date);
            reminderIcon = itemView.findViewById(R.id.reminder_icon);

            notebookTitle = itemView.findViewById(R.id.notebook_title);
            memberDescNotebook = itemView.findViewById(R.id.member_desc_notebook);
            dateDescNotebook = itemView.findViewById(R.id.date_desc_notebook);
            latestUpdatedDescNotebook = itemView.findViewById(R.id.latest_updated_desc_notebook);
            countDescNotebook = itemView.findViewById(R.id.count_desc_notebook);
        }
    }
}
