/*
 * Turns a business-card image into typed contact fields, can enrich them with a social profile
 * found through the first scanned email, and converts contact data to and from ENML. scanCard
 * calls recognizeCard, which asks the card-scan client for parsed card items and maps each item
 * list to fields. The parser is kept next to the result so mergeSocialData can fall back to the
 * card's own items wherever the profile has no value. Entitlement rests on an end date that
 * syncCardScanningEndDate stores in SharedPreferences and isCardScanAllowed reads, so the check
 * reflects the server only after a sync. The phone, mobile and fax labels link toEnml and
 * fromEnml: phone types are written with these labels and told apart again by matching them.
 */
package com.evernote.cardscan;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldSourceType;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;
import com.evernote.cardscan.linkedin.LinkedInException;
import com.evernote.cardscan.socialsearch.SocialEmail;
import com.evernote.cardscan.socialsearch.SocialPhone;
import com.evernote.cardscan.socialsearch.SocialProfile;
import com.evernote.cardscan.socialsearch.SocialProfile.SocialProfileField;
import com.evernote.cardscan.socialsearch.SocialProfile.SocialProfileSource;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.EvernoteService;
import com.evernote.enml.ContactNoteEnml;
import com.evernote.enml.EnmlEntry;
import com.evernote.enml.EnmlParser;
import com.evernote.enml.EnmlWriter;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.evernote.Evernote;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the card-scan client and social search manager built in the constructor, plus the context,
 * preferences and account that every method shares. Fields are set only in the constructor, so
 * each scan builds its results afresh.
 */
public class CardScanProcessor {

    /**
     * Listener for both card recognition results and social search events.
     */
    interface CardScanListener extends CardScanCallback, SocialSearchManager.SocialSearchListener {
    }

    /**
     * Lets a caller see the raw recognition result early: scanCard invokes it after recognition
     * and before the social lookup starts on the same thread.
     */
    public interface CardScanCallback {
        /**
         * Called with the recognized card data and the recognition error,
         * before social data is merged in.
         *
         * @param data  the contact data recognized from the card, or null
         * @param error the recognition error, or null
         */
        void onResult(ContactNoteData data, CardscanManagerError error);
    }

    /**
     * isCardScanAllowed maps the account flag and the stored end date to one of these values and
     * treats only the first two as allowed.
     */
    public enum CardScanStatus {
        STATUS_ALLOWED_UNLIMITED_CARDSCAN,
        STATUS_ALLOWED_UNLIMITED_CARDSCAN_UNTIL_OFFER_ENDS,
        STATUS_NOT_ALLOWED_NEVER_OFFERING_UNLIMITED_CARDSCAN_OFFER,
        STATUS_NOT_ALLOWED_REACHED_UNLIMITED_CARDSCAN_OFFER_END_DATE
    }

    /**
     * Resolved once from string resources when the class loads, so they carry the locale current
     * at that moment. createPhoneField attaches them and fromEnml compares phone labels against
     * them with exact equals, so if the label text differs between writing and reading ENML, a
     * mobile or fax entry comes back as PHONE.
     */
    public static final String phoneLabel = Evernote.getContext().getString(R.string.cardscan_phone);
    public static final String mobileLabel = Evernote.getContext().getString(R.string.cardscan_mobile);
    public static final String faxLabel = Evernote.getContext().getString(R.string.cardscan_fax);

    /**
     * Immutable triple returned by scans: the contact data, which is null when no card was
     * recognized, the recognition error, and the error from the social lookup. The private
     * constructor means only this class creates instances.
     */
    public static class CardScanResult {

        private final CardscanManagerError cardScanError;
        /**
         * Set when LinkedIn is disabled or when the profile search returned an exception; null
         * otherwise.
         */
        private final CardscanManagerError socialError;
        private final ContactNoteData data;

        private CardScanResult(ContactNoteData data, CardscanManagerError cardScanError, CardscanManagerError socialError) {
            this.data = data;
            this.cardScanError = cardScanError;
            this.socialError = socialError;
        }

        public ContactNoteData getData() {
            return data;
        }

        public CardscanManagerError getCardScanError() {
            return cardScanError;
        }

        public CardscanManagerError getSocialError() {
            return socialError;
        }

    }

    /**
     * Created in the constructor from the API key and secret; recognizeCard is its only caller in
     * this class.
     */
    private CardScanClient cardScanClient;

    /**
     * Built from the same context, preferences and account as this processor, so it receives the
     * very preferences object that clearPreferences empties.
     */
    private SocialSearchManager socialSearchManager;

    private Context context;

    /**
     * Holds the UserCardScanningEndDate key that saveCardScanningEndDate writes and
     * isCardScanAllowed reads.
     */
    private SharedPreferences preferences;

    private CardScanAccount accountHolder;


