/*
 * Shows a list preference with its own row layout and a triangle marker. The row background
 * depends on the preference's place in the parent list. The selection dialog is single-choice and
 * stores each pick as soon as it is tapped.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ClipboardUtils;
import com.obnevio.voicenote.R;

public class EvernoteListPreference extends ListPreference {
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(EvernoteListPreference.class);

    public EvernoteListPreference(Context context) {
        super(context);
    }

    public EvernoteListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public EvernoteListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getView(View preferenceView, ViewGroup parent) {
        // Reuses preferenceView when one is given. The position is found by matching this key
        // among adapter items that are EvernoteListPreference, and is -1 when none matches; parent
        // must be a ListView.
        if (preferenceView == null) {
            preferenceView = onCreateView(parent);
        }
        String key = getKey();
        ListAdapter listAdapter = ((ListView) parent).getAdapter();
        int size = listAdapter.getCount();
        int pos = -1;
        for (int i = 0; i < size; i++) {
            if ((listAdapter.getItem(i) instanceof EvernoteListPreference) && ((EvernoteListPreference) listAdapter.getItem(i)).getKey().equals(key)) {
                pos = i;
                break;
            }
        }
        EvernotePreferenceActivity.setItemBackground(getContext(), preferenceView, pos, size);
        onBindView(preferenceView);
        return preferenceView;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Set before super.onCreateView so that super inflates evernote_preference instead of the
        // default layout.
        setLayoutResource(R.layout.evernote_preference);
        View view = super.onCreateView(parent);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.widget_frame);
        // The triangle is added only when the inflated layout has a widget_frame.
        if (viewGroup != null) {
            ClipboardUtils.getInflater(getContext()).inflate(R.layout.list_preference_triangle, viewGroup);
        }
        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        boolean useDefault = true;
        try {
            // Tapping an entry sets the value right away through setValueIndex, so OK only
            // dismisses the dialog. The checked entry comes from findIndexOfValue, and -1 leaves
            // none checked.
            builder.setSingleChoiceItems(getEntries(), findIndexOfValue(getValue()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EvernoteListPreference.this.setValueIndex(which);
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            useDefault = false;
        } catch (Exception e) {
            LOGGER.error("Exception caught: ", e);
        }
        // If setting up the custom dialog throws, ListPreference's own builder setup is used
        // instead.
        if (useDefault) {
            super.onPrepareDialogBuilder(builder);
        }
    }
}
