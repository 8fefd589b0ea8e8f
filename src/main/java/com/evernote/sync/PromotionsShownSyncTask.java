/*
 * Keeps a list of promotion ids and the user id of an account in the task's JSON, and rebuilds
 * both when the task is loaded. When run, it refreshes the marketing info and the marketing card
 * for that account, then marks the promotions shown.
 */
package com.evernote.sync;

import com.evernote.client.AbstractAccount;
import com.evernote.promotion.PromotionManager;
import com.evernote.util.AppLocator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A sync task that marks promotions as shown.
 */
public class PromotionsShownSyncTask extends SyncTask {

    private static final String KEY_PROMOTION_IDS = "KEY_PROMOTION_IDS";
    private static final String KEY_USER_ID = "KEY_USER_ID";

    private List<String> mPromotionIds;
    private AbstractAccount mAccount;

    /**
     * Creates a new task. The base constructor calls initArgsFromJSONInternal with this JSON, so
     * it must already hold the keys written by constructJSON. The fields have no initializers, so
     * values set during the super constructor are kept.
     */
    public PromotionsShownSyncTask(final JSONObject jsonObject) {
        super(jsonObject);
    }

    /** Rebuilds a stored task: SyncTaskManager loads saved tasks through this constructor. */
    public PromotionsShownSyncTask(final JSONObject jsonObject, final String stringId) {
        super(jsonObject, stringId);
    }

    /**
     * Fills the given object in place and returns it. The ids go in as a JSON array in list order,
     * and the account is stored only as its user id.
     */
    public static JSONObject constructJSON(final JSONObject jsonObject, final List<String> promotionIds,
                                           final AbstractAccount account) {
        try {
            final JSONArray array = new JSONArray();
            for (String promotionId : promotionIds) {
                array.put(promotionId);
            }
            jsonObject.put(KEY_PROMOTION_IDS, array);
            jsonObject.put(KEY_USER_ID, account.getUserId());
        } catch (Exception e) {
        }
        return jsonObject;
    }

    @Override
    public JSONObject convertArgsToJSONInternal(final JSONObject jsonObject) {
        // Writes the loaded fields on top of the TIMES_TRIED entry the base class has already put
        // in.
        return constructJSON(jsonObject, mPromotionIds, mAccount);
    }

    @Override
    public void initArgsFromJSONInternal(final JSONObject jsonObject) {
        try {
            final JSONArray array = jsonObject.getJSONArray(KEY_PROMOTION_IDS);
            final int userId = jsonObject.getInt(KEY_USER_ID);
            // The account is not stored in the JSON; it is looked up again by the saved user id.
            mAccount = AppLocator.accountManager().findAccount(userId);
            mPromotionIds = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                final String promoId = array.getString(i);
                mPromotionIds.add(promoId);
            }
        } catch (final Exception e) {
        }
    }

    @Override
    public boolean runTaskInternal() {
        PromotionManager.refreshMarketingInfo(mAccount);
        PromotionManager.refreshMarketingCard(mAccount);

        // Success means markPromotionsShown returned a non-null result. Both refresh calls run
        // first on every attempt.
        return PromotionManager.markPromotionsShown(mAccount, mPromotionIds) != null;
    }
}
