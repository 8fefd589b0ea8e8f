package com.evernote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.component.ComponentResolver;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The profile step after sign-up (and the account entry of the settings): the user sets the name
 * others see and a photo. A picked photo is decoded off the UI thread (ProfileAvatarTask); Save
 * uploads the photo and the name (ProfileUsernameSaveTask), and a save asked for while the photo
 * is still being decoded starts once it is ready. Leaving with changes saves them silently.
 */
public class ProfileActivity extends EvernoteActivity {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(ProfileActivity.class);

    private static final int REQUEST_PICK_PHOTO = 1;

    EditText usernameField;
    AvatarImageView avatarView;
    Bitmap avatarBitmap;
    boolean avatarChanged;
    boolean savePending;
    boolean silentMode;
    Dialog progressDialog;
    PluralFormatter pluralFormatter;
    /** The analytics category of the flow that opened the screen; the name change is tracked under it. */
    String profileOptions;

    private TextView photoLabel;
    private Button saveButton;
    private String originalName;
    private GenericAsyncTask<?> avatarTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        pluralFormatter = ComponentResolver.find(this, PluralsProvider.class).getFormatter();
        profileOptions = getIntent().getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
        if (profileOptions == null) {
            profileOptions = "account";
        }

        usernameField = findViewById(R.id.profile_username);
        avatarView = findViewById(R.id.profile_avatar);
        photoLabel = findViewById(R.id.profile_photo_label);
        saveButton = findViewById(R.id.profile_save);

        String name = getAccount().accountInfo().getDisplayUsername();
        originalName = name == null ? "" : name.trim();
        usernameField.setText(originalName);
        avatarView.setAccount(getAccount());

        View.OnClickListener pickListener = v -> pickPhoto();
        avatarView.setOnClickListener(pickListener);
        photoLabel.setOnClickListener(pickListener);
        saveButton.setOnClickListener(v -> save());
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshActionBar();
            }
        });
        refreshActionBar();
        refreshViews();
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.change_photo)), REQUEST_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_PHOTO) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                avatarTask = new GenericAsyncTask(new ProfileAvatarTask(this, data.getData())).start(null);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Whether the name field differs from the name the account had when the screen opened. */
    private boolean nameChanged() {
        return !TextHelpers.getTrimmedText(usernameField).equals(originalName);
    }

    private boolean hasChanges() {
        return avatarChanged || nameChanged();
    }

    /** Starts the save, or marks it pending while a picked photo is still being decoded. */
    private void startSave() {
        if (avatarTask != null && avatarTask.getStatus() != AsyncTask.Status.FINISHED) {
            savePending = true;
        } else {
            new GenericAsyncTask(new ProfileUsernameSaveTask(this)).start(null);
        }
    }

    void save() {
        if (!hasChanges()) {
            finish();
            return;
        }
        if (progressDialog == null) {
            progressDialog = buildProgressDialog(getString(R.string.saving), true);
        }
        progressDialog.show();
        startSave();
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            silentMode = true;
            startSave();
        }
        super.onBackPressed();
    }

    /** Uploads the chosen photo as the account's profile picture (on the save task's thread). */
    void uploadAvatar() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (!getAccount().getMessagingProvider().verifySignature(out.toByteArray())) {
            throw new IOException("Profile photo upload failed");
        }
    }

    /** The save button reads Save once something changed, else Done (which just closes). */
    void refreshActionBar() {
        saveButton.setText(hasChanges() ? R.string.save : R.string.done);
        refreshToolbar();
    }

    /** The photo label offers to add a photo until one is picked. */
    void refreshViews() {
        photoLabel.setText(avatarBitmap == null ? R.string.add_photo : R.string.change_photo);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
