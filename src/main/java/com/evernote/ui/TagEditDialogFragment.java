/*
 * Shows a tag editing dialog that either edits the tags of one note or adds tags to several notes
 * at once. onCreate reads the arguments: a NOTE_COUNT of -1 selects single-note mode, seeding
 * initialTags and a separate working copy, tags, from TAG_LIST; any other count starts both lists
 * empty and keeps the note guids. onCreateDialog builds the view, shares tags with the bubble
 * field, starts a TagLoadTask thread and wires the listeners, which change tags through addTag and
 * removeTag and then redraw through refreshTagViews. On OK the typed text is committed, then tags
 * are either returned in a result intent or written to the notes; Back and Cancel go through
 * hasUnsavedChanges.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.font.FontFace;
import com.evernote.sync.query.CursorConverter;
import com.evernote.account.Notebook;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.tags.TagUtils;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.callback.Callback;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagEditDialogFragment extends EvernoteDialogFragment {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(TagEditDialogFragment.class);

    /**
     * Holds the typed text and shows one bubble per tag; it is given the tags list itself through
     * setItems, so refreshTagViews must rebind it after each change.
     */
    protected BubbleField<String> bubbleField;

    /** Lets the tag rows ask this dialog which tags the note has. */
    static final class TagSelectionCallback implements com.evernote.util.callback.Callback<String> {
        final TagEditDialogFragment fragment;

        TagSelectionCallback(TagEditDialogFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Handed to the tag list rows (a TagSelectionCallback of this dialog). */
    protected final com.evernote.util.callback.Callback<String> typeToken = new TagSelectionCallback(this);

    /**
     * Shown together with listView whenever listOpen is true.
     */
    LinearLayout titleContainer;

    protected TextView toggleList;

    protected ListView listView;

    protected TagListAdapter adapter;

    // The list of tags currently applied to this note.
    protected ArrayList<String> tags;

    // Tags that already exist; used to tell an added tag from a newly created one.
    protected List<String> existingTags;

    // The tags that were on the note when editing began.
    private ArrayList<String> initialTags;

    // The number of notes being edited, or -1 when a single note is edited.
    private int noteCount;

    // The guid of the note which is being edited (single note only).
    private String noteGuid;

    // The guids of the notes which are being edited (multiple notes only).
    private ArrayList<String> noteGuids;

    /**
     * Starts true in onCreate and is restored from "SI_IS_LIST_OPEN"; when true the toggle is
     * hidden and the list and its title are shown.
     */
    protected boolean listOpen;

    /**
     * Read only by validateTag in a linked notebook; a null value rejects new tags just as a
     * no-create restriction does.
     */
    protected Notebook tagRestrictions;
    /**
     * Null means personal tags; otherwise it selects the linked or business tag source in
     * buildTagQuery and turns on the creation checks in validateTag.
     */
    protected String linkedNotebookGuid;

    protected String pendingText;
    /**
     * Set in onCreate to "edit_note_tags" or "notes_selected_menu" and sent with every added,
     * created or removed tag event.
     */
    protected String eventSource;
    public Handler handler = new Handler();

    /**
     * From the "UPDATE_TAGS" argument: false returns the tags to the caller as a result, true
     * writes them to the notes from this dialog.
     */
    private boolean updateTags;

    /**
     * Called when a bubble's remove action fires; the tag is removed ignoring case and the bubbles
     * and list rows are redrawn.
     */
    private final BubbleField.ActionListener<String> itemRemoveListener = new BubbleField.ActionListener<String>() {
        @Override
        public void onAction(String tag, View view) {
            removeTag(tag);
            refreshTagViews();
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Next action adds a tag; returning false for other actions leaves them to
            // the default handling.
            if (actionId != EditorInfo.IME_ACTION_NEXT) {
                return false;
            }
            handleEditorAction(v);
            return true;
        }
    };

    // Back key: close directly when nothing changed, otherwise ask about the unsaved changes.
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Other keys return false so the view still receives them.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            Editable text = bubbleField.getText();
            // Closes without asking only when the tags match the starting set and nothing is left
            // typed; any pending text counts as a change.
            if (!hasUnsavedChanges() && TextUtils.isEmpty(text)) {
                mActivity.finish();
                return true;
            }
            // Dialog 1 is shown by the hosting activity, the same prompt handleCancel uses.
            mActivity.betterShowDialog(1);
            return true;
        }
    };

    protected final Callback<String> tagCallback = new Callback<String>() {};

    /**
     * If someone presses enter after typing into the tag field, we attempt to
     * add the tag in the text field. If valid, we add it to the tags list and
     * refresh the views.
     */
    protected boolean handleEditorAction(TextView editText) {
        // Whitespace-only input is ignored, and true is still returned so the action is consumed.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return true;
        }

        // On failure validateTag has already shown the reason, and the text stays in the field so
        // it can be corrected.
        if (validateTag(text)) {
            addTag(text);
            refreshTagViews();
            editText.setText("");
        }
        return true;
    }

    /**
     * removes the tag from the master tag list
     */
    protected void removeTag(String tag) {
        // Removes only the first case-insensitive match, so removing "work" drops "Work"; nothing
        // is tracked when no tag matches.
        for (Iterator<String> iterator = tags.iterator(); iterator.hasNext(); ) {
            if (tag.equalsIgnoreCase(iterator.next())) {
                EventTracker2.trackEvent("note-tagged", eventSource, "tag_removed");
                iterator.remove();
                break;
            }
        }
    }

    /**
     * loop through the existing tags and check every tag of the list with the candidate
     */
    protected boolean containsTagIgnoreCase(String candidate) {
        // Null or empty candidates never match.
        if (TextUtils.isEmpty(candidate)) {
            return false;
        }

        for(String t : tags) {
            if (candidate.equalsIgnoreCase(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * add the tag to the tag list if it isn't there yet
     * @param tag the tag string to be added to the bubblefied list
     */
    protected void addTag(String tag) {
        if (containsTagIgnoreCase(tag)) {
            return;
        }
        // This lookup is case-sensitive, and before existingTags is loaded every new tag is
        // tracked as created.
        if (existingTags != null && existingTags.contains(tag)) {
            EventTracker2.trackEvent("note-tagged", eventSource, "tag_added");
        } else {
            EventTracker2.trackEvent("note-tagged", eventSource, "tag_created");
        }
        tags.add(tag);
    }

    // at most 100 tags per note
    protected boolean canAddTag() {
        // With 99 tags one more may be added; at 100 validateTag rejects the candidate.
        return tags.size() < 100;
    }

    /**
     * Checks whether the candidate can be added to the note; shows a toast with the reason if not.
     * @param candidate
     * @return true if the tag can be added to the note
     */
    protected boolean validateTag(String candidate) {
        // Checks run in order: the name rules from TagUtils, then the 100-tag limit, then the
        // linked notebook creation rule; the first error found is kept.
        Context ctx = Evernote.getAppContext();
        String error = TagUtils.validateTagName(mActivity, candidate);
        if (error == null) {
            if (!canAddTag()) {
                error = ctx.getString(R.string.too_many_tags_on_note);
            } else if (linkedNotebookGuid != null) {
                // if the tag is restricted and doesn't exist, can't create a nocreate tag
                boolean existing = existingTags != null && existingTags.contains(candidate);
                // In a linked notebook a tag not found in existingTags is refused unless
                // restrictions are known and allow creating tags.
                if (!existing && (tagRestrictions == null || tagRestrictions.isNoCreateTags())) {
                    error = ctx.getString(R.string.tag_dne);
                }
            }
        }

        // The toast needs an attached activity; the result is false whenever an error was found,
        // shown or not.
        if (error != null && isAttachedToActivity()) {
            ToastUtils.show(error, Toast.LENGTH_SHORT);
        }

        return error == null;
    }

    /**
     * Runs the query on the calling thread and returns the name column of each row as a string
     * list; with a linked notebook, restricted picks business tags and otherwise linked tags
     * filtered by that notebook guid.
     */
    protected List<String> buildTagQuery(boolean restricted) {
        // Personal tags, business tags or the tags of the linked notebook, sorted by name.
        NoteQueries.UriQuery q = NoteQueries.newUriQuery();

        if (linkedNotebookGuid == null) {
            q.setSource(NoteProviderUris.Tags.CONTENT_URI)
                    .columns("name")
                    .orderBy("name COLLATE LOCALIZED ASC");
        } else {
            if (restricted) {
                q.setSource(NoteProviderUris.BusinessTags.CONTENT_URI);
            } else {
                q.setSource(NoteProviderUris.LinkedTags.CONTENT_URI)
                        .where("linked_notebook_guid", linkedNotebookGuid);
            }
            q.columns("name")
                    .orderBy("name COLLATE LOCALIZED ASC");
        }

        return q.query(mActivity.getAccount()).toList(CursorConverter.STRING_CONVERTER);
    }

    /**
     * With no changes the activity finishes with result code 1001 and no data; otherwise dialog 1
     * asks about discarding them.
     */
    protected void handleCancel() {
        if (hasUnsavedChanges()) {
            mActivity.betterShowDialog(1);
        } else {
            mActivity.setResult(1001, null);
            mActivity.finish();
        }
    }

    /**
     * @return true iff this activity has pending changes.
     */
    protected boolean hasUnsavedChanges() {

        // with several notes open, any selected tag counts as a change
        if (noteCount > 1 && tags != null && tags.size() > 0) {
            // In multi-note mode the lists start empty and tags are only ever added, so any
            // selected tag counts as a change.
            return true;
        }

        // A different count means a tag was added or removed.
        if (initialTags != null && tags != null && initialTags.size() != tags.size()) {
            return true;
        }

        // With equal counts each starting tag must still be present ignoring case: starting [a, b]
        // and now [a, c] finds b missing and reports a change, while renaming "Work" to "work"
        // does not count.
        if (!ClipboardUtils.isEmpty(initialTags)) {
            for (String tag : initialTags) {
                if (!containsTagIgnoreCase(tag)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The adapter may still be null while the tags load; when present its rows are refreshed to
     * match the selection.
     */
    protected void refreshTagViews() {
        bubbleField.setItems(tags);
        bubbleField.refreshBubbles(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Text still typed but not committed is validated and added first, so OK keeps it; the
            // field is cleared even when the text is rejected.
            String tag = bubbleField.getText().toString().trim();
            if (!TextUtils.isEmpty(tag)) {
                if (validateTag(tag)) {
                    addTag(tag);
                }
                bubbleField.setText("");
            }

            if (!updateTags) {
                // The caller receives the whole working list under "TAGS".
                Intent data = new Intent().putStringArrayListExtra("TAGS", tags);
                mActivity.setResult(Activity.RESULT_OK, data);
            } else {
                if (noteGuid != null) {
                    // The tag helper gets both the starting and the current list for the single
                    // note.
                    mActivity.getAccount().getTagHelper().updateNoteTags(mActivity, noteGuid, initialTags, tags, linkedNotebookGuid);
                } else {//multi
                    int index = 0;
                    Bundle bundle = getArguments();
                    // Note i reads its current tags from "OLD_TAGS_PREFIX_" + i, so these keys
                    // must follow the order of NOTE_GUID_LIST; each note gets the selected tags
                    // plus its own, so tags are only added.
                    for (String gid : noteGuids) {
                        ArrayList<String> oldTags = bundle.getStringArrayList("OLD_TAGS_PREFIX_" + index);
                        ArrayList<String> updatedTags = (ArrayList<String>) tags.clone();
                        updatedTags.addAll(oldTags);
                        mActivity.getAccount().getTagHelper().updateNoteTags(mActivity, gid, oldTags, updatedTags, linkedNotebookGuid);
                        index++;
                    }
                }
            }
            // Each OK path ends the activity.
            mActivity.finish();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            handleCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments there is no note to edit, so the activity is closed.
        if (arguments == null) {
            LOGGER.info("onCreate()::bundle is empty", null);
            mActivity.finish();
            return;
        }
        // -1 means a single note, as set when NOTE_COUNT is absent.
        noteCount = arguments.getInt("NOTE_COUNT", -1);

        if (noteCount == -1) {
            eventSource = "edit_note_tags";
            noteGuid = arguments.getString("GUID");

            initialTags = new ArrayList<>();
            ArrayList<String> list = arguments.getStringArrayList("TAG_LIST");

            if (list != null) {
                initialTags.addAll(list);
            }
            // A separate copy, so edits never change initialTags and hasUnsavedChanges can compare
            // the two.
            tags = new ArrayList<>(initialTags);
        } else {
            eventSource = "notes_selected_menu";
            noteGuids = arguments.getStringArrayList("NOTE_GUID_LIST");

            if (noteGuids == null) {
                noteGuids = new ArrayList<>();
            }

            // Both lists start empty, so only tags chosen here are applied.
            tags = new ArrayList<>();
            initialTags = new ArrayList<>();
        }
        linkedNotebookGuid = arguments.getString("LINKED_NOTEBOOK_GUID");

        listOpen = true;
        updateTags = arguments.getBoolean("UPDATE_TAGS");
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String text1 = mActivity.getString(R.string.redesign_edit_tags_title);
        String text2 = mActivity.getString(R.string.redesign_edit_tags_subtitle);
        int text1Size = mActivity.getResources().getDimensionPixelSize(R.dimen.size_18_sp);
        int text2Size = mActivity.getResources().getDimensionPixelSize(R.dimen.size_12_sp);

        // The title is built from two spans, an 18sp title and a 12sp subtitle in a lighter gray,
        // joined with a space.
        SpannableString span1 = new SpannableString(text1);
        span1.setSpan(new AbsoluteSizeSpan(text1Size), 0, text1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span1.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_33)), 0, text1.length(), 0);

        SpannableString span2 = new SpannableString(text2);
        span2.setSpan(new AbsoluteSizeSpan(text2Size), 0, text2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span2.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_a6)), 0, text2.length(), 0);

        builder.setTitle(TextUtils.concat(span1, " ", span2));
        View view = mActivity.getLayoutInflater().inflate(R.layout.tag_edit_layout, null);
        builder.setView(view);

        bubbleField = view.findViewById(R.id.bubble_field);
        // The field shares the tags list, so later changes only need a refresh.
        bubbleField.setItems(tags);
        titleContainer = view.findViewById(R.id.list_title_container);
        listView = view.findViewById(R.id.list);
        toggleList = view.findViewById(R.id.toggle_list);
        // The underlined toggle label is only set for personal tags; if building the span throws,
        // the plain string is used.
        if (linkedNotebookGuid == null) {
            try {
                String selectPersonalTextAlmostWorking = mActivity.getString(R.string.select_personal_tags);
                SpannableString spannableString = new SpannableString(selectPersonalTextAlmostWorking);
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                toggleList.setText(spannableString);
            } catch (Exception e) {
                toggleList.setText(R.string.select_personal_tags);
            }
        }

        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);

        // Each dialog creation starts a new loading thread that is handed this fragment.
        new Thread(new TagLoadTask(this)).start();

        toggleList.setOnClickListener(new TagEditSwitchListener(this));
        bubbleField.setActionListener(itemRemoveListener);
        bubbleField.setOnEditorActionListener(editorActionListener);
        bubbleField.setOnKeyListener(new TagEditKeyListener(this));
        bubbleField.addTextChangedListener(new TagInputWatcher(this));
        bubbleField.setOnItemClickListener(new TagSuggestionClickListener(this));
        listView.setOnItemClickListener(new TagRowClickListener(this));
        // Saved tags replace those from the arguments, and the field is rebound because it still
        // holds the old list.
        if (savedInstanceState != null) {
            listOpen = savedInstanceState.getBoolean("SI_IS_LIST_OPEN", false);
            ArrayList<String> si_tags = savedInstanceState.getStringArrayList("SI_TAG_LIST");
            if (si_tags != null) {
                tags = si_tags;
                bubbleField.setItems(tags);
            }
        }
        // Only opens the list; when listOpen is false the visibility set by the layout is left
        // alone.
        if (listOpen) {
            toggleList.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.VISIBLE);
        }
        builder.setOnKeyListener(keyListener);
        // Back is handled by keyListener and outside touches are ignored, so every close goes
        // through the change checks.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setTextColor(getResources().getColor(R.color.redesign_color_green));
                }
                Button buttonCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (buttonCancel != null) {
                    buttonCancel.setTextColor(getResources().getColor(R.color.redesign_color_green));
                    ViewGroup buttonLayout = (ViewGroup) buttonCancel.getParent();
                    if (buttonLayout != null) {
                        buttonLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                    // Replacing the button's click listener stops the dialog from closing by
                    // itself, so handleCancel alone decides whether to prompt or finish.
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleCancel();
                        }
                    });
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getShowsDialog() && getDialog() != null) {
            // Resizes the window for the soft keyboard so the field and list stay visible.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (listView != null) {
            // Detaches the adapter before the fragment is destroyed.
            listView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker2.trackPageView("/tagPicker");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateDialog, so the selection and list state survive recreation.
        outState.putStringArrayList("SI_TAG_LIST", tags);
        outState.putBoolean("SI_IS_LIST_OPEN", listOpen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Platform ids are looked up by name; when either view is not found the null checks skip
        // the styling.
        int divierId = mActivity.getResources().getIdentifier("android:id/titleDivider",
                null, null);
        //this line gets the reference to the view that should be changed
        View divider = getDialog().findViewById(divierId);
        if (divider != null) {
            divider.setBackgroundColor(mActivity.getResources().getColor(R.color.redesign_color_green));
        }

        final int title = mActivity.getResources()
                .getIdentifier("android:id/alertTitle", null, null);
        final View titleView = getDialog().findViewById(title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setTypeface(FontFace.ROBOTO_REGULAR.getTypeface(getContext()));
        }
    }
}
