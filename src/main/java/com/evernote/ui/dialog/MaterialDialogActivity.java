package com.evernote.ui.dialog;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.voicenote.R;

/**
 * A screen shown as a dialog (R.layout.white_dialog): a title, a message and up to two buttons,
 * each hidden until the screen sets it. A dialog may belong to a message card (getCardKey): closing
 * it with back or dismissDialog records the card as dismissed.
 */
public abstract class MaterialDialogActivity extends EvernoteActivity {

    protected View contentView;
    protected TextView titleView;
    protected TextView messageView;
    protected TextView positiveButton;
    protected TextView negativeButton;
    protected ViewGroup customContentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_dialog);
        contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        positiveButton = findViewById(R.id.positive_button);
        negativeButton = findViewById(R.id.negative_button);
        customContentContainer = findViewById(R.id.custom_content_container);
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        if (isLoginRequired() && !getAccount().isLoggedIn()) {
            LOG.warn("MaterialDialogActivity - no signed-in account; closing", null);
            finish();
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    /** The message card this dialog belongs to, or null. */
    public MessageCard.CardKey getCardKey() {
        return getMessageCardKey();
    }

    public MessageCard.CardKey getMessageCardKey() {
        return null;
    }

    public TextView setDialogTitle(int titleRes) {
        return setDialogTitle(getString(titleRes));
    }

    public TextView setDialogTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return titleView;
    }

    public TextView setDialogMessageRes(int messageRes) {
        return setDialogMessage(getString(messageRes));
    }

    public TextView setDialogMessage(CharSequence message) {
        return setDialogMessage(message, false);
    }

    /** With clickableLinks the links in the message open when tapped. */
    public TextView setDialogMessage(CharSequence message, boolean clickableLinks) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        if (clickableLinks) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return messageView;
    }

    public TextView setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(getString(textRes), listener);
    }

    public TextView setPositiveButton(CharSequence text, View.OnClickListener listener) {
        return setButton(positiveButton, text, listener);
    }

    public TextView setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(getString(textRes), listener);
    }

    public TextView setNegativeButton(CharSequence text, View.OnClickListener listener) {
        return setButton(negativeButton, text, listener);
    }

    private TextView setButton(TextView button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return button;
    }

    @Override
    public void onBackPressed() {
        dismissDialog();
    }

    /** The user turned the dialog down: onDialogDismissed runs, then the screen closes. */
    public void dismissDialog() {
        onDialogDismissed();
        finish();
    }

    /** Closes the screen once the dialog's work is done. */
    public void closeDialog() {
        finish();
    }

    protected void onDialogDismissed() {
        MessageCard.CardKey cardKey = getCardKey();
        if (cardKey != null) {
            MessageManager.getInstance2().setState(cardKey, MessageCard.CardState.DISMISSED, false);
        }
    }
}
