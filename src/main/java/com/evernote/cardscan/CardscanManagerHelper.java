package com.evernote.cardscan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each account its card scan manager (the social search manager that keeps the account's
 * LinkedIn state), built once per account over the account's own card scan preferences.
 */
public class CardscanManagerHelper {

    public static final TaggedLogger logger = TaggedLogger.forClass(CardscanManagerHelper.class);

    private static final Map<Integer, SocialSearchManager> MANAGERS = new HashMap<>();

    /**
     * Holds the account the card scan classes work for.
     */
    public static class CardScanAccountHolder implements CardScanAccount {
        public final AbstractAccount account;

        public CardScanAccountHolder(AbstractAccount account) {
            this.account = account;
        }

        @Override
        public AbstractAccount getAccount() {
            return account;
        }
    }

    public static synchronized SocialSearchManager getCardscanManager(Context context, AbstractAccount account) {
        int userId = account.getUserId();
        SocialSearchManager manager = MANAGERS.get(userId);
        if (manager == null) {
            Context appContext = context.getApplicationContext();
            SharedPreferences preferences = appContext.getSharedPreferences("cardscan_" + userId, Context.MODE_PRIVATE);
            manager = new SocialSearchManager(appContext, preferences, new CardScanAccountHolder(account));
            MANAGERS.put(userId, manager);
        }
        return manager;
    }

    /**
     * Finishes a LinkedIn sign-in from the URL that the sign-in page redirected to; the outcome
     * goes to the listener.
     */
    public static void handleLinkedInCallback(Activity activity, AbstractAccount account, String callbackUrl,
            SocialSearchManager.AuthCompletionListener listener) {
        getCardscanManager(activity, account).handleAuthCallback(callbackUrl, listener);
    }
}
