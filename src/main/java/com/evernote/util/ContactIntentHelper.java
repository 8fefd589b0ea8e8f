/*
 * Turns scanned contact data and single values into Android intents. createContactIntent walks the
 * fields of a ContactNoteData once, maps each field type to an extra for the system new-contact
 * screen, and hands phone numbers to putPhoneExtra, which fills up to three numbered slots. Each
 * listener factory captures one string and builds and starts its intent only when the view is
 * clicked. Every start goes through the Context given to the constructor, so that Context must
 * still be able to start activities at click time.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.evernote.cardscan.ContactNoteData;
import com.evernote.cardscan.ContactNoteDataField;

import app.text.TextHelpers;

public class ContactIntentHelper {

    /**
     * Every click listener starts its activity through this Context; it is set once in the
     * constructor and never replaced.
     */
    private Context context;

    public ContactIntentHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Intent createContactIntent(ContactNoteData data) {
        // ACTION_INSERT with the raw contacts type asks the contacts app for a new-contact screen
        // prefilled from the extras added below; the intent is only returned, not started.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        // These counters choose the primary, secondary or tertiary extra. All three phone kinds
        // share phoneCount, so a number's slot depends on arrival order, not on its kind.
        int emailCount = 0;
        int phoneCount = 0;

        for (ContactNoteDataField field : data.getFields()) {
            // cases are ordinals of the field's type
            switch (field.getType().ordinal()) {
                // Single-valued extras such as name, job title, company, postal address and notes
                // are overwritten by a repeated field of the same type, so the last one wins.
                case 0:
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, field.getValue());
                    break;
                case 1:
                    // Only the first three emails are kept; a fourth or later one still increments
                    // emailCount but matches no branch and is dropped.
                    if (emailCount == 0) {
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, field.getValue());
                    } else if (emailCount == 1) {
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, field.getValue());
                    } else if (emailCount == 2) {
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, field.getValue());
                    }
                    emailCount++;
                    break;
                case 2:
                    // Example: fields in the order mobile, work, fax become PHONE with
                    // TYPE_MOBILE, SECONDARY_PHONE with TYPE_WORK and TERTIARY_PHONE with
                    // TYPE_FAX_WORK.
                    putPhoneExtra(intent, phoneCount, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, field.getValue());
                    phoneCount++;
                    break;
                case 3:
                    putPhoneExtra(intent, phoneCount, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, field.getValue());
                    phoneCount++;
                    break;
                case 4:
                    putPhoneExtra(intent, phoneCount, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, field.getValue());
                    phoneCount++;
                    break;
                case 5:
                    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, field.getValue());
                    break;
                case 6:
                    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, field.getValue());
                    break;
                case 9:
                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL, field.getValue());
                    break;
                case 15:
                    intent.putExtra(ContactsContract.Intents.Insert.NOTES, field.getValue());
                    break;
                // Ordinals without a case, such as 7, 8 and 10 to 14, add nothing to the intent.
                default:
                    break;
            }
        }

        return intent;
    }

    /**
     * Writes the number and its phone type into the slot chosen by phoneCount, 0 to 2. For 3 or
     * more it writes nothing, so further numbers are dropped while the caller still increments its
     * count.
     */
    private void putPhoneExtra(Intent intent, int phoneCount, int phoneType, String value) {
        if (phoneCount == 0) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, value);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, phoneType);
        } else if (phoneCount == 1) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, value);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, phoneType);
        } else if (phoneCount == 2) {
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, value);
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, phoneType);
        }
    }

    public View.OnClickListener createEmailListener(final String email) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));
                intent.setType("text/plain");
                intent.setType("message/rfc822");

                // EXTRA_EMAIL takes an array of recipient addresses, so the single address is
                // wrapped; the chooser lets the user pick the sending app.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                getContext().startActivity(Intent.createChooser(intent, "Send Email"));
            }
        };
    }

    public View.OnClickListener createMapsListener(final String query) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is URL encoded before it is appended.
                String url = TextHelpers.newBuilderWith("https://maps.google.com/maps?q=").
                        append(Uri.encode(query)).
                        toString();

                // Encoding keeps spaces, ampersands and similar characters in the query from
                // breaking the q parameter. ACTION_VIEW on the https URL leaves the choice of app
                // to the system.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            }
        };
    }

    public View.OnClickListener createDialListener(final String number) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the maps query, the number is appended without encoding; ACTION_DIAL only
                // fills in the dialer and does not place the call.
                String uri = TextHelpers.newBuilderWith("tel:").
                        append(number).
                        toString();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                getContext().startActivity(intent);
            }
        };
    }

    public View.OnClickListener createSmsListener(final String number) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on an sms: URI opens a messaging app addressed to the number, with
                // no message body set.
                String uri = TextHelpers.newBuilderWith("sms:").
                        append(number).
                        toString();
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }
        };
    }

    public View.OnClickListener createTwitterListener(final String handle) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = TextHelpers.newBuilderWith(
                        "https://www.twitter.com/")
                        .append(handle)
                        .toString();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                getContext().startActivity(intent);
            }
        };
    }
}
