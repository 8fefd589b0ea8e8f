/*
 * Shows a list dialog anchored to the bottom of the screen, from which the user picks what to add
 * to a note, and sends the choice back to a target fragment. onCreateView fills three lists of
 * AttachmentType (attach, create and link) and reorders them by the last choice stored in
 * AppPrefs. It wraps each list in a SectionAdapter with a header row and joins them in a
 * SectionedListAdapter. A tap records the choice in AppPrefs, logs it, passes its id to the target
 * fragment's onActivityResult and dismisses the dialog.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.evernote.AppPrefs;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.Features;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog for picking the kind of attachment to add to a note.
 */
public class NoteAttachmentDialog extends DialogFragment {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteAttachmentDialog.class);

    //
    // Views
    //
    private View rootView;
    private ListView attachmentList;

    protected com.evernote.adapter.SectionedListAdapter adapter;
    /**
     * Filled in onCreateView; saveAttachmentChoice reads createTypes to decide which preference a
     * choice belongs to.
     */
    private List<AttachmentType> attachTypes = new ArrayList<>();
    private List<AttachmentType> createTypes = new ArrayList<>();
    private List<AttachmentType> linkTypes = new ArrayList<>();

    int maxCount = Integer.MAX_VALUE;

    /**
     * Presents one section as a header row followed by its items, so every item position is
     * shifted by one.
     */
    private class SectionAdapter extends BaseAdapter {

        String title;
        List<AttachmentType> items;

        SectionAdapter(String title, List<AttachmentType> items) {
            this.title = title;
            this.items = items;
        }

        @Override
        public int getCount() {
            // One extra row for the header; an empty list still yields a count of 1.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int index) {
            // Position 0 is the header and has no item; position 2 maps to items.get(1).
            if (index == 0) {
                return null;
            }
            return items.get(index - 1);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {

            // A new view is inflated on every call, so the recycled view passed in is not reused.
            if (index == 0) {
                view = getLayoutInflater().inflate(R.layout.note_attach_list_header, null);
                // The padding read right after inflation is put back once the title, or the icon
                // and label, are set, so the row keeps its layout padding.
                Rect origPadding = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                ((TextView)view.findViewById(R.id.title)).setText(title);
                view.setPadding(origPadding.left, origPadding.top, origPadding.right, origPadding.bottom);
            } else {
                view = getLayoutInflater().inflate(R.layout.note_attach_list_item, null);
                Rect origPadding = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                ((ImageView)view.findViewById(R.id.icon_png)).setImageResource(items.get(index - 1).drawableRes);
                ((ImageView)view.findViewById(R.id.icon_png)).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.name)).setText(items.get(index - 1).descRes);
                view.setPadding(origPadding.left, origPadding.top, origPadding.right, origPadding.bottom);

            }

            return view;
        }
    }

    /**
     * Moves the type with the given id to the head of the list and keeps the rest in order.
     * Unknown ids return early, and fromId logs a warning for them. indexOf gives -1 for a type
     * not in this list and 0 for one already first, and neither case moves anything. Example: with
     * the attach list PHOTO, FILE, VIDEO, AUDIO and stored id 4, AUDIO is found at index 3 and the
     * list becomes AUDIO, PHOTO, FILE, VIDEO.
     */
    private void moveToFront(List<AttachmentType> list, int type) {
        AttachmentType toFront = AttachmentType.fromId(type);
        if (toFront == null) {
            return;
        }
        int index = list.indexOf(toFront);
        if (index > 0) {
            list.remove(index);
            list.add(0, toFront);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.public_notebook_dialog_style );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = getLayoutInflater().inflate(R.layout.note_attachment_activity, null);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // UI
        attachmentList = (ListView) rootView.findViewById(R.id.attachment_type_lv);


        // Setup data sources
        attachTypes.add(AttachmentType.ATTACH_PHOTO);
        attachTypes.add(AttachmentType.ATTACH_FILE);
        attachTypes.add(AttachmentType.ATTACH_VIDEO_FILE);
        attachTypes.add(AttachmentType.ATTACH_AUDIO_FILE);

        // The last attach-type choice comes first in its section.
        moveToFront(attachTypes, AppPrefs.prefLastSelectedAttachmentAttachType.value());

        // getArguments must not be null here; when the flag is missing it defaults to true.
        boolean omitRecording = getArguments().getBoolean("EXTRA_SHOW_RECORDING", true);

        createTypes.add(AttachmentType.TAKE_PHOTO);
        // OCR is offered only when the current account's info reports basic OCR as available.
        if (AppLocator.accountManager().getCurrentAccount().getInfo().isBasicOcrAvailable()) {
            createTypes.add(AttachmentType.OCR);
        }

        // RECORD_AUDIO is listed only when EXTRA_SHOW_RECORDING is true or absent.
        if (omitRecording) {
            createTypes.add(AttachmentType.RECORD_AUDIO);
        }
        createTypes.add(AttachmentType.CREATE_HANDWRITING);

        moveToFront(createTypes, AppPrefs.prefLastSelectedAttachmentCreateType.value());

        // The drive link needs both the preference and the feature to be enabled for the current
        // account; otherwise linkTypes stays empty.
        if (AppPrefs.richLinksEnabled.value() && AppLocator
                .features().isEnabledForAccount(Features.Feature.RICH_LINKS, AppLocator.accountManager().getCurrentAccount())) {
            linkTypes.add(AttachmentType.LINK_DRIVE_FILE);
        }

        // Setup ListAdapters
        SectionAdapter attachSection = new SectionAdapter(getString(R.string.attach), attachTypes);
        SectionAdapter createSection = new SectionAdapter(getString(R.string.create), createTypes);
        SectionAdapter linkSection = new SectionAdapter(getString(R.string.link), linkTypes);

        // Combine sections to one ListAdapter
        adapter = new com.evernote.adapter.SectionedListAdapter(
                requireContext());
        // An empty link list is not added, so no header without rows appears.
        if (linkTypes.size() > 0) {
            adapter.addSection(1, "LINK_TYPE", linkSection);
        }
        adapter.addSection(3, "ATTACH_TYPE", attachSection);
        adapter.addSection(4, "CREATE_TYPE", createSection);

        // Get ListView reference
        attachmentList.setAdapter(adapter);

        //
        // Handlers
        //

        // Attachment ListView
        attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                // A null item, which SectionAdapter returns for its header row, ends the handler
                // without recording anything.
                AttachmentType type = (AttachmentType)adapter.getItem(index);
                if (type == null) {
                    return;
                }
                int typeId = type.getValue();
                // Each id equals its constant's ordinal (OCR is 12 and is the thirteenth
                // constant), so indexing values() by id gives back the same constant; its
                // lowercased name becomes the event label.
                EventTracker2.trackEventWithExtras("note", "add_attachment", AttachmentType.values()[typeId].name()
                        .toLowerCase(), null);
                saveAttachmentChoice(typeId);
                Intent data = new Intent();
                data.putExtra("ATTACHMENT_TYPE_EXTRA", typeId);
                // The result goes straight to the target fragment with request code 117 rather
                // than through the activity, so the caller must set a target fragment before
                // showing the dialog.
                getTargetFragment().onActivityResult(117, Activity.RESULT_OK, data);
                dismiss();
            }
        });

        attachmentList.setOnScrollListener(new NoteAttachmentScrollListener(this));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog exists; full width, wrapped height and bottom gravity make the
        // window sit along the bottom edge.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Stores the chosen id as the overall last type. It is then also stored as the last create
     * type if it is in createTypes, and otherwise as the last attach type. Example:
     * LINK_DRIVE_FILE (8) is not a create type, so 8 becomes the last attach type; on the next
     * open, moveToFront finds no id 8 in attachTypes and leaves that order unchanged.
     */
    protected void saveAttachmentChoice(int type) {
        // remember as last selected type
        AppPrefs.prefLastSelectedAttachmentType.setValue(type);
        // remember as last selected 'create xx' type or 'attach xx' type
        if (createTypes.contains(AttachmentType.fromId(type))) {
            AppPrefs.prefLastSelectedAttachmentCreateType.setValue(type);
        } else {
            AppPrefs.prefLastSelectedAttachmentAttachType.setValue(type);
        }
    }

    //****************************************************************//
    // AttachmentTypes
    //****************************************************************//

    public enum AttachmentType {
        TAKE_PHOTO(0, null, R.string.take_a_photo, R.drawable.vd_ab_camera_gray),
        ATTACH_PHOTO(1, "image/*", R.string.attach_photo, R.drawable.vd_photo),
        ATTACH_FILE(2, null, R.string.file, R.drawable.vd_zip),
        RECORD_AUDIO(3, null, R.string.record_audio, R.drawable.vd_audio_rec),
        ATTACH_AUDIO_FILE(4, "audio/*", R.string.attach_audio_file, R.drawable.vd_audio),
        CREATE_HANDWRITING(5, null, R.string.add_handwriting, R.drawable.redesign_vd_handwriting),
        RECORD_VIDEO(6, null, R.string.record_video, R.drawable.vd_video_rec),
        ATTACH_VIDEO_FILE(7, "video/*", R.string.attach_video_file, R.drawable.vd_video),
        LINK_DRIVE_FILE(8, null, R.string.drive_file, R.drawable.vd_drive),
        LINK_NEW_GOOGLE_DOC(9, null, R.string.new_google_doc, R.drawable.google_drive_mini_icon_docs),
        LINK_NEW_GOOGLE_SPREADSHEET(10,null, R.string.new_google_spreadsheet, R.drawable.google_drive_mini_icon_sheets),
        /**
         * Uses the short constructor, so it has no MIME type, label or icon, and it is never
         * placed in any list here.
         */
        COUNT(11),
        OCR(12, null, R.string.ocr, R.drawable.vd_icon_ocr_gray);

        private final int id;
        /**
         * Set only for the photo, audio-file and video-file attach types; null for every other
         * constant.
         */
        public final String mimeType;
        public final int descRes;
        public final int drawableRes;

        AttachmentType(int id) {
            this.id = id;
            this.mimeType = null;
            this.descRes = 0;
            this.drawableRes = 0;
        }

        AttachmentType(int id, String mimeType, @StringRes int descRes, @DrawableRes int drawableRes) {
            this.id = id;
            this.mimeType = mimeType;
            this.descRes = descRes;
            this.drawableRes = drawableRes;
        }

        /**
         * Scans every constant in order; an unknown id logs a warning and returns null, which
         * callers such as moveToFront must handle.
         */
        public static AttachmentType fromId(int id) {
            for (AttachmentType type : AttachmentType.values()) {
                if (type.getValue() == id) {
                    return type;
                }
            }
            LOG.warn("Invalid attachment type: " + id, null);
            return null;
        }

        public int getValue() {
            return id;
        }
    }
}