    /**
     * Keeps the context, preferences and account for later calls and hands the same three to the
     * social search manager; the API key and secret go only to the card-scan client.
     */
    public CardScanProcessor(Context context,
            String cardScanApiKey,
            String cardScanApiSecret,
            SharedPreferences preferences,
            CardScanAccount accountHolder) {

        this.context = context;
        this.preferences = preferences;
        this.accountHolder = accountHolder;

        cardScanClient = new CardScanClient(
                cardScanApiKey, cardScanApiSecret);
        socialSearchManager = new SocialSearchManager(context, preferences, accountHolder);
    }

    /**
     * Runs recognition only, skipping both the callback and the social merge, and drops the parser
     * that a merge would need. It blocks just as recognizeCard does.
     */
    static CardScanResult firstResult(CardScanProcessor processor, Uri uri) {
        Pair<CardScanResult, BizCardXmlParser> result = processor.recognizeCard(uri);
        return result.first;
    }

    /**
     * Creates the list lazily so an ENML section stays null when no field of that kind exists.
     * Callers must store the returned list back, as toEnml does, because a new list is returned
     * when the input is null.
     */
    private ArrayList<EnmlEntry> addEntry(ArrayList<EnmlEntry> entries, String label, String value) {
        if (entries == null) {
            entries = new ArrayList<EnmlEntry>();
        }
        EnmlEntry enmlEntry = new EnmlEntry();
        enmlEntry.label = label;
        enmlEntry.value = value;
        entries.add(enmlEntry);
        return entries;
    }

    /**
     * Same lazy-creation pattern as addEntry, for plain string lists such as Twitter handles and
     * card image hashes.
     */
    private ArrayList<String> addString(ArrayList<String> strings, String str) {
        if (strings == null) {
            strings = new ArrayList<String>();
        }
        strings.add(str);
        return strings;
    }

    /*
     * Do the work of scanning the image. Blocking call.
     */
    final CardScanResult scanCard(Uri cardImageUri, CardScanCallback callback) {

        // A recognition failure does not stop the flow: the callback still receives null data with
        // the error, and the merge then returns that null data with the same error.
        Pair<CardScanResult, BizCardXmlParser> result = recognizeCard(cardImageUri);
        // The callback fires before mergeSocialData, so the caller can show card results while the
        // profile lookup is still running on this thread.
        if (callback != null) {
            ContactNoteData data = result.first.getData();
            CardscanManagerError error = result.first.getCardScanError();
            callback.onResult(data, error);
        }

        // The parser travels with the result so the merge can fall back to the card's own items
        // for each field type.
        return mergeSocialData(result.first.getData(), result.second, result.first.getCardScanError());
    }


    /**
     * Convenience overload with no early callback.
     */
    CardScanResult scanCard(Uri photoUri) {
        return scanCard(photoUri, null);
    }

    /*
     * Do work of processing card image. Blocking call.
     */
    private Pair<CardScanResult, BizCardXmlParser> recognizeCard(Uri cardImageUri) {
        BizCardXmlParser bizCardXmlParser = null;
        CardscanManagerError cardScanError = null;
        // Any exception from the client, not only network failures, becomes a server-error code
        // with the cause attached; the parser then stays null and no fields are built.
        try {
            bizCardXmlParser = cardScanClient.processCardImage(cardImageUri);
        } catch (Exception e) {
            TaggedLogger.Companion.error(e, "processCardImage throws ");
            cardScanError = new CardscanManagerError(CardscanManagerError.ErrorCode.ERROR_CODE_CARDAGAIN_SERVER_ERROR, e);
        }

        ContactNoteData data = null;
        // Fields go in a fixed type order: names, emails, phones, mobiles, faxes, titles,
        // companies, URLs, web, addresses, Twitter, then the picture URL. ContactNoteData receives
        // them in that order.
        if (bizCardXmlParser != null) {
            ArrayList<ContactNoteDataField> fields = new ArrayList<>();

            for (BizCardItem nameItem : bizCardXmlParser.nameItems) {
                fields.add(createCardScanField(nameItem, ContactNoteDataFieldType.NAME));
            }
            for (BizCardItem email : bizCardXmlParser.emailItems) {
                fields.add(createCardScanField(email, ContactNoteDataFieldType.EMAIL));
            }

            // Phone, mobile and fax items go through createPhoneField so they carry the localized
            // label that fromEnml later uses to tell them apart.
            for (BizCardItem phoneItem : bizCardXmlParser.phoneItems) {
                fields.add(createPhoneField(phoneItem, ContactNoteDataFieldType.PHONE));
            }
            for (BizCardItem mobileItem : bizCardXmlParser.mobileItems) {
                fields.add(createPhoneField(mobileItem, ContactNoteDataFieldType.MOBILE));
            }

            for (BizCardItem faxItem : bizCardXmlParser.faxItems) {
                fields.add(createPhoneField(faxItem, ContactNoteDataFieldType.FAX));
            }

            for (BizCardItem titleItem : bizCardXmlParser.titleItems) {
                fields.add(createCardScanField(titleItem, ContactNoteDataFieldType.TITLE));
            }

            for (BizCardItem companyItem : bizCardXmlParser.companyItems) {
                fields.add(createCardScanField(companyItem, ContactNoteDataFieldType.COMPANY));
            }

            for (BizCardItem urlItem : bizCardXmlParser.urlItems) {
                fields.add(createCardScanField(urlItem, ContactNoteDataFieldType.URL));
            }

            for (BizCardItem webItem : bizCardXmlParser.webItems) {
                fields.add(createCardScanField(webItem, ContactNoteDataFieldType.WEB));
            }

            for (BizCardItem addressItem : bizCardXmlParser.addressItems) {
                fields.add(createCardScanField(addressItem, ContactNoteDataFieldType.ADDRESS));
            }

            for (BizCardItem twitterItem : bizCardXmlParser.twitterItems) {
                fields.add(createCardScanField(twitterItem, ContactNoteDataFieldType.TWITTER));
            }

            // The parser's label member is taken as a picture URL. It becomes a plain field rather
            // than a card-scan field and is skipped when null.
            String pictureUrl = bizCardXmlParser.label;
            if (pictureUrl != null) {
                fields.add(new ContactNoteDataField(ContactNoteDataFieldType.PICTURE_URL, null, null, pictureUrl));
            }
            // Only the field list is filled. The other three arguments, which fromEnml and
            // mergeSocialData use for image hashes and profile URLs, stay null.
            data = new ContactNoteData(fields, null, null, null);
        }

        // The social error slot is left null here; only mergeSocialData fills it.
        CardScanResult firstResult = new CardScanResult(data, cardScanError, null);

        // need to return both the cardscanresult and the bizcardxmlparser
        // bizcardxmlparser is needed to merge social data
        return new Pair<>(firstResult, bizCardXmlParser);
    }

