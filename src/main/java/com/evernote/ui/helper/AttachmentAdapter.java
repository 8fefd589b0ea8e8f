/*
 * Backs a list view of attachments with one selectable row per entry, pairing each Attachment with
 * the AttachmentItem at the same index. The attachments list drives the row count and item lookup.
 * The items list holds each row's selection flag, the size shown and whether a stored thumbnail
 * exists. Callers flip rows with toggleSelection and later read the chosen rows back as positions
 * or names. Both lists are the caller's own references, held as passed.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.evernote.util.SystemUtils;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {
    public static final String[] ATTACHMENT_COLUMNS = {"guid", "filename", "mime", "length", "hash", "cached"};
    public static final String[] ATTACHMENT_COLUMNS_COPY = {"guid", "filename", "mime", "length", "hash", "cached"};
    Context context;
    List<Attachment> attachments;
    List<AttachmentItem> items;

    /**
     * Per-row state kept alongside an Attachment at the same index; selected starts false and is
     * flipped by toggleSelection.
     */
    public static class AttachmentItem {
        boolean selected;
        String name;
        int size;
        boolean hasThumbnail;

        public AttachmentItem(String name, int size, boolean hasThumbmnail) {
            this.name = name;
            this.size = size;
            this.hasThumbnail = hasThumbmnail;
        }
    }

    /**
     * This collects the index of each selected item.
     */
    public int[] getSelectedPositions() {
        // Works in two passes: it gathers the matching indices into a list, then unboxes them into
        // an array sized to the count, so three rows with only the second selected yield {1}.
        ArrayList<Integer> pos = new ArrayList<Integer>();
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            if (items.get(i).selected) {
                pos.add(i);
            }
        }
        int[] result = new int[pos.size()];
        count = pos.size();
        for (int i = 0; i < count; ++i) {
            result[i] = pos.get(i);
        }

        return result;
    }

    public String[] getSelectedNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (AttachmentItem item : items) {
            if (item.selected) {
                names.add(item.name);
            }
        }

        return names.toArray(new String[names.size()]);
    }

    /**
     * items must hold at least as many entries as attachments, because getView reads both lists at
     * the same position while getCount uses only attachments.
     */
    public AttachmentAdapter(Context context, List<Attachment> attachments, List<AttachmentItem> items) {
        this.context = context;
        this.attachments = attachments;
        this.items = items;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items; no notifyDataSetChanged is
     * issued here, so the row is not redrawn by this call.
     */
    public void toggleSelection(int postion) {
        items.get(postion).selected = !items.get(postion).selected;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its slot rather than its attachment
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Attachment item = attachments.get(position);
        AttachmentItem attachmentItem = items.get(position);
        ViewGroup v = null;
        // Reuses the recycled row when one is passed and inflates a new one only when the list has
        // none to offer.
        if (view == null) {
            v = (ViewGroup) View.inflate(context, R.layout.export_resources_item, null);
        } else {
            v = (ViewGroup) view;
        }

        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView size = (TextView) v.findViewById(R.id.size);

        // A stored thumbnail wins; otherwise a stock icon is decoded by attachmentType, with codes
        // 1, 4, 9 and 11 sharing the picture icon, 3 and 5 video, 2 and 6 audio, and any other
        // code the generic file icon.
        if (attachmentItem.hasThumbnail) {
            icon.setImageBitmap(item.getThumbnail());
        } else {
            Bitmap thumb = null;
            switch (item.attachmentType) {
                case 1:
                case 4:
                case 9:
                case 11:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_picture);
                    break;
                case 3:
                case 5:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_video);
                    break;
                case 2:
                case 6:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_audio);
                    break;
                default:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_file);
            }

            icon.setImageBitmap(thumb);
        }

        title.setText(item.filename);
        // The size text comes from the AttachmentItem, not the Attachment, so the two lists must
        // line up for the label to match the file.
        size.setText(SystemUtils.formatBytes(items.get(position).size));

        return v;

    }
}
