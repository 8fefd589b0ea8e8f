package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;
import com.obnevio.voicenote.R;

/**
 * A dialog that hosts one BasicMessageCard. The card is given this dialog so its dismiss button can
 * close it when there is no message or custom action.
 */
public class MessageCardHostDialog extends Dialog {

    protected Activity hostActivity;
    protected AppAccountInfo client;
    protected BasicMessageCard card;
    protected ViewGroup cardHolder;

    public MessageCardHostDialog(Activity activity, AppAccountInfo client, BasicMessageCard card) {
        super(activity, R.style.MessageCardDialog);

        this.card = card;
        card.setDialog(this);
        this.hostActivity = activity;
        this.client = client;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_card_dialog_card_holder);
        cardHolder = findViewById(R.id.root);
        View cardView = card.createView(hostActivity, client, cardHolder);
        cardHolder.addView(cardView);
        // This is set after createView so the dialog background replaces the card's default
        // message_card_bg.
        cardView.setBackgroundResource(R.drawable.dialog_material_background);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
