/*
 * Backs a list with one header row followed by the given items. Each item is drawn as a
 * participant row when it is a ContactIdentity and as an attachment row otherwise. getItemViewType
 * maps position 0 to type 0 and the other positions by item class. getView inflates or reuses the
 * matching layout through a view holder kept in the view tag, binds the row, and then applies
 * bottom padding to the final row and side padding chosen by tablet detection. Participant rows
 * get click listeners that unblock or remove the user, using the merge adapter position stored on
 * the parent.
 */
package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.client.AbstractAccount;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.message.AttachmentType;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.TabletDetector;
import com.obnevio.voicenote.R;

import java.util.Collections;
import java.util.List;

public class ThreadInfoAdapter extends BaseAdapter {

    static {
        TaggedLogger.forClass(ThreadInfoAdapter.class);
    }

    private LayoutInflater inflater;
    protected Context context;
    protected final AbstractAccount account;
    /**
     * Rows after the header; adapter position p shows items.get(p - 1).
     */
    private List<?> items;
    private String header;
    /**
     * When false, the final row shows its divider; when true, every row's divider is hidden.
     */
    private boolean showLastDivider;
    private boolean showRemoveButtons = false;

    public ThreadInfoAdapter(Context c, AbstractAccount account, String header, List<?> items) {
        this.context = c;
        this.account = account;
        this.header = header;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    public void setShowRemoveButtons(boolean showRemoveButtons) {
        this.showRemoveButtons = showRemoveButtons;
    }

    @Override
    public int getCount() {
        // Include the header row
        return items.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Position 0 is the header and has no item, so getItemViewType returns 0 for it before any
        // instanceof check.
        if (i == 0) {
            return null;
        } else {
            return items.get(i - 1);
        }
    }

    /**
     * Row ids are the positions themselves, so they change if the items shift.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                HeaderViewHolder holder;
                // A recycled view is reused only when its tag holds this type's holder; otherwise
                // a fresh layout replaces it.
                if (view != null && (view.getTag() instanceof HeaderViewHolder)) {
                    holder = (HeaderViewHolder) view.getTag();
                } else {
                    // instantiate layout for view
                    view = inflater.inflate(R.layout.message_thread_info_list_header, null);
                    holder = new HeaderViewHolder();
                    holder.nameView = (TextView) view.findViewById(R.id.name);
                    view.setTag(holder);
                }
                holder.nameView.setText(header);
                break;
            }
            case 1: {
                ParticipantViewHolder holder;
                if (view != null && (view.getTag() instanceof ParticipantViewHolder)) {
                    holder = (ParticipantViewHolder) view.getTag();
                } else {
                    // instantiate layout for view
                    view = inflater.inflate(R.layout.message_thread_info_list_item_participant, null);
                    holder = new ParticipantViewHolder();
                    holder.photoView = (AvatarImageView) view.findViewById(R.id.participant_photo);
                    holder.nameView = (ThreadUserInfoView) view.findViewById(R.id.participant_name);
                    holder.blockIcon = (TextView) view.findViewById(R.id.participant_block_icon);
                    holder.removeButton = (TextView) view.findViewById(R.id.remove_user);
                    holder.dividerView = view.findViewById(R.id.divider);
                    view.setTag(holder);
                }
                // Without a photo URL the avatar view is reset instead of loading, since the
                // holder may come from another participant's row.
                ContactIdentity participant = (ContactIdentity) getItem(position);
                String photoUrl = null;
                if (participant != null) {
                    photoUrl = participant.contact.getPhotoUrl();
                }
                if (photoUrl != null) {
                    holder.photoView.loadUrl(photoUrl);
                } else {
                    holder.photoView.reset();
                }
                holder.nameView.setMessageContacts(Collections.singletonList(participant),
                        MessageThreadInfoSource.NameFormat.FULL);
                // Block state is read from the messaging provider on every bind, so invalidating
                // the adapter after an unblock refreshes the icon.
                Boolean blocked = account.getMessagingProvider().isBlocked(participant.userId);
                holder.blockIcon.setVisibility(blocked ? View.VISIBLE : View.GONE);
                holder.blockIcon.setOnClickListener(new UnblockClickListener(this, participant));


                TextView removeButton = holder.removeButton;

                // Requires the parent to carry an Integer under tag_merge_adapter_position;
                // without that tag, unboxing throws a NullPointerException. This position, not the
                // local one, is handed to the remove listener.
                int position1 = (Integer) parent.getTag(R.id.tag_merge_adapter_position);

                if (showRemoveButtons) {
                    removeButton.setVisibility(View.VISIBLE);
                    removeButton.setOnClickListener(new RemoveUserClickListener(this, parent, position1));
                } else {
                    removeButton.setVisibility(View.GONE);
                }


                if (position == getCount() - 1 && !showLastDivider) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                AttachmentViewHolder holder;
                if (view != null && (view.getTag() instanceof AttachmentViewHolder)) {
                    holder = (AttachmentViewHolder) view.getTag();
                } else {
                    // instantiate layout for view
                    view = inflater.inflate(R.layout.message_thread_info_list_item_attachment, null);
                    holder = new AttachmentViewHolder();
                    holder.nameView = (TextView) view.findViewById(R.id.attachment_name);
                    holder.ownerView = (TextView) view.findViewById(R.id.attachment_owner);
                    holder.iconView = (TextView) view.findViewById(R.id.attachment_icon);
                    holder.dividerView = view.findViewById(R.id.divider);
                    view.setTag(holder);
                }
                // Items that are not participants are cast to ThreadItem, so any other item class
                // fails here with a ClassCastException.
                ThreadItem attachment = (ThreadItem) getItem(position);
                holder.nameView.setText(attachment.title);
                // A null or empty subtitle, as a note item always has, hides the owner line.
                if (TextUtils.isEmpty(attachment.subtitle)) {
                    holder.ownerView.setVisibility(View.GONE);
                } else {
                    holder.ownerView.setText(attachment.subtitle);
                    holder.ownerView.setVisibility(View.VISIBLE);
                }
                // Notebook rows pick the business or plain notebook puck string by the business
                // flag; note rows use the note puck.
                if (attachment.type == AttachmentType.NOTEBOOK) {
                    if (attachment.business) {
                        holder.iconView.setText(context.getString(R.string.puck_business));
                    } else {
                        holder.iconView.setText(context.getString(R.string.puck_notebook));
                    }
                } else if (attachment.type == AttachmentType.NOTE) {
                    holder.iconView.setText(context.getString(R.string.puck_note));
                }
                if (position == getCount() - 1) {
                    if (showLastDivider) {
                        holder.dividerView.setVisibility(View.GONE);
                    } else {
                        holder.dividerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
                break;
            }
            default:
                // Unreachable while getItemViewType returns only 0, 1 or 2.
                throw new IllegalArgumentException("Missing view type");
        }
        // Bottom padding is set before side padding because the side-padding call reads
        // getPaddingBottom back, which keeps the footer gap on the last row. The header row skips
        // this step and keeps whatever bottom padding its view already had.
        if (type == 1 || type == 2) {
            if (position == getCount() - 1) {
                view.setPadding(0, 0, 0, footerPadding);
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }
        // Applied to every row including the header, with equal left and right values.
        if (TabletDetector.isTablet2()) {
            view.setPadding(sidePaddingTablet, view.getPaddingTop(), sidePaddingTablet, view.getPaddingBottom());
        } else {
            view.setPadding(sidePaddingPhone, view.getPaddingTop(), sidePaddingPhone, view.getPaddingBottom());
        }
        
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the 0, 1 and 2 values from getItemViewType so the list recycles views
        // separately per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            // Any item that is not a ContactIdentity, including null, is treated as an attachment.
            if (getItem(position) instanceof ContactIdentity) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * Attachment row data built from a notebook or a note; only the notebook constructor sets
     * subtitle and business, so note rows show no owner line and never the business icon.
     */
    static class ThreadItem {
        String title;
        String subtitle;
        boolean business;
        String photoUrl;
        String sender;
        int ownerUserId;
        String shardId;
        String shareId;
        String guid;
        String noteStoreUrl;
        final AttachmentType type;

        ThreadItem(AbstractAccount account, MessageThreadNotebook notebook) {
            this.title = notebook.getTitle();
            this.type = AttachmentType.NOTEBOOK;
            // The owner's display name from the messaging provider, falling back to the notebook's
            // stored owner name.
            this.subtitle = account.getMessagingProvider().getUserNameOrDefault(
                    notebook.getOwnerUserId(), notebook.getOwnerName());
            this.business = notebook.isBusiness();
            this.ownerUserId = notebook.getOwnerUserId();
            this.shardId = notebook.getShardId();
            this.guid = notebook.getGuid();
            this.noteStoreUrl = notebook.getNoteStoreUrl();
        }

        ThreadItem(MessageThreadNote note) {
            this.title = note.getTitle();
            this.type = AttachmentType.NOTE;
            this.ownerUserId = note.getOwnerUserId();
            this.shardId = note.getShardId();
            this.guid = note.getGuid();
            this.noteStoreUrl = note.getNoteStoreUrl();
        }
    }

    private static class HeaderViewHolder {
        TextView nameView;
    }

    private static class ParticipantViewHolder {
        AvatarImageView photoView;
        ThreadUserInfoView nameView;
        TextView blockIcon;
        TextView removeButton;
        View dividerView;
    }

    private static class AttachmentViewHolder {
        TextView nameView;
        TextView ownerView;
        TextView iconView;
        View dividerView;
    }

    /**
     * Computed once when the class loads, from the application context's resources.
     */
    private static final int sidePaddingTablet = (int) Evernote.getAppContext().getResources().
            getDimension(R.dimen.message_thread_info_list_padding_side_tablet);
    private static final int sidePaddingPhone = (int) Evernote.getAppContext().getResources().
            getDimension(R.dimen.message_thread_info_list_padding_side_phone);
    /**
     * Extra bottom space for the final participant or attachment row: 16 passed through
     * DeviceHelper.dpToPx.
     */
    private static final int footerPadding = DeviceHelper.dpToPx(16.0F);
}
