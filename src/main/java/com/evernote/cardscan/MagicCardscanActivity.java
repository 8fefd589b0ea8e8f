/*
 * Runs the business card screen. It reads the card photo URI from the intent, places an image
 * fragment above an edit fragment, and fills the edit fragment from contactNoteData. Recognition
 * runs on an io thread through the account's CardScanProcessor: an early result arrives through
 * onResult and the final one through onScanResult, which may then download the first profile
 * picture. The email search, the save and the state saving each call commitEdits first, so text
 * typed in the fields is in contactNoteData before it is used. A recreated screen restores the
 * saved data instead of scanning the card again.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The business card screen: the card photo (the intent's data, a file URI) on top and its contact
 * fields below. The card is recognized on opening; an email typed in a field runs the social
 * search again; Save files the card as a contact note (BusinessCardDraft) in the account's default
 * notebook, with the card photo and the profile picture when one was found.
 */
public class MagicCardscanActivity extends BetterFragmentActivity implements CardScanProcessor.CardScanCallback {

    static final TaggedLogger logger = TaggedLogger.forClass(MagicCardscanActivity.class);

    private static final String SI_CONTACT_DATA = "SI_CONTACT_DATA";
    private static final String SI_PROFILE_IMAGE_URI = "SI_PROFILE_IMAGE_URI";
    private static final int MENU_SAVE = 1;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private Uri cardImageUri;
    private ContactNoteData contactNoteData;
    private Uri profileImageUri;
    private MagicCardscanImageFragment imageFragment;
    private MagicCardscanEditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // saveCard turns this URI's path into a File, so the photo is expected to be a file URI.
        cardImageUri = getIntent().getData();
        if (cardImageUri == null) {
            logger.error("onCreate - no card image; finishing", null);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout imageContainer = new FrameLayout(this);
        imageContainer.setId(View.generateViewId());
        FrameLayout editContainer = new FrameLayout(this);
        editContainer.setId(View.generateViewId());
        // Zero heights with weights 1 and 2 give the photo one third of the screen height and the
        // fields two thirds.
        root.addView(imageContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(editContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
        setContentView(root);

        // The fragments are made anew with the views, whose ids are new on each creation.
        imageFragment = MagicCardscanImageFragment.newInstance(cardImageUri);
        editFragment = new MagicCardscanEditFragment();
        // commitNow attaches both fragments before onCreate goes on, so the refreshFields call
        // below and the scan callbacks reach fragments that are already in place.
        getSupportFragmentManager().beginTransaction()
                .replace(imageContainer.getId(), imageFragment)
                .replace(editContainer.getId(), editFragment)
                .commitNow();

        // The check is on the card data, not on the bundle, so a state saved before any result
        // arrived (with null data) scans the card again.
        if (savedInstanceState != null && savedInstanceState.getParcelable(SI_CONTACT_DATA) != null) {
            contactNoteData = savedInstanceState.getParcelable(SI_CONTACT_DATA);
            profileImageUri = savedInstanceState.getParcelable(SI_PROFILE_IMAGE_URI);
            editFragment.refreshFields();
        } else {
            final CardScanProcessor processor = CardscanManagerHelper.getProcessor(this, getAccount());
            // scanCard blocks, so it runs on the io scheduler. Passing this lets the processor
            // report an early result through onResult before the final CardScanResult reaches
            // onScanResult on the main thread.
            disposables.add(Single.fromCallable(() -> processor.scanCard(cardImageUri, this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onScanResult, error -> logger.error("Card scan failed", error)));
        }
    }

    /** The recognized card before the social merge, on the scanning thread: shown at once. */
    @Override
    public void onResult(ContactNoteData data, CardscanManagerError error) {
        if (data != null) {
            // onResult is called on the scanning thread and refreshFields touches views, so the
            // update is posted to the UI thread.
            runOnUiThread(() -> {
                contactNoteData = data;
                editFragment.refreshFields();
            });
        }
    }

    private void onScanResult(CardScanProcessor.CardScanResult result) {
        // An error is only logged; any data in the same result is still shown.
        if (result.getCardScanError() != null) {
            logger.error("Card scan error: " + result.getCardScanError(), null);
        }
        if (result.getData() == null) {
            return;
        }
        contactNoteData = result.getData();
        editFragment.refreshFields();
        // Only the first profile picture URL is downloaded. A result without URLs keeps any
        // profileImageUri from an earlier result.
        List<String> pictureUrls = contactNoteData.getProfileImageUrl();
        if (pictureUrls != null && !pictureUrls.isEmpty()) {
            ImageLoadTask task = new ImageLoadTask(pictureUrls.get(0));
            disposables.add(Single.fromCallable(task)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loaded -> {
                        // The emitted boolean is not used here; the task's own field tells whether
                        // a file was written.
                        if (task.loadedImageUri != null) {
                            profileImageUri = task.loadedImageUri;
                            editFragment.refreshFields();
                        }
                    }, error -> logger.error("Profile picture failed", error)));
        }
    }

    public ContactNoteData getContactNoteData() {
        return contactNoteData;
    }

    public Uri getProfileImageUri() {
        return profileImageUri;
    }

    /** The field being edited is outlined on the card photo; null clears the outline. */
    public void setFocusedField(ContactNoteDataCardScanField field) {
        imageFragment.setFocusedField(field);
    }

    /** A new email was typed: the social search runs again on the edited fields. */
    public void onEmailEntered(String email) {
        if (contactNoteData == null) {
            return;
        }
        // Edits are committed first so that buildResult sees the typed email. Its result goes
        // through onScanResult again, which replaces contactNoteData and may fetch a new profile
        // picture.
        editFragment.commitEdits();
        final ContactNoteData edited = contactNoteData;
        final CardScanProcessor processor = CardscanManagerHelper.getProcessor(this, getAccount());
        disposables.add(Single.fromCallable(() -> processor.buildResult(edited))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onScanResult, error -> logger.error("Social search failed for " + email, error)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE) {
            saveCard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Files the card as a new contact note; the screen closes once the save is asked for. */
    private void saveCard() {
        if (contactNoteData == null) {
            return;
        }
        editFragment.commitEdits();
        AbstractAccount account = getAccount();
        String notebookGuid = account.getSessionInfo().getDefaultNotebookGuid();
        try {
            // The draft takes the photo's file, the profile picture when one was loaded, and the
            // default notebook. finish runs only when building the draft and requesting the save
            // threw nothing; otherwise the screen stays open and shows a toast.
            BusinessCardDraft draft = new BusinessCardDraft(account, contactNoteData, new File(cardImageUri.getPath()),
                    profileImageUri, notebookGuid, null);
            new DraftNewNote(this, null, notebookGuid, false, false, draft, account).requestSave(true, false, null, false);
            finish();
        } catch (Exception e) {
            logger.error("Couldn't save the business card", e);
            ToastUtils.showToast(R.string.operation_failed, 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // editFragment is null when onCreate finished early because there was no photo. Null data
        // and a null URI are stored as they are, and the check in onCreate then scans the card
        // again.
        if (editFragment != null) {
            editFragment.commitEdits();
        }
        outState.putParcelable(SI_CONTACT_DATA, contactNoteData);
        outState.putParcelable(SI_PROFILE_IMAGE_URI, profileImageUri);
    }

    @Override
    protected void onDestroy() {
        // Disposing drops pending scan, search and download results, so their subscribers do not
        // run on a destroyed screen.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Downloads the contact's profile picture into the temp folder; loadedImageUri is the file's
     * URI once the download finished, else null.
     */
    class ImageLoadTask implements java.util.concurrent.Callable<Boolean> {
        final String pictureUrl;
        Uri loadedImageUri;

        ImageLoadTask(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        @Override
        public Boolean call() throws Exception {
            // The timestamp gives each download its own file name in the account's temp folder.
            File file = new File(AppLocator.file().getTempDir(getAccount().getUserId()), "bizcard_profile_" + System.currentTimeMillis() + ".jpg");
            CountDownLatch latch = new CountDownLatch(1);
            getAccount().getHelperStoreSecond().downloadAsync(Uri.parse(pictureUrl), file.getPath(),
                    new LatchResultListener(this, Uri.fromFile(file), latch), null, null);
            // Blocks the io thread until the latch is counted down. The listener is handed this
            // task, the file's URI and the latch.
            latch.await();
            return loadedImageUri != null;
        }
    }
}