    /**
     * Wraps the card item in a card-scan field that has neither a source type nor a label.
     */
    private static ContactNoteDataField createCardScanField(BizCardItem item, ContactNoteDataFieldType type) {
        return new ContactNoteDataCardScanField(type, null, null, item);
    }

    /**
     * Copies an ENML entry's label and value into a plain field with no source type; fromEnml uses
     * it for URLs, emails and addresses.
     */
    private static ContactNoteDataField createEntryField(ContactNoteDataFieldType type, EnmlEntry entry) {
        return new ContactNoteDataField(type, null, entry.label, entry.value);
    }

    /**
     * Builds a field with no source and no label from the value alone; fromEnml uses it for
     * single-valued members and for string-list members.
     */
    private ContactNoteDataField createTextField(ContactNoteDataFieldType type, String label, String value) {
        return new ContactNoteDataField(type, null, null, value);
    }

    /**
     * Like createCardScanField, but marks the field as coming from the business card;
     * mergeSocialData uses it when a card item fills a gap the social profile left.
     */
    private static ContactNoteDataField createSourcedField(BizCardItem item, ContactNoteDataFieldType type) {
        return new ContactNoteDataCardScanField(type, ContactNoteDataFieldSourceType.BUSINESS_CARD, null, item);
    }

    /**
     * A source with no mapping, including a null field lookup result, is recorded as
     * UNKNOWN_SOURCE.
     */
    private static ContactNoteDataField createSocialField(String value, ContactNoteDataFieldType type, SocialProfileSource source) {

        // Only LINKEDIN, ADDRESS_BOOK and FACEBOOK change this starting value. The null guard
        // matters because switching on a null enum throws NullPointerException.
        ContactNoteDataFieldSourceType sourceType = ContactNoteDataFieldSourceType.UNKNOWN_SOURCE;
        if (source != null) switch (source) {
            case LINKEDIN:
                sourceType = ContactNoteDataFieldSourceType.SNS_LINKEDIN;
                break;
            case ADDRESS_BOOK:
                sourceType = ContactNoteDataFieldSourceType.ADDRESS_BOOK;
                break;
            case FACEBOOK:
                sourceType = ContactNoteDataFieldSourceType.SNS_FACEBOOK;
                break;
            default:
                break;
        }

        // The value is stored as given, with no label.
        return new ContactNoteDataField(type, sourceType, null, value);
    }

    /**
     * Picks the localized label by type, so MOBILE gets mobileLabel; any other type leaves the
     * label null. toEnml writes this label and fromEnml matches it, so the phone type survives the
     * ENML round trip only through it.
     */
    private static ContactNoteDataField createPhoneField(BizCardItem item, ContactNoteDataFieldType type) {

        String label = null;
        switch (type) {
            case FAX:
                label = faxLabel;
                break;
            case MOBILE:
                label = mobileLabel;
                break;
            case PHONE:
                label = phoneLabel;
                break;
            default:
                break;
        }
        return new ContactNoteDataCardScanField(type, null, label, item);
    }

