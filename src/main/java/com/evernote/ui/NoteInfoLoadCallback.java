/*
 * Loads the note info screen. A background step builds the entity helper for the intent's data
 * URI, and the post-execute step fills the fragment from row 0 of that helper. It resolves the
 * note GUID and permissions, decides whether editing is allowed, fills in title, author, dates,
 * location, address and source URL, and finally binds the header view. The fields it writes are
 * shared with the fragment and its other helpers. If the helper is missing or the fragment is
 * detached, the activity is finished instead.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.Permissions;
import com.evernote.util.ShareIntentHelper;
import com.evernote.util.TimeUtils;

import java.util.Date;

class NoteInfoLoadCallback implements AsyncTaskCallback {

    NoteInfoLoadCallback(NoteInfoFragment fragment) {
        this.fragment = fragment;
    }

    final NoteInfoFragment fragment;

    @Override
    public Object doInBackground() throws Exception {
        // Runs off the UI thread; the helper is stored on the fragment rather than returned, so
        // onPostExecute reads it from there.
        this.fragment.entityHelper = NoteListHelper.create(this.fragment.getAccount(), this.fragment.intent.getData());
        return null;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Exception exception, Object result) {
        // The exception argument is not examined; only the helper's presence and the fragment's
        // attachment decide between filling the screen and finishing.
        if (this.fragment.entityHelper != null && this.fragment.isAttachedToActivity()) {
            // A GUID already set on the fragment wins; otherwise the first row's GUID is used.
            if (this.fragment.entityGuid == null) {
                this.fragment.entityGuid = this.fragment.entityHelper.getGuid(0);
            }
            // Permissions passed in the intent take priority over any lookup.
            if (this.fragment.intent.hasExtra("PERMISSIONS")) {
                this.fragment.permissions = Permissions.fromBundle(this.fragment.intent.getBundleExtra("PERMISSIONS"));
            }
            // A lookup is done only when no permissions came in, and a failing lookup falls back
            // to all-denied permissions.
            if (this.fragment.permissions == null) {
                String entityGuid = this.fragment.entityGuid;
                try {
                    if (entityGuid == null) {
                        this.fragment.permissions = NotePermissions.allDeniedPermissions();
                    }
                    this.fragment.permissions = NotePermissions.getPermissions(this.fragment.mActivity.getAccount(), entityGuid);
                } catch (Exception permissionsException) {
                    this.fragment.permissions = NotePermissions.allDeniedPermissions();
                }
                if (this.fragment.permissions != null) {
                    // Storing the result back in the intent lets a later load skip the lookup.
                    this.fragment.intent.putExtra("PERMISSIONS", Permissions.toBundle(this.fragment.permissions));
                }
            }
            if (this.fragment.permissions != null) {
                // With permissions, editing follows noSetNoteAttributes; without them, the
                // helper's canUpdateContent answer for row 0 is used.
                this.fragment.canEdit = !this.fragment.permissions.noSetNoteAttributes;
            } else {
                this.fragment.canEdit = this.fragment.entityHelper.canUpdateContent(0);
            }
            Intent intent = this.fragment.intent;
            // A read-only extra overrides whatever was decided above.
            if (intent != null && intent.getBooleanExtra("EXTRA_READ_ONLY", false)) {
                this.fragment.headerView.setReadOnly(true);
                this.fragment.canEdit = false;
            }
            // useIntentValues makes the intent, not the database row, the source for the title
            // and, further down, for position and address.
            if (this.fragment.useIntentValues) {
                this.fragment.title = this.fragment.intent.getStringExtra("NOTE_TITLE");
            } else {
                this.fragment.title = this.fragment.entityHelper.getTitle(0);
            }
            String author = this.fragment.entityHelper.getString(0, 8);
            // An empty or null author hides both the label and the row.
            if (TextUtils.isEmpty(author)) {
                this.fragment.authorLabel.setVisibility(View.GONE);
                this.fragment.authorRow.setVisibility(View.GONE);
            } else {
                this.fragment.authorLabel.setVisibility(View.VISIBLE);
                this.fragment.authorRow.setVisibility(View.VISIBLE);
                this.fragment.authorText.setText(author);
            }
            long created = this.fragment.entityHelper.getLong(0, 3);
            // A timestamp of 0 is treated as unset and hides that line; any other value is shown
            // as a formatted date.
            if (created == 0L) {
                this.fragment.createdText.setVisibility(View.GONE);
            } else {
                Date date = new Date(created);
                this.fragment.createdText.setText(TimeUtils.formatDateTime(date));
                this.fragment.createdText.setVisibility(View.VISIBLE);
            }
            long updated = this.fragment.entityHelper.getLong(0, 2);
            if (updated == 0L) {
                this.fragment.updatedText.setVisibility(View.GONE);
            } else {
                Date date = new Date(updated);
                this.fragment.updatedText.setText(TimeUtils.formatDateTime(date));
                this.fragment.updatedText.setVisibility(View.VISIBLE);
            }
            if (this.fragment.useIntentValues) {
                this.fragment.position = ShareIntentHelper.getParcelableExtra(this.fragment.intent, "POSITION", Position.UNSET);
                this.fragment.address = ShareIntentHelper.getParcelableExtra(this.fragment.intent, "ADDRESS", Address.EMPTY);
            } else {
                NoteListHelper helper = this.fragment.entityHelper;
                Double latitude = helper.getNullableDouble(0, 4);
                Double longitude = helper.getNullableDouble(0, 5);
                Double altitude = helper.getNullableDouble(0, 6);
                // A position needs both latitude and longitude, while altitude may be null; for
                // example, latitude 31.2 with a null longitude yields Position.UNSET.
                this.fragment.position = latitude != null && longitude != null
                        ? new Position(latitude.doubleValue(), longitude.doubleValue(), altitude)
                        : Position.UNSET;
                NoteListHelper addressHelper = this.fragment.entityHelper;
                this.fragment.address = new Address(addressHelper.getString(0, 9), addressHelper.getString(0, 13), addressHelper.getString(0, 10));
            }
            // When a position exists but the address is empty, an address lookup runs on the
            // thread pool.
            if (!this.fragment.position.isSet()) {
                this.fragment.hasLocation = false;
            } else {
                this.fragment.hasLocation = true;
                if (!this.fragment.address.isNotEmpty()) {
                    new NoteInfoFragment.AddressLookupTask(this.fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
            if (this.fragment.locationChanged) {
                this.fragment.locationChanged = true;
                // A changed location is written to the result intent and, if the activity is
                // present, returned with RESULT_OK.
                this.fragment.resultIntent.putExtra("LOCATION_CHANGED", true);
                this.fragment.resultIntent.putExtra("POSITION", this.fragment.position);
                this.fragment.resultIntent.putExtra("ADDRESS", this.fragment.address);
                BetterFragmentActivity activity = this.fragment.mActivity;
                if (activity != null) {
                    ((EvernoteFragmentActivity) activity).setResult(Activity.RESULT_OK, this.fragment.resultIntent);
                }
            }
            this.fragment.refreshLayout();
            String sourceUrl = this.fragment.entityHelper.getSourceUrl(0);
            this.fragment.sourceUrl = sourceUrl;
            // The source URL row shows only for a value matching Android's WEB_URL pattern; null
            // or any other text hides it.
            if (sourceUrl != null && Patterns.WEB_URL.matcher(sourceUrl).matches()) {
                this.fragment.sourceUrlLabel.setVisibility(View.VISIBLE);
                this.fragment.sourceUrlRow.setVisibility(View.VISIBLE);
                this.fragment.sourceUrlText.setText(this.fragment.sourceUrl);
            } else {
                this.fragment.sourceUrlRow.setVisibility(View.GONE);
                this.fragment.sourceUrlLabel.setVisibility(View.GONE);
            }
            // Clearing the listener can leave the view clickable, so non-editable notes then turn
            // clickability off explicitly.
            this.fragment.editableView.setOnClickListener(null);
            if (!this.fragment.canEdit) {
                this.fragment.editableView.setClickable(false);
            }
            this.fragment.locationRow.setOnClickListener(new NoteInfoLocationClickListener(this.fragment));
            this.fragment.headerView.bind(this.fragment.entityHelper, this.fragment.intent, this.fragment.resultIntent);
        } else {
            // Without a helper, or once detached, the screen cannot be filled, so the activity
            // closes.
            NoteInfoFragment.LOGGER.error("createEntityHelper()::Some problem in DB creation", null);
            this.fragment.mActivity.finish();
        }
    }
}
