/*
 * Shows a message card inflated from `small_message_card` and builds its view only once, caching
 * the view and the subviews it looks up. `createPlainView` reuses that same view and strips its
 * background and icon.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.messages.BasicMessageCard;
import com.obnevio.voicenote.R;

public class SmallMessageCard extends BasicMessageCard {

    /**
     * Built on the first `createView`; later calls return it unchanged, and their context and
     * container are not used.
     */
    private View cardView;

    private View topColorBar;

    private ImageView icon;

    public SmallMessageCard(Activity context, AbstractAccount myAccount, int type, int makieStateRes, int maxImageSizeRes) {
        super(context, myAccount, type, makieStateRes, maxImageSizeRes);
    }

    @Override
    public View createView(Context context, AppAccountInfo accountInfo, ViewGroup container) {
        // The view is built once and then reused.
        if (cardView == null) {
            cardView = buildCard(context, accountInfo, null, container);
            topColorBar = cardView.findViewById(R.id.top_color_bar);
            icon = (ImageView) cardView.findViewById(com.obnevio.voicenote.R.id.icon);
        }
        return cardView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.small_message_card;
    }

    /**
     * Builds the card as a plain view: no background resource, a transparent
     * background color and the icon hidden.
     */
    public View createPlainView(Context context, ViewGroup container) {
        // Passing a null container is fine because a cached view is returned as is; the plain
        // styling changes that shared instance, so later `createView` calls return it plain too.
        cardView = createView(context, account.getSessionInfo(), null);
        cardView.setBackgroundResource(0);
        // The alpha byte of 0xFFFFFF is zero, which is why this color is fully transparent.
        cardView.setBackgroundColor(0xFFFFFF);
        icon.setVisibility(View.GONE);

        return cardView;
    }
}
