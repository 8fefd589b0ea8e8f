/*
 * Billing-cycle helpers: they turn a billing date into text or a day count held at zero or more,
 * and at the end of a cycle they clear the pro-quota dialog flag and the premium speedbump message
 * state.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.logging.tagged.TaggedLogger;

public class BillingHelper2
{
	protected static final TaggedLogger LOG = TaggedLogger.from(BillingHelper2.class);

	public static String getBillingDateText(Context context, AppAccountInfo accountInfo)
	{
		if (accountInfo == null)
		{
			// Missing account info gives empty text rather than an exception.
			return "";
		}
		return TimeUtils.formatRelativeTimestamp(context, accountInfo.getBillingDate());
	}

	public static int getDaysUntilRenewal(AbstractAccount account)
	{
		if (!account.isOpen())
		{
			// A closed account gives 0, and its session info is never read.
			return 0;
		}
		long daysBetween = TimeUtils.daysBetween(account.getSessionInfo().getBillingDate(), System.currentTimeMillis());
		// A negative day difference is clamped to 0 before the cast.
		long numDays = daysBetween < 0L ? 0L : daysBetween;
		return (int) numDays;
	}

	/** Days from now until the given date (an upload quota's reset), none once it has passed. */
	public static int getDaysUntilRenewal(long resetDate)
	{
		return (int) Math.max(0L, TimeUtils.daysBetween(resetDate, System.currentTimeMillis()));
	}

	public static void handleBillingCycleEnd(AbstractAccount account)
	{
		if (!Evernote.isCustomBuild())
		{
			LOG.debug("onBillingCycleEnd", null);
		}
		account.getSessionInfo();
		// Clearing these lets the quota dialog and the premium speedbump card show again in the
		// new cycle.
		AppAccountInfo.setProQuotaReachedDialogShown(false);
		MessageManager.getInstance2().resetMessageState(MessageCard.CardKey.SPEEDBUMP_PREMIUM);
	}
}