    private static ContactNoteDataField findField(Collection<ContactNoteDataField> fields, ContactNoteDataFieldType type, String value) {

        for (ContactNoteDataField field : fields) {
            if (field.getType() == type && field.getValue().equalsIgnoreCase(value)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Appends every item as a card-scan field with no source or label; a null or empty item
     * collection adds nothing.
     */
    private static void addFields(Collection<ContactNoteDataField> existingFields, Collection<BizCardItem> items, ContactNoteDataFieldType type) {

        if (items != null && items.size() > 0) {
            Iterator<BizCardItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                BizCardItem item = iterator.next();
                existingFields.add(createCardScanField(item, type));
            }
        }
    }

    /**
     * Returns the scanned data unchanged unless a social profile is found for its first email.
     * When a profile is found, a new field list is built from scratch, so scanned fields of types
     * not rebuilt here, such as URL and PICTURE_URL, are not carried over. Card fallbacks need the
     * parser, so with a null bizCard, as from buildResult, only profile values survive.
     */
    private CardScanResult mergeSocialData(ContactNoteData scannedData, BizCardXmlParser bizCard, CardscanManagerError cardScanError) {

        // if linkedin is not enabled at all, set the social error to distinguish!
        CardscanManagerError socialError = null;
        // The disabled error is set first and takes precedence, because the exception mapping
        // below runs only while socialError is still null.
        if (!isLinkedInEnabled()) {
            socialError = new CardscanManagerError(CardscanManagerError.ErrorCode.ERROR_CODE_LINKEDIN_DISABLED);
        }


        ContactNoteData data = scannedData;

        if (scannedData != null) {

            Collection<ContactNoteDataField> emailFields = scannedData.getEmailFields();
            // Only the first email field drives the lookup. With no email, or an empty first
            // address, no search is made and the scanned data is returned as is.
            if (!emailFields.isEmpty()) {

                ContactNoteDataField emailField = emailFields.iterator().next();
                String address = emailField.getValue();
                if (!TextUtils.isEmpty(address)) {

                    // The search receives whether READ_CONTACTS is currently granted, checked
                    // afresh on each call. It runs on the caller's thread.
                    Pair<SocialProfile, LinkedInException> socialProfileResult = socialSearchManager.findProfile(address, ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
                    // A profile and an exception can both come back. Fields are rebuilt only when
                    // a profile exists, while the exception is mapped to socialError further down
                    // either way.
                    if (socialProfileResult.first != null) {

                        SocialProfile profile = socialProfileResult.first;
                        ArrayList<ContactNoteDataField> fields = new ArrayList<>();

                        if (profile == null) {
                            profile = new SocialProfile();
                        }
                        // For name, title and company, a non-empty profile value wins outright and
                        // all card items of that type are dropped. Otherwise every card item of
                        // that type is added with the BUSINESS_CARD source.
                        String name = profile.name;
                        if (!TextUtils.isEmpty(name)) {
                            fields.add(createSocialField(name, ContactNoteDataFieldType.NAME, profile.getField(SocialProfileField.FORMATTED_NAME)));
                        } else if (bizCard != null) {
                            Collection<BizCardItem> nameItems = bizCard.nameItems;
                            for (BizCardItem nameItem : nameItems) {
                                fields.add(createSourcedField(nameItem, ContactNoteDataFieldType.NAME));
                            }
                        }

                        String jobTitle = profile.jobTitle;
                        if (!TextUtils.isEmpty(jobTitle)) {
                            fields.add(createSocialField(jobTitle, ContactNoteDataFieldType.TITLE, profile.getField(SocialProfileField.JOB_TITLE)));
                        } else if (bizCard != null) {
                            Collection<BizCardItem> titleItems = bizCard.titleItems;
                            for (BizCardItem titleItem : titleItems) {
                                fields.add(createSourcedField(titleItem, ContactNoteDataFieldType.TITLE));
                            }
                        }

                        String company = profile.company;
                        if (!TextUtils.isEmpty(company)) {
                            fields.add(createSocialField(company, ContactNoteDataFieldType.COMPANY, profile.getField(SocialProfileField.COMPANY)));
                        } else if (bizCard != null) {
                            Collection<BizCardItem> companyItems = bizCard.companyItems;
                            for (BizCardItem companyItem : companyItems) {
                                fields.add(createSourcedField(companyItem, ContactNoteDataFieldType.COMPANY));
                            }
                        }

                        // Profile emails are added first, so the card emails below are checked
                        // against them.
                        List<SocialEmail> emails = profile.emails;
                        if (emails != null && emails.size() > 0) {
                            for (SocialEmail email : emails) {
                                fields.add(createSocialField(email.address, ContactNoteDataFieldType.EMAIL, email.source));
                            }
                        }

                        if (bizCard != null) {
                            // add email fields from card scan if don't already exist
                            Collection<BizCardItem> scannedEmails = bizCard.emailItems;
                            // A card email is added only when no EMAIL field with the same value,
                            // ignoring case, is already present. This also drops repeats within
                            // the card's own list, since earlier card emails are already in
                            // fields.
                            for (BizCardItem scannedEmail : scannedEmails) {
                                // NOTE: findField is case insensitive
                                if (findField(fields, ContactNoteDataFieldType.EMAIL, scannedEmail.value) == null) {
                                    fields.add(createSourcedField(scannedEmail, ContactNoteDataFieldType.EMAIL));
                                }
                            }
                        }

                        // All profile phones are typed PHONE, so the MOBILE and FAX checks below
                        // compare card items only with one another.
                        List<SocialPhone> phones = profile.phones;
                        if (phones != null && phones.size() > 0) {
                            for (SocialPhone phone : phones) {
                                fields.add(createSocialField(phone.number, ContactNoteDataFieldType.PHONE, phone.source));
                            }
                        }

                        if (bizCard != null) {
                            Collection<BizCardItem> scannedPhones = bizCard.phoneItems;
                            for (BizCardItem scannedPhone : scannedPhones) {
                                // NOTE: findField is case insensitive
                                if (findField(fields, ContactNoteDataFieldType.PHONE, scannedPhone.value) == null) {
                                    // Card phones here use createPhoneField rather than
                                    // createSourcedField, so they keep their localized label but
                                    // get no source type.
                                    fields.add(createPhoneField(scannedPhone, ContactNoteDataFieldType.PHONE));
                                }
                            }
                        }

                        if (bizCard != null) {
                            Collection<BizCardItem> scannedMobiles = bizCard.mobileItems;
                            for (BizCardItem scannedMobile : scannedMobiles) {
                                // NOTE: findField is case insensitive
                                if (findField(fields, ContactNoteDataFieldType.MOBILE, scannedMobile.value) == null) {
                                    fields.add(createPhoneField(scannedMobile, ContactNoteDataFieldType.MOBILE));
                                }
                            }
                        }

                        if (bizCard != null) {
                            Collection<BizCardItem> scannedFaxes = bizCard.faxItems;
                            for (BizCardItem scannedFax : scannedFaxes) {
                                // NOTE: findField is case insensitive
                                if (findField(fields, ContactNoteDataFieldType.FAX, scannedFax.value) == null) {
                                    fields.add(createPhoneField(scannedFax, ContactNoteDataFieldType.FAX));
                                }
                            }
                        }

                        // Profile URIs become strings in the data's URL list rather than fields;
                        // null entries are skipped.
                        ArrayList<String> urls = new ArrayList<>();
                        for (Uri uri : profile.urls) {
                            if (uri != null) {
                                urls.add(uri.toString());
                            }
                        }

                        // There is no card fallback for LINKEDIN; the field appears only when the
                        // profile has a non-empty URL.
                        String linkedInUrl = profile.linkedInUrl;
                        if (!TextUtils.isEmpty(linkedInUrl)) {
                            fields.add(createSocialField(linkedInUrl, ContactNoteDataFieldType.LINKEDIN, profile.getField(SocialProfileField.LINKEDIN_PROFILE_URL)));
                        }

                        // Addresses, web and Twitter items come only from the card, with no source
                        // type and no duplicate check.
                        if (bizCard != null) {
                            addFields(fields, bizCard.addressItems, ContactNoteDataFieldType.ADDRESS);
                            addFields(fields, bizCard.webItems, ContactNoteDataFieldType.WEB);
                            addFields(fields, bizCard.twitterItems, ContactNoteDataFieldType.TWITTER);
                        }

                        // Replaces the scanned data. The image hash slots stay null, so hashes
                        // held by data passed in through buildResult do not carry into this
                        // result.
                        data = new ContactNoteData(fields, null, null, urls);

                    }

                    // Maps the search exception's LinkedIn code to a matching error code, so
                    // LIMIT_REACHED becomes LINKED_IN_LIMIT_REACHED. A missing or unlisted code
                    // falls back to ERROR_CODE_UNKNOWN, and the exception is attached in every
                    // case.
                    if (socialError == null && socialProfileResult.second != null) {
                        if (socialProfileResult.second.linkedInErrorCode != null) {
                            switch (socialProfileResult.second.linkedInErrorCode) {
                                case INVALID_TOKEN:
                                    socialError = new CardscanManagerError(CardscanManagerError.ErrorCode.LINKED_IN_INVALID_TOKEN, socialProfileResult.second);
                                    break;
                                case PAGE_NOT_FOUND:
                                    socialError = new CardscanManagerError(CardscanManagerError.ErrorCode.LINKED_IN_PAGE_NOT_FOUND, socialProfileResult.second);
                                    break;
                                case NETWORK:
                                    socialError = new CardscanManagerError(CardscanManagerError.ErrorCode.LINKED_IN_NETWORK, socialProfileResult.second);
                                    break;
                                case LIMIT_REACHED:
                                    socialError = new CardscanManagerError(CardscanManagerError.ErrorCode.LINKED_IN_LIMIT_REACHED, socialProfileResult.second);
                                    break;
                                default:
                                    socialError = new CardscanManagerError(CardscanManagerError.ErrorCode.ERROR_CODE_UNKNOWN, socialProfileResult.second);
                                    break;
                            }
                        } else {
                            socialError = new CardscanManagerError(CardscanManagerError.ErrorCode.ERROR_CODE_UNKNOWN, socialProfileResult.second);
                        }
                    }
                }
            }
        }
        // The recognition error passes through untouched, so callers can tell a card failure from
        // a social failure.
        return new CardScanResult(data, cardScanError, socialError);
    }

    /**
     * Sync latest CardScanningEndDate from the server.
     * Save the CardScanningEndDate to SharedPreference as a long
     * value. Default value is 0. If date is null, no record found on server.
     */
    public void syncCardScanningEndDate() {
        // The social manager is synced first, whatever the account's entitlement.
        socialSearchManager.sync();

        Date cardScanningEndDate = null;

        // Accounts with unlimited scanning skip the date fetch entirely and leave any stored date
        // as it was.
        if (!accountHolder.getAccount().getAccountInfo().hasUnlimitedCardScan()) {
            long endDateMillis = 0L;
            try {
                // Fetches the end date in milliseconds. It is stored even when already past, and
                // isCardScanAllowed then reports the offer as ended.
                endDateMillis = accountHolder.getEndDate();
                cardScanningEndDate = new Date(endDateMillis);
                saveCardScanningEndDate(cardScanningEndDate);
                if (endDateMillis < System.currentTimeMillis()) {
                    TaggedLogger.Companion.info("no longer offer unlimited free cardscan");
                }
            } catch (EdamNotFoundException ex) {
                TaggedLogger.Companion.info("no UserCardScanningEndDate available in the server");
                saveCardScanningEndDate(null);
            } catch (Exception ex) {
                TaggedLogger.Companion.error(ex, "getUserCardScanningEndDate throws");
            }
        }
    }

    /**
     * A null date removes the key rather than storing 0. apply() updates the in-memory values at
     * once and writes to disk asynchronously.
     */
    private void saveCardScanningEndDate(Date endDate) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (endDate == null) {
            editor.remove("UserCardScanningEndDate");
        } else {
            editor.putLong("UserCardScanningEndDate", endDate.getTime());
        }
        editor.apply();
    }

    /**
     * Clears every key in the preferences object, not only the end date, so keys written by any
     * other user of the same object are removed too.
     */
    public void clearPreferences() {
        preferences.edit().clear().apply();
    }

    /**
     * Folds fields into one ContactNoteEnml. List types append and keep their order, while
     * single-valued types such as NAME or COMPANY overwrite, so with two NAME fields only the last
     * is written. Phone, mobile and fax share the phones list and are told apart only by label;
     * URL, WEB and PICTURE_URL share the urls list. Null data gives an empty contact.
     */
    public String toEnml(@Nullable ContactNoteData contactNoteData) throws FileNotFoundException {

        ContactNoteEnml contactNoteEnml = new ContactNoteEnml();
        if (contactNoteData != null) {
            Collection<ContactNoteDataField> fields = contactNoteData.getFields();
            if (fields != null) {
                for (ContactNoteDataField field : fields) {
                    ContactNoteDataFieldType fieldType = field.getType();
                    String fieldLabel = field.getLabel();
                    String fieldValue = field.getValue();
                    // Any field type without a case below is skipped, as there is no default
                    // branch.
                    switch (fieldType) {
                        case ADDRESS:
                            contactNoteEnml.addresses = addEntry(contactNoteEnml.addresses, fieldLabel, fieldValue);
                            break;
                        case EMAIL:
                            contactNoteEnml.emails = addEntry(contactNoteEnml.emails, fieldLabel, fieldValue);
                            break;
                        case FACEBOOK:
                            contactNoteEnml.facebook = fieldValue;
                            break;
                        case FAX:
                        case MOBILE:
                        case PHONE:
                            contactNoteEnml.phones = addEntry(contactNoteEnml.phones, fieldLabel, fieldValue);
                            break;
                        case LINKEDIN:
                            contactNoteEnml.linkedIn = fieldValue;
                            break;
                        case NAME:
                            contactNoteEnml.name = fieldValue;
                            break;
                        case COMPANY:
                            contactNoteEnml.company = fieldValue;
                            break;
                        case TITLE:
                            contactNoteEnml.title = fieldValue;
                            break;
                        case NOTE:
                            contactNoteEnml.note = fieldValue;
                            break;
                        case TWITTER:
                            contactNoteEnml.twitters = addString(contactNoteEnml.twitters, fieldValue);
                            break;
                        case URL:
                        case WEB:
                        case PICTURE_URL:
                            contactNoteEnml.urls = addEntry(contactNoteEnml.urls, fieldLabel, fieldValue);
                            break;
                        case WEIBO:
                            contactNoteEnml.weibos = addString(contactNoteEnml.weibos, fieldValue);
                            break;
                    }
                }
            }

            //resource hashes
            if (contactNoteData.getProfileImageResourceHash() != null) {
                contactNoteEnml.profileImageResourceHash = contactNoteData.getProfileImageResourceHash();
            }

            // Each card image hash is appended in order; the profile hash above is copied only
            // when it is non-null.
            if (contactNoteData.getCardImageResourceHashes() != null) {
                for (String cardImageResourceHash : contactNoteData.getCardImageResourceHashes()) {
                    contactNoteEnml.cardImageResourceHashes = addString(contactNoteEnml.cardImageResourceHashes, cardImageResourceHash);
                }
            }


        }

        EnmlWriter enmlWriter = new EnmlWriter();

        String enml = null;
        try {
            // A FileNotFoundException is logged as a missing template and rethrown to the caller.
            // Every other exception is logged and swallowed, which leaves enml null as the return
            // value.
            enml = enmlWriter.write(context, contactNoteEnml);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            TaggedLogger.Companion.error(e, "ContactNote ENML template file not found");
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            TaggedLogger.Companion.error(e, "error generating ENML");
        }
        return enml;
    }

    /**
     * Returns the manager instance shared with mergeSocialData and logoutAndClearCredentials, not
     * a new one.
     */
    public SocialSearchManager getSocialSearchManager() {
        return socialSearchManager;
    }

    /**
     * Check if user is eligible for unlimited free CardScan with UserCardScanningEndDate Date value in SharedPreference
     */
    public boolean isCardScanAllowed() {

        CardScanStatus status;
        // The account flag wins over any stored date.
        if (accountHolder.getAccount().getAccountInfo().hasUnlimitedCardScan()) {
            status = CardScanStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN;
        } else {
            Date now = new Date();
            // 0 is the default for a missing key and counts as no offer, so a stored 0 would also
            // read as never offered.
            long cardScanningEndDate = preferences.getLong("UserCardScanningEndDate", 0L);
            Date endDate = null;
            if (cardScanningEndDate != 0L) {
                endDate = new Date(cardScanningEndDate);
            }
            if (endDate == null) {
                status = CardScanStatus.STATUS_NOT_ALLOWED_NEVER_OFFERING_UNLIMITED_CARDSCAN_OFFER;
            } else if (endDate.after(now)) {
                status = CardScanStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN_UNTIL_OFFER_ENDS;
            } else {
                status = CardScanStatus.STATUS_NOT_ALLOWED_REACHED_UNLIMITED_CARDSCAN_OFFER_END_DATE;
            }
        }
        return status == CardScanStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN
                || status == CardScanStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN_UNTIL_OFFER_ENDS;
    }


    /**
     * Delegates to the social manager. mergeSocialData checks this on every call to decide whether
     * to report ERROR_CODE_LINKEDIN_DISABLED.
     */
    public boolean isLinkedInEnabled() {
        return socialSearchManager.isLinkedInEnabled();
    }

    /**
     * Logs out of social search on the calling thread, then deletes the stored OAuth credential on
     * a new background thread. The method returns before the deletion finishes, and failures are
     * only logged.
     */
    public void logoutAndClearCredentials() {
        socialSearchManager.logout();

        new Thread() {
            @Override
            public void run() {
                // The account is read and checked when the thread runs; a logged-out account skips
                // the server call.
                CardScanAccount accountHolder = CardScanProcessor.this.accountHolder;
                if (!accountHolder.getAccount().isLoggedIn()) {
                    CardscanManagerHelper.logger.error("account not logged in", null);
                } else {
                    try {
                        EvernoteService.getSessionForAccount(accountHolder.getAccount()).deleteOAuthCredential((short) 4);
                    } catch (Exception e) {
                        CardscanManagerHelper.logger.error("cannot delete OAuth credential", e);
                    }
                }
            }
        }.start();
    }

    /**
     * Rebuilds fields from parsed ENML in a fixed type order: name, company, title, URLs, emails,
     * phones, addresses, Twitter, Weibo, LinkedIn, Facebook, note. Every parse failure surfaces as
     * XmlPullParserException, with non-XML causes wrapped. Labels survive only for URL, email,
     * phone and address entries, and WEB and PICTURE_URL entries written by toEnml come back as
     * URL.
     */
    public ContactNoteData fromEnml(String enml) throws XmlPullParserException {

        EnmlParser enmlParser = new EnmlParser();

        ContactNoteEnml contactNoteEnml = null;
        try {
            contactNoteEnml = enmlParser.parse(enml);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            TaggedLogger.Companion.error(e, "error parsing ContactNoteENML");
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            TaggedLogger.Companion.error(e, "error parsing ContactNoteENML");
            throw new XmlPullParserException("error parsing ContactNoteENML", null, e);
        }

        // Empty single-valued members are skipped, so an empty name produces no NAME field.
        ArrayList<ContactNoteDataField> fields = new ArrayList<>();

        // name
        if (!TextUtils.isEmpty(contactNoteEnml.name)) {
            fields.add(createTextField(ContactNoteDataFieldType.NAME, null, contactNoteEnml.name));
        }
        // company
        if (!TextUtils.isEmpty(contactNoteEnml.company)) {
            fields.add(createTextField(ContactNoteDataFieldType.COMPANY, null, contactNoteEnml.company));
        }
        // title
        if (!TextUtils.isEmpty(contactNoteEnml.title)) {
            fields.add(createTextField(ContactNoteDataFieldType.TITLE, null, contactNoteEnml.title));
        }

        ArrayList<EnmlEntry> enmlUrls = contactNoteEnml.urls;
        // urls
        if (enmlUrls != null) {
            for (EnmlEntry enmlEntry : enmlUrls) {
                fields.add(createEntryField(ContactNoteDataFieldType.URL, enmlEntry));
            }
        }
        // emails
        ArrayList<EnmlEntry> enmlEmails = contactNoteEnml.emails;
        if (enmlEmails != null) {
            for (EnmlEntry enmlEntry : enmlEmails) {
                fields.add(createEntryField(ContactNoteDataFieldType.EMAIL, enmlEntry));
            }
        }
        // phones
        ArrayList<EnmlEntry> enmlPhones = contactNoteEnml.phones;
        // Phone entries are typed by label: an exact match with mobileLabel gives MOBILE, one with
        // faxLabel gives FAX, and anything else, including a null label, gives PHONE.
        if (enmlPhones != null) {
            for (EnmlEntry enmlEntry : enmlPhones) {
                ContactNoteDataField field;
                if (mobileLabel.equals(enmlEntry.label)) {
                    field = new ContactNoteDataField(ContactNoteDataFieldType.MOBILE, null, enmlEntry.label, enmlEntry.value);
                } else if (faxLabel.equals(enmlEntry.label)) {
                    field = new ContactNoteDataField(ContactNoteDataFieldType.FAX, null, enmlEntry.label, enmlEntry.value);
                } else {
                    field = new ContactNoteDataField(ContactNoteDataFieldType.PHONE, null, enmlEntry.label, enmlEntry.value);
                }
                fields.add(field);
            }
        }
        // addresses
        ArrayList<EnmlEntry> enmlAddresses = contactNoteEnml.addresses;
        if (enmlAddresses != null) {
            for (EnmlEntry enmlEntry : enmlAddresses) {
                fields.add(createEntryField(ContactNoteDataFieldType.ADDRESS, enmlEntry));
            }
        }
        // twitter
        ArrayList<String> enmlTwitters = contactNoteEnml.twitters;
        if (enmlTwitters != null) {
            for (String enmlTwitter : enmlTwitters) {
                fields.add(createTextField(ContactNoteDataFieldType.TWITTER, null, enmlTwitter));
            }
        }
        // weibo
        ArrayList<String> enmlWeibos = contactNoteEnml.weibos;
        if (enmlWeibos != null) {
            for (String enmlWeibo : enmlWeibos) {
                fields.add(createTextField(ContactNoteDataFieldType.WEIBO, null, enmlWeibo));
            }
        }
        // linkedin
        if (!TextUtils.isEmpty(contactNoteEnml.linkedIn)) {
            fields.add(createTextField(ContactNoteDataFieldType.LINKEDIN, null, contactNoteEnml.linkedIn));
        }
        // facebook
        if (!TextUtils.isEmpty(contactNoteEnml.facebook)) {
            fields.add(createTextField(ContactNoteDataFieldType.FACEBOOK, null, contactNoteEnml.facebook));
        }
        // note
        if (!TextUtils.isEmpty(contactNoteEnml.note)) {
            fields.add(createTextField(ContactNoteDataFieldType.NOTE, null, contactNoteEnml.note));
        }
        // An empty hash is treated like a missing one and left null.
        String pictureResourceHash = null;
        if (!TextUtils.isEmpty(contactNoteEnml.profileImageResourceHash)) {
            // profile image resource id
            pictureResourceHash = contactNoteEnml.profileImageResourceHash;
        }
        // The card hash list is always non-null and possibly empty, while the picture hash may be
        // null.
        ArrayList<String> cardImageResourceHashes = new ArrayList<>();
        if (contactNoteEnml.cardImageResourceHashes != null) {
            // card image resource ids
            cardImageResourceHashes.addAll(contactNoteEnml.cardImageResourceHashes);
        }

        // No URL list is passed; profile URLs appear only on data built by mergeSocialData.
        return new ContactNoteData(fields, cardImageResourceHashes, pictureResourceHash, null);
    }

    /**
     * Runs the social merge on data that did not come from a scan, such as the output of fromEnml.
     * With no parser, card fallbacks are skipped and no recognition error is reported.
     */
    public CardScanResult buildResult(ContactNoteData contactNoteData) {
        return mergeSocialData(contactNoteData, null, null);
    }
}
