package com.evernote.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.publicinterface.broadcast.NoteBroadcaster;
import com.obnevio.voicenote.R;

import java.util.ArrayList;

/**
 * Opens a note whose content class another app handles (the note view starts it): the handler of
 * the intent's content class builds the intent that shows NOTE_GUID (of the linked notebook
 * LINKEDNB_GUID when set) in its app, which is started; then this screen closes.
 */
public class ContentClassAppLaunchActivity extends Activity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ContentClassAppLaunchActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ContentClass contentClass = ContentClass.fromIntent(intent);
        NoteBroadcaster handler = contentClass.getHandler();
        String noteGuid = intent.getStringExtra("NOTE_GUID");
        if (handler == null || TextUtils.isEmpty(noteGuid)) {
            LOG.warn("onCreate - no handler or note for " + contentClass, null);
            finish();
            return;
        }
        boolean linked = !TextUtils.isEmpty(intent.getStringExtra("LINKEDNB_GUID"));
        Uri noteUri = Uri.withAppendedPath(linked ? NoteProviderUris.LinkedNotes.CONTENT_URI
                : NoteProviderUris.Notes.CONTENT_URI, noteGuid);
        try {
            startActivity(handler.createIntent(this, new ArrayList<Uri>(), noteUri, null));
        } catch (ActivityNotFoundException e) {
            LOG.error("onCreate - no app handles " + contentClass, e);
            Toast.makeText(this, R.string.no_app_found, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
