package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;

/**
 * A card that the message manager shows in a list or a dialog: it builds its own view. An
 * implementation writes one of the two view methods; each falls back on the other.
 */
public interface Card {

    default View createView(Context context, AppAccountInfo account, ViewGroup parent) {
        return getView(context, account, parent);
    }

    default View getView(Context context, AppAccountInfo account, ViewGroup parent) {
        return createView(context, account, parent);
    }

    /** The buttons of a card: their labels, and what a tap on one does (true: refresh the cards). */
    interface CardAction {
        String getLabel(int actionPosition);

        int size();

        boolean performAction(int actionPosition);

        /** The label shown on the button at that position. */
        default String getActionText(int actionPosition) {
            return getLabel(actionPosition);
        }
    }
}
