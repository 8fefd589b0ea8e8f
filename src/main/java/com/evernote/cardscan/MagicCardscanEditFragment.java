/*
 * A fragment that shows one editable row per field of the host activity's contact data and writes
 * edited text back into those same field objects. populateFields rebuilds the rows, reusing views
 * from the previous pass, and links each row and its EditText to a field through view tags.
 * commitEdits later reads those tags to copy trimmed text into the fields. Focus changes report
 * the bound card-scan field to the activity, and a valid email left unchanged for three seconds is
 * passed on through a main-looper Handler created in onCreate.
 */
package com.evernote.cardscan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.chrisbanes.BusinessCardFloatLabelLayout;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldSourceType;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

public class MagicCardscanEditFragment extends BetterFragment<MagicCardscanActivity> {

    private final TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            handler.removeMessages(HANDLER_WHAT__FOCUS_EMAIL);
            String input = s.toString();
            if (Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                handler.sendMessageDelayed(handler.obtainMessage(HANDLER_WHAT__FOCUS_EMAIL, input), 3000);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * A single formatter instance is attached to every phone, fax and mobile row.
     */
    private final TextWatcher phoneWatcher = new PhoneNumberFormattingTextWatcher();

    /**
     * The tag is the field bound in populateFields; only card-scan fields are passed on, and any
     * other tag clears the activity's focused field.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            Object tag = v.getTag(R.id.tag_contact_data_field);
            if (tag instanceof ContactNoteDataCardScanField) {
                mActivity.setFocusedField((ContactNoteDataCardScanField) tag);
            } else {
                mActivity.setFocusedField((ContactNoteDataCardScanField) null);
            }
        }
    };

    protected Handler handler;

    private ViewGroup fieldsContainer;

    /**
     * Handles only HANDLER_WHAT__FOCUS_EMAIL, whose obj is the matched email string; returning
     * false leaves any other message to the Handler's own handling.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == HANDLER_WHAT__FOCUS_EMAIL) {
                mActivity.onEmailEntered((String) message.obj);
                return true;
            }
            return false;
        }
    };

    @Override
    protected String getFragmentName() {
        return "MagicCardscanEditFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a MagicCardscanActivity fails here with ClassCastException.
        this.mActivity = (MagicCardscanActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the main looper, so delayed email callbacks reach the activity on the UI thread.
        handler = new Handler(Looper.getMainLooper(), handlerCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_magic_cardscan_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        fieldsContainer = view.findViewById(R.id.edit_fields_container);
        populateFields();
    }

    public void refreshFields() {
        populateFields();
    }

    /**
     * Does nothing before onViewCreated has set fieldsContainer. For each bound row it trims the
     * text and updates the field in place, marking it userModified, only when the result differs
     * from the stored value. For example, a stored value of Bob with typed text " Bob " leaves the
     * field untouched.
     */
    public void commitEdits() {
        if (fieldsContainer == null) {
            return;
        }
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View childView = fieldsContainer.getChildAt(i);
            if (!(childView.getTag(R.id.tag_contact_data_field) instanceof ContactNoteDataField)) {
                continue;
            }
            ContactNoteDataField f = (ContactNoteDataField) childView.getTag(R.id.tag_contact_data_field);
            EditText inputView = (EditText) childView.getTag(R.id.tag_edit_text);
            String fromEditText = inputView.getText().toString().trim();
            if (!TextUtils.equals(f.getValue(), fromEditText)) {
                f.setValue(fromEditText);
                f.setUserModified(true);
            }
        }
    }

