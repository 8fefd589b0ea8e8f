package com.evernote.messages;

import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.promotion.PromotionManager;
import com.evernote.messages2.PromotionStatusEntry;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.TimeUtils;

import app.text.TextHelpers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CardPromotionSyncer {

    protected static final TaggedLogger LOG = TextHelpers.createWithMarker(CardPromotionSyncer.class.getSimpleName(), "tag", CardPromotionSyncer.class.getSimpleName(), null);
    private static final boolean DEBUG = AppLocator.features().isDebugEnabled();

	/**
	 * Syncs message card promotion status between the client and server.
	 * 
	 * First, the method queries the backend and retrieves the status (i.e. read count and time last read by user)
	 * of each card promotion. 
	 * 
	 * If the read count recorded on the server exceeds the read count recorded on the client, then 
	 * the client is updated to reflect the read count recorded by the server. Alternatively, if the
	 * read count recorded on the client exceeds the count on the server, then the promotions shown
	 * on the client are reported to the server.
	 * 
	 * Likewise, if the time last shown as recorded on the server exceeds the time last shown as recorded
	 * on the client, the client will be updated to reflect the time last shown as recorded by the server.
	 */
	public synchronized static void syncPromotionStatus(AbstractAccount mAccount) {
        // Runs at most once every 24 hours; -1 means no sync has completed yet.
        long timeLastSynced = Prefs.getLongFromFile("CardPromoSaveStateFile", "CardPromoTimeLastSynced", -1L);
        if (timeLastSynced != -1 && TimeUtils.hoursSince(timeLastSynced) < 24) {
			LOG.debug("syncCardPromotionStatus - it has not been 24 hours since last sync; skipping sync", null);
			return;
		}
		// Retrieve the status of all promotions. If something goes wrong, abort.
		// The connectivity check's result does not gate the retrieval.
		DeviceHelper.isNetworkUnreachable();
    	List<String> remoteCardPromoStatusRequestList = new LinkedList<String>();
    	// Add all client shown promotions to the list
    	for (MessageCard.CardId card : MessageCard.CardId.getShowableCards(mAccount)) {
    		remoteCardPromoStatusRequestList.add(card.getId());
    	}
    	List<PromotionStatusEntry> remoteCardPromoStatusList;
		try {
			remoteCardPromoStatusList = PromotionManager.fetchPromotionStatus(mAccount, remoteCardPromoStatusRequestList);
		} catch (Exception e) {
			LOG.error("getCardPromotionStatusSynchronous - exception thrown: ", e);
			// A failed fetch is treated like an empty result, which ends the sync below without
			// saving the sync time, so the next call retries.
			remoteCardPromoStatusList = null;
		}
        Map<String, PromotionStatusEntry> remoteCardPromoStatusMap = new HashMap<String, PromotionStatusEntry>();
		if (remoteCardPromoStatusList != null && !remoteCardPromoStatusList.isEmpty()) {
			for (PromotionStatusEntry entry : remoteCardPromoStatusList) {
                remoteCardPromoStatusMap.put(entry.getPromotionId(), entry);
			}
		}
		if (remoteCardPromoStatusMap.isEmpty()) {
			LOG.debug("syncCardPromotionStatus - remoteCardPromoStatusMap is empty; skipping sync", null);
			return;
		}
		// At this point, the cards map should have the remote status of all cards.
		List<String> reportPromotionCardsShown = new LinkedList<String>();
		// Iterate over all locally tracked promotions, metadata about promotion status and update.
		MessageManager manager = MessageManager.getInstance2();
		for (MessageCard.CardId cardId : MessageCard.CardId.values()) {
			PromotionStatusEntry remotePromoStatus = remoteCardPromoStatusMap.get(cardId.getId());
			if (remotePromoStatus == null) {
				LOG.debug("syncCardPromotionStatus - no promotion status for id = " + cardId.getId(), null);
				continue;
			}
			if (DEBUG) {
				LOG.info("syncCardPromotionStatus - LOCAL - id = " + cardId.getId() + "; showCount = " + manager.getMessageCount(cardId) + "; timeLastShown = " + manager.getTime(cardId), null);
				LOG.info("syncCardPromotionStatus - REMOTE - id = " + remotePromoStatus.getPromotionId() + "; showCount = " + remotePromoStatus.getShownCount() + "; timeLastShown = " + remotePromoStatus.getTimeLastShown(), null);
			}
			// First, check the "message count", which is the number of times a card has been shown. If both
			// counts are the same, then we are in sync and do not need to take any action.
			if (remotePromoStatus.getShownCount() != manager.getMessageCount(cardId)) {
				if (remotePromoStatus.getShownCount() < manager.getMessageCount(cardId)) {
					int exceedCount = manager.getMessageCount(cardId) - remotePromoStatus.getShownCount();
					if (DEBUG) {
						LOG.info("syncCardPromotionStatus - going to report " + exceedCount + " shows to service for id = " + cardId.getId(), null);
					}
					for (int i = 0; i < exceedCount; i++) {
						reportPromotionCardsShown.add(cardId.getId());
					}
				} else {
					if (DEBUG) {
						LOG.info("syncCardPromotionStatus - updating local card shown count for id = " + cardId.getId() + " to count = " + remotePromoStatus.getShownCount(), null);
					}
					manager.setMessageCount(cardId, remotePromoStatus.getShownCount());
				}
			} else if (DEBUG) {					
				LOG.info("syncCardPromotionStatus - card count state is in sync for id = " + cardId.getId(), null);
			}
			// If the card has been shown locally and the remote time last shown is more than
			// 30 minutes later than the local one, advance the local time to the remote time.
			if (manager.getMessageCount(cardId) > 0) {
				long localTime = manager.getTime(cardId);
				long remoteTime = remotePromoStatus.getTimeLastShown();
				// The local time is never moved backwards.
				if (remoteTime < localTime) {
					if (DEBUG) {
						LOG.info("syncCardPromotionStatus - remote time last shown is earlier than local time last shown = " + cardId.getId(), null);
					}
					// Skips to the next card; the count changes above are already applied.
					continue;
				}						
				long timeDelta = remoteTime - localTime;
				long minuteDelta = (timeDelta/1000L)/60L;
				// Only a gap of more than 30 whole minutes advances the local time; integer
				// division means 30 minutes 59 seconds does not count.
				if (minuteDelta > 30) {
					if (DEBUG) {
						LOG.info("syncCardPromotionStatus - advancing time for card shown on card with id = " + cardId.getId(), null);
					}
					manager.setMessageTime(cardId, remoteTime);
				}
			}
		}
		// Before we leave, apply the changes to the remote service.
		if (!reportPromotionCardsShown.isEmpty()) {
			LOG.debug("syncCardPromotionStatus - reporting promotions shown with list of size = " + reportPromotionCardsShown.size(), null);
			PromotionManager.markPromotionsShown(mAccount, reportPromotionCardsShown);
		}
		// Written only after a non-empty fetch, so failed or empty syncs do not delay the next
		// attempt.
		Prefs.writeLongToFile("CardPromoSaveStateFile", "CardPromoTimeLastSynced", System.currentTimeMillis());
	}
}
