/*
 * Message card whose layout, large and centered or small, is fixed at construction; the view is
 * built once and then reused.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.obnevio.voicenote.R;

/**
 * This is much like BasicMessageCard except that the card layout can be large or small.
 */
public class LargeOrSmallMessageCard extends BasicMessageCard {

    private View cardView;
    private final boolean largeLayout;

    public LargeOrSmallMessageCard(Activity activity, AbstractAccount account, int titleId, int bodyId, int iconId, boolean largeLayout) {
        super(activity, account, titleId, bodyId, iconId);
        this.largeLayout = largeLayout;
    }

    @Override
    public View createView(Context context, AppAccountInfo session, ViewGroup parent) {
        // Built on the first call only; later calls return the same view even if context, session
        // or parent differ.
        if (cardView == null) {
            cardView = buildCard(context, session, null, parent);
        }
        return cardView;
    }

    @Override
    protected int getLayoutRes() {
        // largeLayout true gives the large centered layout, false the small one.
        return largeLayout ? R.layout.large_message_card_centered : R.layout.small_message_card;
    }
}
