/*
 * Builds a small send menu in code, without a layout file: an optional education title and text, a
 * notebook line, a tags line, one checkbox and a save button. Builder stores the texts and options
 * in the fragment's arguments. onCreate takes the starting notebook from those arguments or, after
 * recreation, the notebook and tags from saved state, and onSaveInstanceState writes those back.
 * Picking a notebook goes through NotebookPickerActivity and returns in onActivityResult, adding a
 * tag goes through a dialog, and both redraw the lines through showChoices. Save shows an optional
 * progress dialog and passes the choices to the activity; onDestroy dismisses that dialog.
 */
package com.evernote.note.composer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

/**
 * A small menu that sends shared content on: it shows an optional education text, the notebook
 * and tags that the note goes to, and one checkbox option; "save" hands the choices to the
 * hosting screen (a BetterFragmentActivity), which must be an {@link OnSendListener}.
 */
public class QuickSendFragment extends Fragment {

    /**
     * Argument keys, set by Builder and read in onCreate, onCreateView and send; a key that
     * Builder never set reads as null or false.
     */
    private static final String ARG_EDUCATION_TITLE = "ARG_EDUCATION_TITLE";
    private static final String ARG_EDUCATION_TEXT = "ARG_EDUCATION_TEXT";
    private static final String ARG_CHECKBOX_LABEL = "ARG_CHECKBOX_LABEL";
    private static final String ARG_CHECKBOX_CHECKED = "ARG_CHECKBOX_CHECKED";
    private static final String ARG_NOTEBOOK_GUID = "ARG_NOTEBOOK_GUID";
    private static final String ARG_PROGRESS_CHECKED = "ARG_PROGRESS_CHECKED";
    private static final String ARG_PROGRESS_UNCHECKED = "ARG_PROGRESS_UNCHECKED";
    private static final String ARG_OPTION_FLAG = "ARG_OPTION_FLAG";
    /**
     * Saved-state keys. The notebook's guid and linked flag are stored apart because NotebookInfo
     * is not put in the Bundle whole.
     */
    private static final String STATE_NOTEBOOK_GUID = "STATE_NOTEBOOK_GUID";
    private static final String STATE_NOTEBOOK_LINKED = "STATE_NOTEBOOK_LINKED";
    private static final String STATE_TAGS = "STATE_TAGS";
    /**
     * Request code that onActivityResult matches to pick out the notebook picker's result.
     */
    private static final int REQUEST_NOTEBOOK = 1;

    /** Takes the choices of the menu. */
    public interface OnSendListener {
        /**
         * destination is null when no notebook guid was given or picked. share is the checkbox
         * state when save is pressed, and shareNow is the option flag from the arguments.
         */
        void onSend(NotebookInfo destination, ArrayList<String> tags, boolean share, boolean shareNow);
    }

    /** The notebook that a note goes to, and whether it is a linked (shared) one. */
    public static class NotebookInfo {
        private final String guid;
        private final boolean linked;

        public NotebookInfo(String guid, boolean linked) {
            this.guid = guid;
            this.linked = linked;
        }

        /** The notebook of the guid, linked or not as the account knows it; null without a guid. */
        public static NotebookInfo create(String guid, AbstractAccount account) {
            if (TextUtils.isEmpty(guid)) {
                return null;
            }
            // Asks the account's notebooks whether the guid is a linked one, so the caller need
            // not know; account must be non-null here.
            return new NotebookInfo(guid, account.notebooks().isLinkedNotebookGuid(guid));
        }

        /**
         * Gives the same result as create, the empty-guid case included.
         */
        public static NotebookInfo fromGuid(String guid, AbstractAccount account) {
            return create(guid, account);
        }

        public String getGuid() {
            return guid;
        }

        public boolean isLinked() {
            return linked;
        }
    }

    /** Collects the menu's texts and options into the arguments of a new fragment. */
    public static class Builder {
        private final Bundle args = new Bundle();
        private Class<? extends QuickSendFragment> fragmentClass = QuickSendFragment.class;

        public Builder setEducation(String title, String text) {
            args.putString(ARG_EDUCATION_TITLE, title);
            args.putString(ARG_EDUCATION_TEXT, text);
            return this;
        }

        public Builder setCheckboxOption(String label, boolean checked) {
            args.putString(ARG_CHECKBOX_LABEL, label);
            args.putBoolean(ARG_CHECKBOX_CHECKED, checked);
            return this;
        }

        public Builder setNotebookGuid(String notebookGuid) {
            args.putString(ARG_NOTEBOOK_GUID, notebookGuid);
            return this;
        }

        /** The message shown while sending, with the checkbox checked or not. */
        public Builder setProgressMessage(String message, boolean checked) {
            // Two separate messages can be kept, one per checkbox state; send picks the one
            // matching the box when save is pressed. Calling again for the same state replaces
            // that message.
            args.putString(checked ? ARG_PROGRESS_CHECKED : ARG_PROGRESS_UNCHECKED, message);
            return this;
        }

        /** Whether the note is shared as soon as it is saved. */
        public Builder setOptionFlag(boolean shareNow) {
            args.putBoolean(ARG_OPTION_FLAG, shareNow);
            return this;
        }

        /**
         * The class needs a public no-argument constructor, because build creates it by
         * reflection.
         */
        public Builder setFragmentClass(Class<? extends QuickSendFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public QuickSendFragment build() {
            try {
                QuickSendFragment fragment = fragmentClass.newInstance();
                // Copies the collected arguments, so changing this Builder after build does not
                // alter the fragment already made.
                fragment.setArguments(new Bundle(args));
                return fragment;
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                // Reflection failures become an unchecked exception, so callers of build catch
                // none.
                throw new IllegalStateException("Cannot create " + fragmentClass, e);
            }
        }
    }

