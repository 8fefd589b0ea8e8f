package com.evernote.messages;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.BetterFragmentActivity;

/**
 * The "explore" screen that an app link opens: every feature discovery card that the account may
 * still see, one under the other.
 */
public class ExploreEvernoteActivity extends BetterFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout cards = new LinearLayout(this);
        cards.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(cards);
        setContentView(scrollView);

        AbstractAccount account = getAccount();
        for (BasicMessageCard card : MessageManager.getInstance2().getFeatureDiscoveryCards(this, account)) {
            card.setExploreMode(true);
            View view = card.createView(this, account.getInfo(), cards);
            if (view != null) {
                cards.addView(view);
            }
        }
    }
}
