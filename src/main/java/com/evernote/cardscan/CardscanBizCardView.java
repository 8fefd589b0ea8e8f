package com.evernote.cardscan;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.note.composer.Attachment;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * Shows a business card (contact) note in the note view: the scanned card's images, then the
 * card's text, with its phone numbers, e-mail and web addresses as links. It builds the intent that
 * adds the card to the contacts (name from the first line, first e-mail and phone number, the whole
 * text as the contact's notes).
 */
public class CardscanBizCardView extends LinearLayout {

    private final LinearLayout imageContainer;

    private final TextView textView;

    private Fragment containingFragment;

    private boolean viewingMode;

    private String text;

    public CardscanBizCardView(Context context) {
        this(context, null);
    }

    public CardscanBizCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        imageContainer = new LinearLayout(context);
        imageContainer.setOrientation(VERTICAL);
        addView(imageContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextIsSelectable(true);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The screen that shows the card (it starts what the card's links open). */
    public void setContainingFragment(Fragment fragment) {
        containingFragment = fragment;
    }

    public Fragment getContainingFragment() {
        return containingFragment;
    }

    /** In viewing mode the card is only read (its text can be selected, not changed). */
    public void setViewingMode(boolean viewing) {
        viewingMode = viewing;
        textView.setTextIsSelectable(viewing);
    }

    public boolean isViewingMode() {
        return viewingMode;
    }

    /**
     * Shows the card: its text and its image attachments (by resource hash), in order.
     *
     * @param noteGuid the card's note, unused while its attachments are given
     * @param autoLink whether phone numbers, e-mail and web addresses become links
     */
    public void setRichText(String content, Map<String, Attachment> attachments, String noteGuid, boolean autoLink) {
        text = content == null ? "" : content.trim();
        textView.setText(text);
        if (autoLink) {
            Linkify.addLinks(textView, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
        }
        imageContainer.removeAllViews();
        if (attachments != null) {
            for (Attachment attachment : attachments.values()) {
                if (attachment.mime == null || !attachment.mime.startsWith("image/") || attachment.getUri() == null) {
                    continue;
                }
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setImageURI(attachment.getUri());
                imageContainer.addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /** The intent that adds this card to the contacts; null while the card shows no text. */
    public Intent getAddContactIntent() {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, text.split("\n", 2)[0].trim());
        Matcher email = Patterns.EMAIL_ADDRESS.matcher(text);
        if (email.find()) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email.group());
        }
        Matcher phone = Patterns.PHONE.matcher(text);
        if (phone.find()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone.group().trim());
        }
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, text);
        return intent;
    }
}
