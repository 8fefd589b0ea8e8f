/*
 * Tests the business card flow against a registered account. BusinessCardDraft writes the scanned
 * ContactNoteData as ENML to a file and holds the card image, plus an optional logo, as draft
 * resources. The processor from CardscanManagerHelper parses that ENML back, and the first two
 * tests compare the fields, labels, card-image hashes and profile-image hash. The third test opens
 * MagicCardscanActivity on a card file and counts the edit rows it shows for a result. Each test
 * registers account 7 itself, after newProcess has reset the component.
 */
package com.evernote.cardscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.enml.MediaUtil;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A scanned card saved as MagicCardscanActivity saves it: the draft's contact note reads back as the card. */
@RunWith(RobolectricTestRunner.class)
public class BusinessCardNoteTest {

    /** Each test is a new process on a device: the graph of the last test's Application is not this one's. */
    @Before
    public void newProcess() {
        AppLocator.resetComponent();
    }

    @Test
    public void theDraftsContactNoteReadsBackAsTheCard() throws Exception {
        // The token is set first, and the account is then registered with auth built from it, so
        // the locator's manager knows account 7 for the draft and the processor.
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(7);
        account.getSessionInfo().setAuthToken("S=s1:U=7");
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));

        // The three bytes are no real image, and the name has an upper-case extension; the draft's
        // first resource is still expected as image/png.
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.PNG");
        Files.write(card.toPath(), new byte[]{1, 2, 3});
        // The "&" in the phone value has to survive being written to ENML and parsed back; "ab12"
        // is the card-image hash list to round-trip.
        ContactNoteData scanned = new ContactNoteData(Arrays.asList(
                new ContactNoteDataField(ContactNoteDataFieldType.NAME, null, null, "Ann Lee"),
                new ContactNoteDataField(ContactNoteDataFieldType.EMAIL, null, "Work", "ann@example.com"),
                new ContactNoteDataField(ContactNoteDataFieldType.PHONE, null, "Office", "555 0100 & 1")),
                Arrays.asList("ab12"), null, null);

        // The card file and notebook "nb-1" are given, with a null logo, so the card is the only
        // resource checked here.
        BusinessCardDraft draft = new BusinessCardDraft(account, scanned, card, null, "nb-1", null);
        assertEquals("image/png", draft.getDraftResources().get(0).mime);
        // The draft URI is a file URI; its path holds the ENML, read as UTF-8.
        Uri content = draft.getDraftUri();
        String enml = new String(Files.readAllBytes(new File(content.getPath()).toPath()), StandardCharsets.UTF_8);

        ContactNoteData read = CardscanManagerHelper.getProcessor(RuntimeEnvironment.getApplication(), account).fromEnml(enml);
        List<String> fields = new ArrayList<>();
        for (ContactNoteDataField field : read.getFields()) {
            // Fields with empty values in the parsed data are skipped; a null label prints as
            // "null" through string concatenation.
            if (!field.getValue().isEmpty()) {
                fields.add(field.getType() + "|" + field.getLabel() + "|" + field.getValue());
            }
        }
        assertEquals(Arrays.asList("NAME|null|Ann Lee", "EMAIL|Work|ann@example.com", "PHONE|Office|555 0100 & 1"), fields);
        assertEquals(Arrays.asList("ab12"), read.getCardImageResourceHashes());
        assertTrue(enml.contains("<en-note>"));
    }

    @Test
    public void theProfileImageOfTheNoteNamesTheLogoResource() throws Exception {
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(7);
        account.getSessionInfo().setAuthToken("S=s1:U=7");
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        File logo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
        Files.write(card.toPath(), new byte[]{1, 2, 3});
        Files.write(logo.toPath(), new byte[]{4, 5, 6});

        // An all-null ContactNoteData with a logo; the logo becomes draft resource 1, after the
        // card at 0.
        BusinessCardDraft draft = new BusinessCardDraft(account, new ContactNoteData(null, null, null, null), card,
                Uri.fromFile(logo), "nb-1", null);
        String enml = new String(Files.readAllBytes(new File(draft.getDraftUri().getPath()).toPath()), StandardCharsets.UTF_8);
        String profileHash = CardscanManagerHelper.getProcessor(RuntimeEnvironment.getApplication(), account)
                .fromEnml(enml).getProfileImageResourceHash();

        // The profile hash named in the ENML must equal resource 1's hash as MediaUtil's string
        // form.
        assertEquals(profileHash, MediaUtil.hashToString(draft.getDraftResources().get(1).hash));
    }

    @Test
    public void aCardWithTwoNamesShowsOneProfileRowForThem() throws Exception {
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(7);
        account.getSessionInfo().setAuthToken("S=s1:U=7");
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        Files.write(card.toPath(), new byte[]{1, 2, 3});
        // The card file is passed as the intent's data, and setup() brings the screen up before a
        // result arrives.
        MagicCardscanActivity screen = Robolectric.buildActivity(MagicCardscanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MagicCardscanActivity.class).setData(Uri.fromFile(card)))
                .setup().get();

        // the recognized card, shown at once: two name lines and an email
        screen.onResult(new ContactNoteData(Arrays.asList(
                new ContactNoteDataField(ContactNoteDataFieldType.NAME, null, null, "Ann Lee"),
                new ContactNoteDataField(ContactNoteDataFieldType.NAME, null, null, "Lee Ann"),
                new ContactNoteDataField(ContactNoteDataFieldType.EMAIL, null, "Work", "ann@example.com")),
                null, null, null), null);

        // Two name fields and one email give two rows, so both names share one profile row.
        ViewGroup rows = screen.findViewById(R.id.edit_fields_container);
        assertEquals(2, rows.getChildCount());
    }
}
