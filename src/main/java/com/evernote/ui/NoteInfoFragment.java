/*
 * Builds a scrolling column of label and value rows in code, then loads the note's details off the
 * main thread through GenericAsyncTask with NoteInfoLoadCallback once the activity exists. That
 * load fills the shared state fields, which refreshLayout turns into the location row. When a
 * position has no place name, AddressLookupTask can fill address later and run refreshLayout
 * again. The list helper the load keeps in entityHelper is closed in onDestroy.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.Permissions;
import com.obnevio.voicenote.R;

import java.lang.ref.WeakReference;

/**
 * The note's details (the note view's "note info"): its title and sharing, author, when it was
 * created and updated, where (a tap opens the map) and the page it was clipped from (a tap opens
 * it). The intent's data is the note's uri; NOTE_GUID, NOTEBOOK_NAME, PERMISSIONS and
 * EXTRA_READ_ONLY come with it. A changed location goes back in the result.
 */
public class NoteInfoFragment extends EvernoteFragment {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(NoteInfoFragment.class);

    /** Finds the place's name for a position that has none, off the main thread. */
    static class AddressLookupTask extends AsyncTask<Void, Void, Address> {
        /**
         * A weak reference keeps a running lookup from holding the fragment alive. The position is
         * copied here, so the lookup uses the value at the time the task was built.
         */
        private final WeakReference<NoteInfoFragment> fragment;
        private final Position position;

        AddressLookupTask(NoteInfoFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
            this.position = fragment.position;
        }

        @Override
        protected Address doInBackground(Void... params) {
            NoteInfoFragment owner = fragment.get();
            // A fragment that is gone or has no activity yields Address.EMPTY, which onPostExecute
            // ignores because it is empty.
            if (owner == null || owner.mActivity == null) {
                return Address.EMPTY;
            }
            try {
                return Address.fromPosition(owner.mActivity.getApplicationContext(), position);
            } catch (Exception e) {
                LOGGER.error("AddressLookupTask - no address for the position", e);
                return Address.EMPTY;
            }
        }

        @Override
        protected void onPostExecute(Address address) {
            NoteInfoFragment owner = fragment.get();
            // Checked again on the main thread, because the fragment may have been detached while
            // the lookup ran; a null or empty address leaves the row as it was.
            if (owner != null && owner.isAttachedToActivity() && address != null && address.isNotEmpty()) {
                owner.address = address;
                owner.refreshLayout();
            }
        }
    }

    // state read and written by the load (NoteInfoLoadCallback)
    protected Intent intent;
    protected Intent resultIntent = new Intent();
    protected NoteListHelper entityHelper;
    protected String noteGuid;
    protected String entityGuid;
    protected Permissions permissions;
    protected boolean canEdit;
    protected boolean useIntentValues;
    protected String title;
    /**
     * UNSET and EMPTY stand in for "none" so refreshLayout can call isNotEmpty and the coordinate
     * getters without null checks.
     */
    protected Position position = Position.UNSET;
    protected Address address = Address.EMPTY;
    protected boolean hasLocation;
    protected boolean locationChanged;
    protected String sourceUrl;
    /** The position the location row opens on the map, and the label of its pin. */
    protected Position location = Position.UNSET;
    protected String mapLabel;

    // views
    protected NoteInfoHeaderView headerView;
    protected View editableView;
    protected View authorLabel;
    protected View authorRow;
    protected TextView authorText;
    protected TextView createdText;
    protected TextView updatedText;
    protected View locationRow;
    protected TextView locationText;
    protected View sourceUrlLabel;
    protected View sourceUrlRow;
    protected TextView sourceUrlText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = mActivity.getIntent();
        noteGuid = intent.getStringExtra("NOTE_GUID");
        entityGuid = noteGuid;
        // True only when the extras carry NOTE_TITLE and the intent has no data uri.
        useIntentValues = intent.hasExtra("NOTE_TITLE") && intent.getData() == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ScrollView scroll = new ScrollView(mActivity);
        LinearLayout column = new LinearLayout(mActivity);
        column.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels, so a density of 2.0 gives 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        column.setPadding(padding, padding, padding, padding);
        scroll.addView(column);
        editableView = column;

        headerView = new NoteInfoHeaderView(mActivity, getAccount());
        column.addView(headerView);
        authorLabel = label(column, R.string.note_info_author);
        authorText = value(column);
        // Each row field points at the value TextView itself, so enabling a row or setting its
        // click acts on the value and not on its label.
        authorRow = authorText;
        label(column, R.string.note_info_created);
        createdText = value(column);
        label(column, R.string.note_info_updated);
        updatedText = value(column);
        label(column, R.string.note_info_location);
        locationText = value(column);
        locationRow = locationText;
        sourceUrlLabel = label(column, R.string.note_info_source_url);
        sourceUrlText = value(column);
        sourceUrlRow = sourceUrlText;
        sourceUrlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceUrl != null) {
                    // A negative request code starts the page without waiting for a result.
                    startActivityForResultSafely(new Intent(Intent.ACTION_VIEW, Uri.parse(sourceUrl)), -1);
                }
            }
        });
        return scroll;
    }

    private TextView label(LinearLayout column, int textId) {
        TextView label = new TextView(mActivity);
        label.setText(textId);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        column.addView(label);
        return label;
    }

    private TextView value(LinearLayout column) {
        TextView value = new TextView(mActivity);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        column.addView(value);
        return value;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new GenericAsyncTask<>(new NoteInfoLoadCallback(this)).start(null);
    }

    /** Shows the place (its name, else its coordinates), or hides the row when the note has none. */
    protected void refreshLayout() {
        // The views don't exist yet before onCreateView, so a call that comes too early changes
        // nothing, not even location.
        if (locationText == null) {
            return;
        }
        // location mirrors position only while the note has a location; otherwise it is reset to
        // UNSET, so no stale position is left behind.
        location = hasLocation ? position : Position.UNSET;
        mapLabel = title;
        if (!hasLocation) {
            locationText.setText("");
            locationRow.setEnabled(false);
            return;
        }
        locationRow.setEnabled(true);
        if (address.isNotEmpty()) {
            StringBuilder text = new StringBuilder();
            // Non-empty parts are joined with ", ", and the separator comes only before the second
            // and later parts: city "Paris", state null, country "France" gives "Paris, France".
            for (String part : new String[]{address.city, address.state, address.country}) {
                if (part != null && !part.isEmpty()) {
                    text.append(text.length() == 0 ? "" : ", ").append(part);
                }
            }
            locationText.setText(text);
        } else {
            // With no place name, the row shows the latitude and longitude joined by ", ".
            locationText.setText(position.getLatitude() + ", " + position.getLongitude());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released only if the load created one, and then cleared so it is not used
        // after release.
        if (entityHelper != null) {
            entityHelper.close();
            entityHelper = null;
        }
    }
}
