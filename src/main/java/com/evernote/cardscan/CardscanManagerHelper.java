package com.evernote.cardscan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each account its card scan processor and the processor's social search manager (which
 * keeps the account's LinkedIn state), built once per account over the account's own card scan
 * preferences.
 */
public class CardscanManagerHelper {

    public static final TaggedLogger logger = TaggedLogger.forClass(CardscanManagerHelper.class);

    private static final Map<Integer, CardScanProcessor> PROCESSORS = new HashMap<>();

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

        @Override
        public long getEndDate() throws Exception {
            return EvernoteService.getSessionForAccount(account).getUserCardScanningEndDate();
        }
    }

    public static SocialSearchManager getCardscanManager(Context context, AbstractAccount account) {
        return getProcessor(context, account).getSocialSearchManager();
    }

    /**
     * The account's card scan processor. The recognition service's API key and secret are not
     * part of this build, so the processor's client sends none.
     */
    public static synchronized CardScanProcessor getProcessor(Context context, AbstractAccount account) {
        int userId = account.getUserId();
        CardScanProcessor processor = PROCESSORS.get(userId);
        if (processor == null) {
            Context appContext = context.getApplicationContext();
            SharedPreferences preferences = appContext.getSharedPreferences("cardscan_" + userId, Context.MODE_PRIVATE);
            processor = new CardScanProcessor(appContext, null, null, preferences, new CardScanAccountHolder(account));
            PROCESSORS.put(userId, processor);
        }
        return processor;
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