    private void populateFields() {

        ContactNoteData data = mActivity.getContactNoteData();
        if (data == null) {
            if (fieldsContainer != null) {
                fieldsContainer.removeAllViews();
            }
            return;
        }

        // Detach the current rows so they can be reused for the new field list
        View existingProfile = null;
        List<View> unboundViews = new ArrayList<>();
        // Takes children off from index 0 until none remain. A NAME row is kept as the profile
        // row, and the last one found wins. Other bound rows go into a reuse pool, and untagged
        // children are dropped.
        while (fieldsContainer.getChildCount() > 0) {
            View child = fieldsContainer.getChildAt(0);
            fieldsContainer.removeView(child);
            Object tag = child.getTag(R.id.tag_contact_data_field);
            if (tag instanceof ContactNoteDataField) {
                if (((ContactNoteDataField) tag).getType() == ContactNoteDataFieldType.NAME) {
                    existingProfile = child;
                } else {
                    unboundViews.add(child);
                }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        List<ContactNoteDataField> fields = data.getFields();
        for (int i = 0; i < fields.size(); i++) {
            ContactNoteDataField f = fields.get(i);
            View view;
            // NAME fields use the profile layout, reusing it when one existed; the avatar is
            // refreshed whenever the activity has a profile image URI.
            if (f.getType() == ContactNoteDataFieldType.NAME) {
                if (existingProfile == null) {
                    view = inflater.inflate(R.layout.fragment_magic_cardscan_edit_item_profile,
                            fieldsContainer, false);
                    existingProfile = view;
                }
                else {
                    view = existingProfile;
                }

                if (mActivity.getProfileImageUri() != null) {
                    ((AvatarImageView) existingProfile.findViewById(R.id.avatarImageView)).setImageURI(mActivity.getProfileImageUri());
                }
            }
            else {
                // Other fields take the oldest pooled row first and inflate a new one only when
                // the pool is empty; rows still pooled after the loop are discarded.
                view = !unboundViews.isEmpty() ? unboundViews.remove(0) :
                        inflater.inflate(R.layout.fragment_magic_cardscan_edit_item, fieldsContainer, false);
            }

            BusinessCardFloatLabelLayout floatLabelLayout = view
                    .findViewById(R.id.business_card_float_label_layout);
            floatLabelLayout.setLinkedInIconVisible(
                    f.getSourceType() == ContactNoteDataFieldSourceType.SNS_LINKEDIN);

            EditText inputView = view.findViewById(R.id.editText);
            inputView.setOnFocusChangeListener(focusListener);

            // commitEdits and focusListener read these tags; both the row and its EditText carry
            // the field.
            view.setTag(R.id.tag_contact_data_field, f);
            view.setTag(R.id.tag_edit_text, inputView);
            inputView.setTag(R.id.tag_contact_data_field, f);

            // The last row's keyboard action is Done, and all others get Next.
            if (i == fields.size() - 1) {
                inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                inputView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }

            ContactNoteDataFieldType type = f.getType();
            inputView.setInputType(ContactNoteMerger.getFieldMask(type));
            inputView.setSingleLine(type != ContactNoteDataFieldType.NOTE && type != ContactNoteDataFieldType.ADDRESS);

            final boolean isPhoneField = type == ContactNoteDataFieldType.PHONE
                    || type == ContactNoteDataFieldType.FAX
                    || type == ContactNoteDataFieldType.MOBILE;
            if (isPhoneField) {
                // Removing before adding keeps a reused row from getting the same watcher twice
                // and strips watchers left over from the row's previous field type.
                inputView.removeTextChangedListener(phoneWatcher);
                inputView.addTextChangedListener(phoneWatcher);
            } else {
                inputView.removeTextChangedListener(phoneWatcher);
            }

            if (type == ContactNoteDataFieldType.EMAIL) {
                inputView.removeTextChangedListener(emailWatcher);
                inputView.addTextChangedListener(emailWatcher);
            } else {
                inputView.removeTextChangedListener(emailWatcher);
            }

            inputView.setHint(f.getLabel());

            // The text is set after the watchers are attached, so they see this initial value as
            // well: a phone value gets formatted, and a valid email schedules an onEmailEntered
            // call.
            inputView.setText(f.getValue());

            // With several NAME fields the reused profile row is already attached, and addView
            // would throw for a view that already has a parent.
            if (view.getParent() == null) {
                fieldsContainer.addView(view);
            }
        }
    }

    /**
     * The message code that emailWatcher posts and handlerCallback matches.
     */
    public static final int HANDLER_WHAT__FOCUS_EMAIL = 839;
}
