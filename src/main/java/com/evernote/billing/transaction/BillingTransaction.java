/*
 * Holds one in-app purchase record: a billing state, creation and modification timestamps, a
 * transaction ID, two SKUs, a provider name, a string-to-string extras map, the owning user ID and
 * the name of the preference file it is stored in. Equality and hashing use only the provider SKU,
 * so two records with the same provider SKU count as the same transaction.
 */
package com.evernote.billing.transaction;

import app.text.TextHelpers;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;

import java.util.Date;
import java.util.HashMap;

public class BillingTransaction {

	// note that any changes to this list may require updates to BillingTransactionManager's loadTransactionFromFile() or writeTransaction() functions.
	private BillingState billingState;
	private Date creationDate;
	private Date modificationDate;
	private String transactionId;
	private String evernoteSku;
	private String providerSku;
	private String providerName;
	private HashMap<String, String> extras;
	private int userId;
	private String prefFileName;

	/**
	 * The integer codes are what gets persisted, and fromInt maps a stored code back to a
	 * constant.
	 */
	public static enum BillingState {

		INVALID(-1), PROVIDER_BILLING_LAUNCHED(1), PENDING_AT_EVERNOTE_SERVER(2);

		/**
		 * Scans the constants linearly. An unknown code such as 0 or 3 throws instead of returning
		 * null, so a corrupt stored state makes the whole record fail to load.
		 */
		public static BillingState fromInt(int val) {
			for (final BillingState ci : BillingState.values()) {
				if (ci.getValue() == val) {
					return ci;
				}
			}
			throw new RuntimeException("invalid billing state id");
		}

		private int mState;

		BillingState(int state) {
			mState = state;
		}

		public int getValue() {
			return mState;
		}
	}

	/**
	 * Both dates start at construction time. A record loaded from storage overwrites them with the
	 * stored values.
	 */
	public BillingTransaction() {
		super();

		creationDate = new Date();
		modificationDate = new Date();
	}

	public String getProviderName() {
		return providerName;
	}

	public String getProviderSku() {
		return providerSku;
	}

	public BillingState getBillingState() {
		return billingState;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public String getEvernoteSku() {
		return evernoteSku;
	}

	/**
	 * Only providerSku is compared, so records with different IDs or states are equal when their
	 * SKU matches. This record's providerSku must be non-null or the call throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof BillingTransaction)) {
			return false;
		}

		BillingTransaction b = (BillingTransaction) o;

		return providerSku.equals(b.providerSku);
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	/**
	 * Hashes the same single field that equals compares, which keeps the two consistent, and it
	 * also needs a non-null provider SKU.
	 */
	@Override
	public int hashCode() {
		return providerSku.hashCode();
	}

	public String getPrefFileName() {
		return prefFileName;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * True only in the PENDING_AT_EVERNOTE_SERVER state, and then only when no account is known
	 * for userId or that account still reports a pending purchase. For example, a pending-state
	 * record whose account shows no pending purchase returns false.
	 */
	public boolean isPendingTransaction() {
		final AbstractAccount account = AppLocator.accountManager().getAccountByUserId(userId);
		return (billingState == BillingState.PENDING_AT_EVERNOTE_SERVER && (account == null || account.getAccountInfo().isPurchasePending()));
	}

	/**
	 * PROVIDER_BILLING_LAUNCHED and INVALID both count as stale, so a record that never got past
	 * the provider step is treated as disposable.
	 */
	public boolean isStale() {
		return (billingState == BillingState.PROVIDER_BILLING_LAUNCHED || billingState == BillingState.INVALID);
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setProviderSku(String skuVal) {
		providerSku = skuVal;
	}

	public void setBillingState(BillingState billingState) {
		this.billingState = billingState;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setEvernoteSku(String evernoteSku) {
		this.evernoteSku = evernoteSku;
	}

	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setModificationDate(Date modificationDate) {
		this.modificationDate = modificationDate;
	}

	/**
	 * Builds a multi-line debug dump that lists extras one per line in map iteration order, or
	 * prints "no extras" when the map is null.
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = TextHelpers.newBuilderWith("\nPreffile = ").append(prefFileName);
		stringBuilder.append("\nId = ").append(transactionId);
		stringBuilder.append("\nCreation date = ").append(creationDate);
		stringBuilder.append("\nModification date = ").append(modificationDate);
		stringBuilder.append("\nEvernote sku = ").append(evernoteSku);
		stringBuilder.append("\nProvider sku = ").append(providerSku);
		stringBuilder.append("\nProvider name = ").append(providerName);
		stringBuilder.append("\nuser id = ").append(userId);
		stringBuilder.append("\nbilling state = ").append(billingState);
		if (extras != null) {
			stringBuilder.append("\nextras size   = ").append(extras.size());
			for (String key : extras.keySet()) {
				stringBuilder.append("\n extra: ").append(key).append(" = ").append(extras.get(key));
			}
		} else {
			stringBuilder.append("\nno extras");
		}
		return stringBuilder.toString();
	}

	public void setPrefFileName(String prefFileName) {
		this.prefFileName = prefFileName;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