    private NotebookInfo notebook;
    /**
     * Starts empty; on recreation onCreate replaces it with the saved list.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private CheckBox checkBox;
    private TextView notebookView;
    private TextView tagsView;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the user's choices win over the arguments; a saved state without a guid
        // means no notebook was chosen.
        if (savedInstanceState != null) {
            String guid = savedInstanceState.getString(STATE_NOTEBOOK_GUID);
            notebook = guid == null ? null : new NotebookInfo(guid, savedInstanceState.getBoolean(STATE_NOTEBOOK_LINKED));
            tags = savedInstanceState.getStringArrayList(STATE_TAGS);
        } else {
            // On first creation, an empty or missing guid leaves notebook null, which showChoices
            // shows as an empty name.
            notebook = NotebookInfo.create(requireArguments().getString(ARG_NOTEBOOK_GUID), getAccount());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        String educationTitle = args.getString(ARG_EDUCATION_TITLE);
        // The education text shows only with a title; a text given alone is not shown.
        if (educationTitle != null) {
            addText(layout, educationTitle);
            addText(layout, args.getString(ARG_EDUCATION_TEXT));
        }

        // Created empty; showChoices fills both lines once the checkbox and button are added.
        notebookView = addText(layout, null);
        notebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeNotebookClicked();
            }
        });
        tagsView = addText(layout, null);
        tagsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddTagClicked();
            }
        });

        checkBox = new CheckBox(context);
        checkBox.setText(args.getString(ARG_CHECKBOX_LABEL));
        checkBox.setChecked(args.getBoolean(ARG_CHECKBOX_CHECKED));
        layout.addView(checkBox);

        Button send = new Button(context);
        send.setText(R.string.save);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(send);

        // Fills the notebook and tags lines now that they exist, whether notebook came from the
        // arguments or from saved state.
        showChoices();
        return layout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (notebook != null) {
            outState.putString(STATE_NOTEBOOK_GUID, notebook.getGuid());
            outState.putBoolean(STATE_NOTEBOOK_LINKED, notebook.isLinked());
        }
        // Tags are always saved, even when empty, so onCreate's restore finds the list.
        outState.putStringArrayList(STATE_TAGS, tags);
    }

    /** Lets the user pick another notebook. */
    protected void onChangeNotebookClicked() {
        Intent intent = new Intent(requireContext(), NotebookPickerActivity.class);
        AppLocator.accountManager().putAccountInIntent(intent, getAccount());
        if (notebook != null) {
            // Lets the picker mark the current notebook.
            intent.putExtra("EXTRA_SELECTED_NB_GUID", notebook.getGuid());
        }
        startActivityForResult(intent, REQUEST_NOTEBOOK);
    }

    /** Asks for one more tag name. */
    protected void onAddTagClicked() {
        final EditText input = new EditText(requireContext());
        new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed and compared case-sensitively: "  work " adds "work", while a
                        // second "work" or a blank entry changes nothing.
                        String tag = input.getText().toString().trim();
                        if (!tag.isEmpty() && !tags.contains(tag)) {
                            tags.add(tag);
                            showChoices();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the notebook request that carries a guid replaces the
        // notebook; cancelling keeps the old one. The linked flag defaults to false when the
        // picker leaves it out.
        if (requestCode == REQUEST_NOTEBOOK && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("EXTRA_NB_GUID") != null) {
            notebook = new NotebookInfo(data.getStringExtra("EXTRA_NB_GUID"), data.getBooleanExtra("EXTRA_IS_LINKED_NB", false));
            showChoices();
        }
    }

    private void send() {
        Bundle args = requireArguments();
        boolean share = checkBox.isChecked();
        // For example, with the box checked, the message set by setProgressMessage(message, true)
        // is used; with none set for that state, no dialog appears.
        String progress = args.getString(share ? ARG_PROGRESS_CHECKED : ARG_PROGRESS_UNCHECKED);
        if (progress != null) {
            // The dialog is indeterminate and not cancelable, so it stays until onDestroy
            // dismisses it.
            progressDialog = ProgressDialog.show(requireContext(), null, progress, true, false);
        }
        ((OnSendListener) requireActivity()).onSend(notebook, tags, share, args.getBoolean(ARG_OPTION_FLAG));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog that send may have shown, so it does not outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showChoices() {
        // Does nothing until onCreateView has built the views; onCreateView calls this once they
        // exist.
        if (notebookView == null) {
            return;
        }
        String notebookName = notebook == null ? null
                : getAccount().notebooks().getNotebookNameOrShareName(notebook.getGuid(), notebook.isLinked());
        // A null notebook or name leaves the text after the label empty.
        notebookView.setText(getString(R.string.notebook) + ": " + (notebookName == null ? "" : notebookName));
        // The trailing plus marks the line as the place to add a tag: tags [a, b] show "a, b +",
        // and no tags show just " +".
        tagsView.setText(TextUtils.join(", ", tags) + " +");
    }

    private AbstractAccount getAccount() {
        // The host must be a BetterFragmentActivity; the cast fails otherwise.
        return ((BetterFragmentActivity) requireActivity()).getAccount();
    }

    /**
     * Appends a TextView below the ones before it; null text leaves it empty.
     */
    private static TextView addText(LinearLayout layout, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        layout.addView(view);
        return view;
    }
}
